/*
 * Drives the status video player under Robolectric, opening it either from the Birthday catalogue
 * page, whose video comes from AppRun's local server, or from an intent naming a local file.
 * Playback events are fired by calling the listeners that Robolectric's ShadowVideoView holds.
 * Time moves only when seconds() idles the main looper, so the countdown and the back-press
 * windows are checked at exact offsets. Points are read back through PrefrenceUtils under POINKEY,
 * and a download is compared byte for byte with the served file.
 */
package com.ralmevia.videoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.DonutProgress;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.PrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Path, resolved against the test's working directory, of the file the server hands out for
     * the first Birthday video; the download test compares the saved copy with it byte for byte.
     */
    private static final String SERVED = "stubs/catalogue/status/app/videos/Birthday Video/birthday-1.mp4";

    @Before
    public void server() throws Exception {
        // The player's video URL and its download both point at this server, so it has to run
        // before any activity starts.
        AppRun.startServer();
    }

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /** Opens the player as a user does: by tapping the first video of the Birthday page. */
    private static VideoStatusPlayerActivity openFromCatalogue() throws Exception {
        return playerFromCatalogue().get();
    }

    /**
     * Starts MainActivity, switches to page 2 (the Birthday tab) and waits until adapter position
     * 1 has a bound view holder, because the grid fills only after the page is shown. Clicking
     * that item just records an intent in MainActivity's shadow, and Robolectric does not launch
     * it. The player is therefore built from that intent and taken through setup(), which creates,
     * starts and resumes it.
     */
    private static ActivityController<VideoStatusPlayerActivity> playerFromCatalogue() throws Exception {
        MainActivity activity = AppRun.start().get();
        final RecyclerView grid = AppRun.showPage(activity, 2).getView().findViewById(R.id.mRecyclerView);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.findViewHolderForAdapterPosition(1) != null;
            }
        });
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(VideoStatusPlayerActivity.class, intent).setup();
    }

    /**
     * The player's VideoView extends android.widget.VideoView, so shadowOf returns Robolectric's
     * ShadowVideoView, which keeps the registered listeners, the URI and the last play state.
     */
    private static ShadowVideoView video(VideoStatusPlayerActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.ExoPlayer));
    }

    /**
     * Advances the paused main looper's clock and runs every posted task that falls due in that
     * span; the player's timers fire only here.
     */
    private static void seconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the player's static rootDir by reflection (hence get(null)) and names birthday-1.mp4
     * inside it, the file that a download of the first Birthday video is expected to write.
     */
    private static File downloaded() throws Exception {
        Field rootDir = VideoStatusPlayerActivity.class.getDeclaredField("rootDir");
        rootDir.setAccessible(true);
        return new File((String) rootDir.get(null), "birthday-1.mp4");
    }

    @Test
    public void rewardedVideoPlaysLoopsAndCreditsPointsAfterTheCountdown() throws Exception {
        // Runs twice to show that credits add up across separate player instances: the stored
        // points are 0.20 after play 1 and 0.40 after play 2.
        for (int play = 1; play <= 2; play++) {
            VideoStatusPlayerActivity player = openFromCatalogue();
            ShadowVideoView video = video(player);
            // The space in the folder name must arrive percent-encoded.
            assertEquals("http://localhost:8089/status/app/videos/Birthday%20Video/birthday-1.mp4", video.getVideoURIString());
            // The wrapper the player registers ignores its MediaPlayer argument, so passing null
            // is enough to signal that playback is ready.
            video.getOnPreparedListener().onPrepared(null);
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            DonutProgress ring = player.findViewById(R.id.PointProgress);
            assertEquals(View.VISIBLE, ring.getVisibility());
            seconds(2);
            // With a 15-second countdown, two idle seconds leave 13 on the ring; the accepted
            // range of 12 to 14 allows for a tick landing on either side.
            int left = Integer.parseInt(ring.getText());
            assertTrue(left > 11 && left < 15);

            // At the end of the clip it plays again from the start.
            VideoView view = player.findViewById(R.id.ExoPlayer);
            // Seeking to 3000 ms and pausing leaves a state that only a restart undoes, so the
            // checks below show that the completion handler seeks to 0 and starts again.
            view.seekTo(3000);
            view.pause();
            video.getOnCompletionListener().onCompletion(null);
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            assertEquals(0, view.getCurrentPosition());

            // The two earlier seconds plus these fourteen put the clock at 16 seconds, past the
            // 15-second countdown, so by now the credit toast has been shown and the ring hidden.
            seconds(14);
            assertEquals("0.20 INR Credited", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, ring.getVisibility());
            assertEquals(0.20f * play, new PrefrenceUtils(RuntimeEnvironment.getApplication()).getPoints("POINKEY"), 0.001f);
            // Once the countdown is over, a single back press finishes the player, unlike the test
            // below.
            player.onBackPressed();
            assertTrue(player.isFinishing());
        }
    }

    @Test
    public void backDuringTheCountdownAsksToWaitAndASecondBackWithinTwoSecondsLeaves() throws Exception {
        VideoStatusPlayerActivity player = openFromCatalogue();
        video(player).getOnPreparedListener().onPrepared(null);
        // The first back press during the countdown only shows the wait toast. Three seconds later
        // a second press falls outside the two-second window, so the player stays and a new window
        // starts; the third press, one second after that, falls inside it and leaves.
        player.onBackPressed();
        assertEquals("Please Wait 15 Seconds", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        seconds(3);
        player.onBackPressed();
        assertFalse(player.isFinishing());
        seconds(1);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Leaving early credits nothing.
        assertEquals(0f, new PrefrenceUtils(player).getPoints("POINKEY"), 0f);
    }

    /** Opens a catalogue video with storage granted and no saved copy, and lets it play. */
    private static VideoStatusPlayerActivity playingWithoutASavedCopy() throws Exception {
        AppRun.grantStorage();
        File saved = downloaded();
        // Creates the directory above rootDir and removes any copy left by an earlier test, so the
        // download starts from nothing.
        saved.getParentFile().getParentFile().mkdirs();
        saved.delete();
        VideoStatusPlayerActivity player = openFromCatalogue();
        video(player).getOnPreparedListener().onPrepared(null);
        return player;
    }

    @Test
    public void downloadSavesTheServedFileThenSharesIt() throws Exception {
        final VideoStatusPlayerActivity player = playingWithoutASavedCopy();
        File saved = downloaded();
        player.findViewById(R.id.imgDownload).performClick();
        // The download finishes some time after the click, so the test polls until the share view
        // appears instead of checking at once.
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return player.findViewById(R.id.viewShare).getVisibility() == View.VISIBLE;
            }
        });
        assertArrayEquals(Files.readAllBytes(new File(SERVED).toPath()), Files.readAllBytes(saved.toPath()));
        // A finished download leaves the bar at 100 and hides the download layout.
        assertEquals(100, ((ProgressBar) player.findViewById(R.id.pbDownload)).getProgress());
        assertEquals(View.GONE, player.findViewById(R.id.lvDownload).getVisibility());

        // The fab opens the share buttons; the messaging button must target its app's package and
        // attach the saved file, not the stream URL.
        player.findViewById(R.id.fab).performClick();
        player.findViewById(R.id.whatsapp).performClick();
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aClosedPlayerStopsItsCountdownAndCreditsNothing() throws Exception {
        // The player is built through its controller so that its lifecycle can be driven on to
        // destroy.
        ActivityController<VideoStatusPlayerActivity> controller = playerFromCatalogue();
        video(controller.get()).getOnPreparedListener().onPrepared(null);
        seconds(2);
        // Turning the screen destroys the player as well.
        controller.pause().stop().destroy();
        // Fifteen more idle seconds bring the total to 17, past the point where the first test
        // sees its credit, yet nothing may be stored.
        seconds(15);
        assertEquals(0f, new PrefrenceUtils(RuntimeEnvironment.getApplication()).getPoints("POINKEY"), 0f);
    }

    @Test
    public void aFailedDownloadSaysSoAndOffersTheButtonAgain() throws Exception {
        final VideoStatusPlayerActivity player = playingWithoutASavedCopy();
        // With the server stopped, the download request fails.
        AppRun.stopServer();
        player.findViewById(R.id.imgDownload).performClick();
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return player.findViewById(R.id.lvDownload).getVisibility() == View.GONE;
            }
        });
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.viewShare).getVisibility());
        // A failed download must not leave a partial file behind.
        assertFalse(downloaded().exists());
    }

    @Test
    public void refusedStoragePermissionClosesThePlayer() throws Exception {
        // No storage grant is made here, so tapping download asks for write permission.
        VideoStatusPlayerActivity player = openFromCatalogue();
        video(player).getOnPreparedListener().onPrepared(null);
        player.findViewById(R.id.imgDownload).performClick();
        String[] asked = shadowOf(player).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The permission result is delivered by hand with every entry denied, under the request
        // code the player itself used.
        player.onRequestPermissionsResult(shadowOf(player).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(player.isFinishing());
    }

    @Test
    public void aLocalVideoHasNoCountdownAndItsShareButtonsSendThatFile() throws Exception {
        // A file in app storage, passed with isRewarded false as the videos page passes it,
        // exercises the path with no countdown and no download button.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "status.mp4");
        local.createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoStatusPlayerActivity.class)
                .putExtra("URL", local.getPath()).putExtra("FileName", "status.mp4").putExtra("isRewarded", false);
        VideoStatusPlayerActivity player = Robolectric.buildActivity(VideoStatusPlayerActivity.class, intent).setup().get();
        video(player).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.PointProgress).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.viewShare).getVisibility());

        View fab = player.findViewById(R.id.fab);
        int[] buttons = {R.id.facebook, R.id.whatsapp, R.id.instagram, R.id.more};
        // The first fab tap makes all four share buttons clickable; the second tap, at the end,
        // makes them unclickable again.
        fab.performClick();
        for (int button : buttons) {
            assertTrue(player.findViewById(button).isClickable());
        }
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        // Until checkActivities is turned on, Robolectric records each started intent even when no
        // installed app could handle it.
        for (int i = 0; i < apps.length; i++) {
            player.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(player).getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            assertEquals(Uri.fromFile(local), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        player.findViewById(R.id.more).performClick();
        // The last button wraps the share intent in a system chooser, whose EXTRA_INTENT carries
        // the same stream.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(local), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here on, Robolectric throws ActivityNotFoundException for any intent that no
        // installed activity resolves, so the player's not-installed toast is reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        player.findViewById(R.id.instagram).performClick();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());

        fab.performClick();
        for (int button : buttons) {
            assertFalse(player.findViewById(button).isClickable());
        }
    }
}
