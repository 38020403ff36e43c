/*
 * Robolectric tests of the twelve category pages against the stub status server on its default
 * port. Each test drives MainActivity's pager through AppRun and waits for background Volley
 * replies by turning the main looper in a loop. It then reads the grid's rows: an ad row at every
 * position divisible by seven, and video rows titled by file name. The tests cover each page's own
 * category, loading more, the reward flag on a tap, going offline, and server errors with recovery
 * by a tap on the message. They also check that all pages share one request queue and test the
 * scroll listener's thresholds on a fake layout manager.
 */
package com.ralmevia.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;
import com.ralmevia.videoplayer.VideoStatus.Adapter.VideoStatusAdapter;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.EndlessRecyclerOnScrollListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Index i is the category of pager page i + 2, since pages 0 and 1 are the status pages; each
     * word is the prefix of that category's stub sample files.
     */
    private static final String[] WORDS = {"birthday", "cute", "emotional", "funny", "gujarati", "heartbroken",
            "hindi", "love", "romantic", "sad", "trending", "wedding"};

    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        AppRun.startServer();
        activity = AppRun.start().get();
    }

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * A null active network makes Utils.isNetworkConnected return false, and a connected Wi-Fi
     * info makes it return true.
     */
    private static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The page's view once its grid shows the videos of its last load. */
    private View loadedPage(int page) throws Exception {
        final View view = AppRun.showPage(activity, page).getView();
        final RecyclerView grid = view.findViewById(R.id.mRecyclerView);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A page counts as loaded when its grid is shown, has more than one child (the ad
                // row plus at least one video), and shows neither the first-load spinner nor the
                // further-load spinner.
                return grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 1
                        && view.findViewById(R.id.pbProgress_01).getVisibility() != View.VISIBLE
                        && view.findViewById(R.id.pbProgress_02).getVisibility() != View.VISIBLE;
            }
        });
        return view;
    }

    /** Calls a page's scroll listener as its grid does when the end comes into view. */
    private static void loadMore(View page) throws Exception {
        // The grid keeps its listener in a private RecyclerView field, and reflection reaches it
        // so the test can call onLoadMore directly without scrolling. Page 2 is what the listener
        // passes on its first load.
        Field listener = RecyclerView.class.getDeclaredField("mScrollListener");
        listener.setAccessible(true);
        ((EndlessRecyclerOnScrollListener) listener.get(page.findViewById(R.id.mRecyclerView))).onLoadMore(2);
    }

    /** The two sample videos of a category, in the server's order. */
    private static List<String> samples(String word) {
        return Arrays.asList(word + "-1.mp4", word + "-2.mp4");
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Rows without a tvTitle, such as the ad row, are skipped, and only rows laid out as
            // children are counted, so rows off screen are missing.
            TextView title = grid.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void eachPageShowsItsOwnCategoryWithAnAdRowFirst() throws Exception {
        for (int i = 0; i < WORDS.length; i++) {
            // Page i + 2 holds the category WORDS[i].
            final RecyclerView grid = loadedPage(i + 2).findViewById(R.id.mRecyclerView);
            assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof VideoStatusAdapter.AdHolder);
            // Each video once, after the further load that the short grid asked for at once.
            assertEquals(samples(WORDS[i]), titles(grid));
            // Thumbnails arrive after the titles, so the test waits until the first video row's
            // image view has a drawable.
            AppRun.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    ImageView thumbnail = grid.getChildAt(1).findViewById(R.id.statusItem_imageView);
                    return thumbnail.getDrawable() != null;
                }
            });
        }
    }

    @Test
    public void loadingMoreAddsOnlyTheNewVideosWithAnAdRowEverySeventh() throws Exception {
        View page = loadedPage(2);
        final RecyclerView grid = page.findViewById(R.id.mRecyclerView);
        // The test relies on the stub server serving this folder's files, so the clips copied in
        // show up on the next load. They are deleted in the finally block even when the wait
        // fails.
        File folder = new File("stubs/catalogue/status/app/videos/Birthday Video");
        List<String> names = new ArrayList<>(samples("birthday"));
        List<File> added = new ArrayList<>();
        try {
            // Seven copies, birthday-3 to birthday-9, plus the two samples make nine videos.
            for (int i = 3; i <= 9; i++) {
                File clip = new File(folder, "birthday-" + i + ".mp4");
                Files.copy(new File(folder, "birthday-1.mp4").toPath(), clip.toPath());
                added.add(clip);
                names.add(clip.getName());
            }
            // The further load is asked for only now, with the copies in place.
            loadMore(page);
            final ProgressBar more = page.findViewById(R.id.pbProgress_02);
            AppRun.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return more.getVisibility() == View.GONE;
                }
            });
        } finally {
            for (File clip : added) {
                clip.delete();
            }
        }
        // Nine videos, an odd count, and the ad rows at 0 and 7.
        assertEquals(11, grid.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        // Each position is scrolled to and laid out before its holder is read, because only rows
        // on screen have holders. Videos 1 to 6 sit at positions 1 to 6, the ad at 7, and videos 7
        // to 9 at positions 8 to 10.
        for (int position = 0; position < 11; position++) {
            grid.scrollToPosition(position);
            AppRun.turn();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            // Within 0 to 10, position % 7 == 0 holds only at 0 and 7.
            assertEquals("position " + position, position % 7 == 0, holder instanceof VideoStatusAdapter.AdHolder);
            if (position % 7 != 0) {
                shown.add(((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
            }
        }
        // The order must match: the two samples first, then the copies in number order, each once.
        assertEquals(names, shown);
    }

    @Test
    public void tappingAVideoOpensThePlayerRewarded() throws Exception {
        // Page 6 is the Gujarati category, WORDS[4], and its reply comes from the gujarati
        // address; row 1 is its first video.
        RecyclerView grid = loadedPage(6).findViewById(R.id.mRecyclerView);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoStatusPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is the server address with the folder name's space encoded as %20, and the file
        // name is the URL's last segment.
        assertEquals("http://localhost:8089/gujarati/videos/Gujarati%20Video%20Status/gujarati-1.mp4",
                intent.getStringExtra("URL"));
        assertEquals("gujarati-1.mp4", intent.getStringExtra("FileName"));
        // Catalogue taps ask for a rewarded play, unlike the local-file adapter tested in AdsTest.
        assertTrue(intent.getBooleanExtra("isRewarded", false));
    }

    @Test
    public void offlineShowsTheMessageAndATapOnceOnlineShowsTheGrid() throws Exception {
        // The network is offline before the page is first shown, so the page shows the connection
        // message in place of a grid.
        network(false);
        View view = AppRun.showPage(activity, 2).getView();
        TextView message = view.findViewById(R.id.tvConnection);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Please Check Your Internet Connection", message.getText().toString());

        network(true);
        // A tap on the message retries the load now that the network is back.
        message.performClick();
        RecyclerView grid = loadedPage(2).findViewById(R.id.mRecyclerView);

        // Offline when the grid's end asks for more hides the grid.
        network(false);
        // With the network offline, the request for more hides the grid and brings the message
        // back.
        loadMore(view);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
        network(true);
        message.performClick();
        // After this retry the grid holds the two samples once each, so the list starts afresh and
        // does not keep what was loaded before.
        assertEquals(samples("birthday"), titles(loadedPage(2).<RecyclerView>findViewById(R.id.mRecyclerView)));
    }

    /** Waits until a page shows the error of its failed request in place of its grid. */
    private static TextView errorShown(View page) throws Exception {
        final TextView message = page.findViewById(R.id.tvConnection);
        final ProgressBar progress = page.findViewById(R.id.pbProgress_01);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return message.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE;
            }
        });
        // Volley's ServerError has no message of its own.
        assertTrue(message.getText().toString(), message.getText().toString().contains("ServerError"));
        assertEquals(View.GONE, page.findViewById(R.id.mRecyclerView).getVisibility());
        return message;
    }

    /**
     * Counts Volley's NetworkDispatcher threads across the whole process; each new request queue
     * starts its own set.
     */
    private static int networkDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aFailedRequestShowsTheErrorAndATapOnceTheServerIsBackShowsTheGridAfresh() throws Exception {
        // Counted before any page loads. The final check allows one queue's worth of Volley's
        // default four dispatchers, for a queue first started during this test.
        int dispatchers = networkDispatchers();
        for (int page = 2; page < 14; page++) {
            // The failing server is in place before each page is shown, so the page's first
            // request gets a 500.
            AppRun.failingServer();
            TextView message = errorShown(AppRun.showPage(activity, page).getView());
            // Page 13 is the last page, so it has no next page to check.
            if (page < 13) {
                // The pager made the next page too, while the server was failing.
                errorShown(AppRun.page(activity, page + 1).getView());
            }
            // The stub server comes back first, then a tap on the message loads the grid again.
            AppRun.startServer();
            message.performClick();
            View view = loadedPage(page);

            // A further load fails as well; a tap then loads the first batch again, once.
            AppRun.failingServer();
            // The further load goes to the failing server, so it ends in the same error view.
            loadMore(view);
            errorShown(view);
            AppRun.startServer();
            message.performClick();
            // The first batch shows again exactly once: nothing is kept from before the failure.
            assertEquals(samples(WORDS[page - 2]), titles(loadedPage(page).<RecyclerView>findViewById(R.id.mRecyclerView)));
        }
        // Every page and load went through one request queue.
        assertTrue(networkDispatchers() <= dispatchers + 4);
    }

    /** A layout manager that reports a given item count and last visible position. */
    private static class Scrolled extends LinearLayoutManager {
        /**
         * The item count and last visible position the fake layout manager reports, set directly
         * by each test.
         */
        int count;
        int last;

        Scrolled() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    /**
     * Records each page number passed to onLoadMore, in call order.
     */
    private static class Pages extends EndlessRecyclerOnScrollListener {
        List<Integer> loads = new ArrayList<>();

        Pages(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int current_page) {
            loads.add(current_page);
        }
    }

    /**
     * With 20 items the trigger is position 15 (20 - 1 - 4): last 14 loads nothing, 16 loads page
     * 2, and 19 loads nothing more while loading is set. When the count grows to 30 the next call
     * clears loading, the trigger moves to 25, and last 27 loads page 3.
     */
    @Test
    public void scrollListenerLoadsOnceNearTheEndUntilMoreItemsArrive() {
        Scrolled layout = new Scrolled();
        Pages listener = new Pages(layout);
        layout.count = 20;
        layout.last = 14;
        listener.onScrolled(null, 0, 10);
        assertEquals(new ArrayList<Integer>(), listener.loads);
        layout.last = 16;
        listener.onScrolled(null, 0, 10);
        layout.last = 19;
        listener.onScrolled(null, 0, 10);
        assertEquals(java.util.Arrays.asList(2), listener.loads);

        layout.count = 30;
        // A call with no movement only sees the new count and clears loading; last is still 19,
        // below 25, so no load happens here.
        listener.onScrolled(null, 0, 0);
        layout.last = 27;
        listener.onScrolled(null, 0, 10);
        assertEquals(java.util.Arrays.asList(2, 3), listener.loads);
    }

    @Test
    public void scrollListenerDoesNotLoadForAnEmptyList() {
        Scrolled layout = new Scrolled();
        Pages listener = new Pages(layout);
        // With a count of 0 the itemCount > 0 guard stops a load, even though NO_POSITION (-1) is
        // at least 0 - 1 - 4.
        layout.last = RecyclerView.NO_POSITION;
        listener.onScrolled(null, 0, 0);
        assertEquals(new ArrayList<Integer>(), listener.loads);
    }
}
