/*
 * Builds the launcher screen. If read access to shared storage is missing, it asks for read and
 * write access, then puts fourteen fragments into a ViewPager whose tabs take their labels from
 * the tab_titles string array. The pager adapter hands out fragments from one array, so a page's
 * array index, its title index and its tab position are the same number. The two static folder
 * files and the static flag are process-wide state that any code in the app can read.
 */
package com.ralmevia.videoplayer.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.ralmevia.videoplayer.Fragment.ImagesFragment;
import com.ralmevia.videoplayer.Fragment.VideosFragment;
import com.ralmevia.videoplayer.R;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentBirthday;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentCuteVideo;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentEmotional;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentFunnyVideo;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentGujaratiVideo;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentHeartBrocken;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentHindiVideo;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentLoveStatus;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentRomantic;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentSad;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentTrending;
import com.ralmevia.videoplayer.VideoStatus.Fragment.FragmentWedding;

import java.io.File;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The launcher screen: one tab per page, the two status pages first, then the twelve video status
 * categories.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The status folders of WhatsApp and WhatsApp Business that the two status pages scan.
     */
    public static File WHATSAPP = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses");
    /**
     * Both paths are fixed when the class loads, from the external storage directory at that
     * moment.
     */
    public static File WHATSAPPBusiness = new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses");

    /**
     * True while the status videos page is the one shown; VideosFragment shows its ad only then.
     */
    public static boolean isVisible = false;

    /**
     * Identifies this request among the permission results the activity receives.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The status pages read shared storage.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: onCreate goes on to build the pages without waiting, so
            // pages can start before the user answers. Only the read permission is checked, but
            // both are asked for together.
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

        // The order here is the tab order, and titles[i] labels pages[i], so the string array
        // needs at least fourteen entries or getPageTitle throws for the later tabs. Pages 0 and 1
        // are the status pages, and 2 to 13 are the categories.
        final Fragment[] pages = {new ImagesFragment(), new VideosFragment(), new FragmentBirthday(),
                new FragmentCuteVideo(), new FragmentEmotional(), new FragmentFunnyVideo(),
                new FragmentGujaratiVideo(), new FragmentHeartBrocken(), new FragmentHindiVideo(),
                new FragmentLoveStatus(), new FragmentRomantic(), new FragmentSad(),
                new FragmentTrending(), new FragmentWedding()};
        final String[] titles = getResources().getStringArray(R.array.tab_titles);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter keeps the fragments it has made in the fragment manager under a tag
        // built from the pager id and position, and calls getItem only when none is there. After
        // the activity is recreated, the new instances in this array can therefore go unused for
        // pages that were restored.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                // The tab count comes from pages, not titles, so a longer title array adds no
                // tabs.
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager makes one tab per adapter page, labelled by getPageTitle, and keeps
        // tab selection and swipes in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
