package com.ralmevia.videoplayer;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.Model.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsThroughAppControllerWithFourteenPages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(14, pager.getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(14, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Wedding", tabs.getTabAt(13).getText());
    }
}
