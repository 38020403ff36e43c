/*
 * Robolectric tests of the ad paths. Each test starts the stub status server and MainActivity
 * through AppRun, then lets the main looper run so that ad requests get their answers. It then
 * checks what was logged under the tag "HHH...", what was printed and what the views look like. In
 * these runs the ad loads end in failure, and the tests check that a failure leaves containers and
 * placeholders as they were. Other tests check that the ad layouts inflate with the expected view
 * classes and check the two ends of the bounce interpolator.
 */
package com.ralmevia.videoplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.Model.FacebookAds;
import com.ralmevia.videoplayer.Model.MyBounceInterpolator;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;
import com.ralmevia.videoplayer.VideoStatus.Adapter.VideoDownloadAdapter;
import com.ralmevia.videoplayer.VideoStatus.Adapter.VideoStatusAdapter;
import com.ralmevia.videoplayer.VideoStatus.Model.ModelVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private MainActivity activity;

    /**
     * Runs before each test; startServer starts the stub server only when none is up, so one
     * server serves test after test.
     */
    @Before
    public void startApp() throws Exception {
        AppRun.startServer();
        activity = AppRun.start().get();
    }

    /**
     * Removing the windows after each test keeps late replies to earlier requests from laying out
     * views during the next test's setup.
     */
    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * Runs five seconds of simulated main-looper time, not wall time, so every main-thread task
     * due in that span runs, including ad callbacks posted there.
     */
    private static void adServiceAnswers() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private RelativeLayout containerWithContent() {
        RelativeLayout container = new RelativeLayout(activity);
        container.addView(new TextView(activity));
        return container;
    }

    @Test
    public void facebookAdsRequestEachAdAndLeaveTheContainersAsTheyWereOnError() {
        RelativeLayout nativeContainer = containerWithContent();
        RelativeLayout bannerContainer = containerWithContent();
        View nativeContent = nativeContainer.getChildAt(0);
        View bannerContent = bannerContainer.getChildAt(0);
        adServiceAnswers();
        // Counted before the ads object is made, because setup may already have logged
        // interstitial failures; the later check wants exactly one more than this.
        int interstitialErrors = AppRun.logged("Interstitial ad failed to load");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The failure message is also printed to standard out, and capturing it in a buffer lets
        // the test check that line. The finally block puts the real stream back even when a call
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            FacebookAds ads = new FacebookAds(activity);
            ads.facebookNativeAd(nativeContainer);
            ads.facebookNativeBannerAd(bannerContainer);
            ads.facebookInterstitialAd();
            adServiceAnswers();
        } finally {
            System.setOut(out);
        }
        // Exactly one native failure is logged for the calls above, and its text also reached
        // standard out.
        assertEquals(1, AppRun.logged("Native ad failed to load"));
        assertTrue(printed.toString().contains("HHH...Native ad failed to load"));
        assertEquals(interstitialErrors + 1, AppRun.logged("Interstitial ad failed to load"));
        // On failure the ad code removes and adds nothing: each container still holds only the
        // text view put there before.
        assertEquals(1, nativeContainer.getChildCount());
        assertSame(nativeContent, nativeContainer.getChildAt(0));
        assertEquals(1, bannerContainer.getChildCount());
        assertSame(bannerContent, bannerContainer.getChildAt(0));
    }

    @Test
    public void theAdLayoutsInflateWithTheirViewTypes() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so only the view classes are checked, not layout params.
        View container = inflater.inflate(R.layout.layout_fb_native_ad_container, null);
        assertTrue(container.findViewById(R.id.native_ad_container) instanceof NativeAdLayout);

        View nativeAd = inflater.inflate(R.layout.layout_fb_native_ad, null);
        assertTrue(nativeAd instanceof LinearLayout);
        assertTrue(nativeAd.findViewById(R.id.ad_choices_container) instanceof LinearLayout);
        assertTrue(nativeAd.findViewById(R.id.native_ad_icon) instanceof AdIconView);
        assertTrue(nativeAd.findViewById(R.id.native_ad_media) instanceof MediaView);
        assertTrue(nativeAd.findViewById(R.id.native_ad_call_to_action) instanceof Button);
        for (int id : new int[]{R.id.native_ad_title, R.id.native_ad_social_context, R.id.native_ad_body,
                R.id.native_ad_sponsored_label}) {
            assertTrue(nativeAd.findViewById(id) instanceof TextView);
        }

        View banner = inflater.inflate(R.layout.layout_fb_native_banner_ad, null);
        assertTrue(banner instanceof LinearLayout);
        assertTrue(banner.findViewById(R.id.ad_choices_container) instanceof RelativeLayout);
        assertTrue(banner.findViewById(R.id.native_icon_view) instanceof AdIconView);
        assertTrue(banner.findViewById(R.id.native_ad_call_to_action) instanceof Button);
        for (int id : new int[]{R.id.native_ad_title, R.id.native_ad_social_context, R.id.native_ad_sponsored_label}) {
            assertTrue(banner.findViewById(id) instanceof TextView);
        }
    }

    @Test
    public void aCatalogueAdRowRequestsItsAdAndKeepsItsPlaceholder() throws Exception {
        // Page 2 is the first category page, and row 0 of its grid is the ad row. The test waits
        // for that row because the grid fills from a server reply that arrives on a background
        // thread.
        final RecyclerView grid = AppRun.showPage(activity, 2).getView().findViewById(R.id.mRecyclerView);
        AppRun.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.findViewHolderForAdapterPosition(0) != null;
            }
        });
        adServiceAnswers();
        VideoStatusAdapter.AdHolder row = (VideoStatusAdapter.AdHolder) grid.findViewHolderForAdapterPosition(0);
        // More than zero rather than an exact count, because the neighbouring pages the pager made
        // may also have asked for ads.
        assertTrue(AppRun.logged("Native ad failed to load") > 0);
        TextView placeholder = row.itemView.findViewById(R.id.txtAdvertiseLibrary);
        // After a failed ad the placeholder text stays visible and the ad's own layout stays
        // hidden.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("Advertisement", placeholder.getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void videoDownloadAdapterOpensATappedVideoNotRewardedAndRequestsItsAdRow() {
        // Two local paths make the items, so this adapter needs no server reply.
        ArrayList<ModelVideo> videos = new ArrayList<>();
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            ModelVideo video = new ModelVideo();
            video.setVideoName(name);
            video.setVideoUrl("/sdcard/Status King/" + name);
            videos.add(video);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new VideoDownloadAdapter(activity, videos));
        activity.setContentView(list);
        adServiceAnswers();

        // An ad row, then both videos.
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the second video because position 0 is the ad row; the click must carry
        // that video's path and name and a false reward flag.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoStatusPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/sdcard/Status King/two.mp4", intent.getStringExtra("URL"));
        assertEquals("two.mp4", intent.getStringExtra("FileName"));
        assertFalse(intent.getBooleanExtra("isRewarded", true));
        assertTrue(AppRun.logged("Native ad failed to load") > 0);
    }

    @Test
    public void bounceInterpolatorStartsAtZeroAndOvershootsOne() {
        // Checks the ends of the interpolator: 0 maps to 0, and 1 maps to a value above 1, the
        // overshoot.
        MyBounceInterpolator bounce = new MyBounceInterpolator(1, 10);
        assertEquals(0f, bounce.getInterpolation(0), 0.0001f);
        assertEquals(1.3087f, bounce.getInterpolation(1), 0.001f);
    }
}
