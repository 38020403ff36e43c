/*
 * Checks the images and videos pages, which list status files found on disk under MainActivity's
 * two status folders. Each test gets freshly built folders holding jpg, mp4 and txt files at the
 * top level, in the second folder and in a nested sub folder. The expected lists therefore show
 * that the scan recurses, covers both folders and filters by extension. The lists are read from
 * the fragments' static imageslist and videoslist, and paths() also rejects any file that is
 * listed twice.
 */
package com.ralmevia.videoplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.Fragment.ImagesFragment;
import com.ralmevia.videoplayer.Fragment.VideosFragment;
import com.ralmevia.videoplayer.Model.AllPojo;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusPagesTest {

    /**
     * Nested folder under the first status folder, kept so that tests can name the files expected
     * from it.
     */
    private File sub;

    @Before
    public void statusFolders() throws Exception {
        AppRun.startServer();
        AppRun.grantStorage();
        // Both folders are wiped first, so files left by earlier tests cannot change the counts.
        AppRun.deleteTree(MainActivity.WHATSAPP);
        AppRun.deleteTree(MainActivity.WHATSAPPBusiness);
        sub = new File(MainActivity.WHATSAPP, "sub");
        sub.mkdirs();
        MainActivity.WHATSAPPBusiness.mkdirs();
        // notes.txt belongs on neither page, so the images page expects three jpg files and the
        // videos page three mp4 files.
        for (File file : new File[]{new File(MainActivity.WHATSAPP, "a.jpg"), new File(MainActivity.WHATSAPP, "b.mp4"),
                new File(MainActivity.WHATSAPP, "notes.txt"), new File(MainActivity.WHATSAPPBusiness, "c.jpg"),
                new File(MainActivity.WHATSAPPBusiness, "d.mp4"), new File(sub, "e.jpg"), new File(sub, "f.mp4")}) {
            file.createNewFile();
        }
    }

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * Status names are full paths. Comparing the list size with the set size catches duplicates: a
     * list of four with one repeat gives a set of three and fails.
     */
    private static Set<String> paths(List<AllPojo> list) {
        Set<String> paths = new HashSet<>();
        for (AllPojo pojo : list) {
            paths.add(pojo.getStatus_name());
        }
        assertEquals("each file once", list.size(), paths.size());
        return paths;
    }

    private static Set<String> files(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    private static RecyclerView grid(MainActivity activity, int page) {
        // These pages use recyclerView, unlike the mRecyclerView of the catalogue pages.
        return AppRun.showPage(activity, page).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void imagesPageListsTheJpgFilesAndRescansOnSwipe() throws Exception {
        MainActivity activity = AppRun.start().get();
        RecyclerView grid = grid(activity, 0);
        assertEquals(files(new File(MainActivity.WHATSAPP, "a.jpg"), new File(MainActivity.WHATSAPPBusiness, "c.jpg"),
                new File(sub, "e.jpg")), paths(ImagesFragment.imageslist));
        assertEquals(3, grid.getAdapter().getItemCount());

        // The new jpg is added after the first scan, so only a rescan can raise the count from 3
        // to 4.
        new File(MainActivity.WHATSAPPBusiness, "g.jpg").createNewFile();
        SwipeRefreshLayout swipe = AppRun.showPage(activity, 0).getView().findViewById(R.id.swiperefreshlayout);
        // SwipeRefreshLayout has no public getter for its listener, so the listener is read by
        // reflection and called directly, as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(4, paths(ImagesFragment.imageslist).size());
        // The refresh handler must stop the spinner when the rescan ends.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void videosPageListsTheMp4FilesOnceAndPlaysOneNotRewarded() throws Exception {
        MainActivity activity = AppRun.start().get();
        grid(activity, 1);
        Set<String> videos = files(new File(MainActivity.WHATSAPP, "b.mp4"), new File(MainActivity.WHATSAPPBusiness, "d.mp4"),
                new File(sub, "f.mp4"));
        assertEquals(videos, paths(VideosFragment.videoslist));

        // Far away the pager drops the page's view; back again it is built anew.
        AppRun.showPage(activity, 6);
        RecyclerView grid = grid(activity, 1);
        // Rebuilding the page must not append to the static list a second time; paths() would fail
        // on the repeat.
        assertEquals(videos, paths(VideosFragment.videoslist));
        assertEquals(3, grid.getAdapter().getItemCount());

        View first = grid.getLayoutManager().findViewByPosition(0);
        first.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String path = VideosFragment.videoslist.get(0).getStatus_name();
        assertEquals(VideoStatusPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("URL"));
        assertEquals(new File(path).getName(), intent.getStringExtra("FileName"));
        // The default here is true, so a missing extra also fails: videos found on disk must play
        // without a reward.
        assertFalse(intent.getBooleanExtra("isRewarded", true));
    }

    @Test
    public void bothPagesOpenEmptyWithoutStatusFolders() {
        // Removes the folders the setup made, so both scans find nothing and the pages must still
        // open.
        AppRun.deleteTree(MainActivity.WHATSAPP);
        AppRun.deleteTree(MainActivity.WHATSAPPBusiness);
        MainActivity activity = AppRun.start().get();
        assertEquals(0, grid(activity, 0).getAdapter().getItemCount());
        assertEquals(0, grid(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void videosPageShowsTheSharedInterstitialWhenStartedVisible() {
        ActivityController<MainActivity> controller = AppRun.start();
        AppRun.showPage(controller.get(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five idle seconds let the first load settle, and the count taken before the restart
        // serves as the baseline.
        int before = AppRun.logged("Interstitial ad failed to load");
        // Stopping and restarting the activity while page 1 is shown must start exactly one more
        // interstitial load, which fails and is logged once.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before + 1, AppRun.logged("Interstitial ad failed to load"));
    }
}
