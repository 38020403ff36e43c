/*
 * Checks the app's start-up under Robolectric: the manifest's application class, the storage
 * permission request, the pager's fourteen tabs with their titles and fragment classes, and the
 * request for the shared interstitial. The ad load fails against an unreachable service, and the
 * test passes once AppRun has seen that failure in the log.
 */
package com.ralmevia.videoplayer;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.Fragment.ImagesFragment;
import com.ralmevia.videoplayer.Fragment.VideosFragment;
import com.ralmevia.videoplayer.Model.AppController;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentWedding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    @Test
    public void startsThroughAppControllerWithFourteenPages() throws Exception {
        AppRun.startServer();
        // Robolectric builds the application class named in the manifest, so this shows that
        // AppController is wired in.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        MainActivity activity = AppRun.start().get();
        // Without storage permission it asks for it, for the status pages.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Order matters: page 2 is the Birthday page that the player tests open, and page 13 is
        // the last one.
        assertEquals(14, pager.getAdapter().getCount());
        String[] titles = {"Images", "Videos", "Birthday", "Cute", "Emotional", "Funny", "Gujarati",
                "Heart Broken", "Hindi", "Love", "Romantic", "Sad", "Trending", "Wedding"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        assertTrue(AppRun.showPage(activity, 0) instanceof ImagesFragment);
        assertTrue(AppRun.showPage(activity, 1) instanceof VideosFragment);
        assertTrue(AppRun.showPage(activity, 13) instanceof FragmentWedding);

        // The shared interstitial was requested at start; the unreachable ad service's error is
        // logged, not thrown.
        assertTrue(AppController.interstitialAd != null);
        // The load fails some time after start returns, so the test polls AppRun's count of log
        // entries instead of checking once.
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.logged("Interstitial ad failed to load") > 0;
            }
        });
    }
}
