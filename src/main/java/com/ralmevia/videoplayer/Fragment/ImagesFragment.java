/*
 * Lists every file whose name ends in .jpg under the MainActivity.WHATSAPP and
 * MainActivity.WHATSAPPBusiness folder trees in a two-column grid. Both onCreateView and the
 * pull-to-refresh handler fill the static imageslist through the recursive getImage scan, and only
 * then build a new ImageAdapter over it, so the scan has to finish before the adapter is created.
 * Each AllPojo entry carries the file's full path as its status name. When this page becomes
 * visible it sets MainActivity.isVisible to false, the flag VideosFragment.onStart checks before
 * showing an interstitial ad.
 */
package com.ralmevia.videoplayer.Fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.Adapter.ImageAdapter;
import com.ralmevia.videoplayer.Model.AllPojo;
import com.ralmevia.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ImagesFragment extends Fragment {

    View view;

    /**
     * Passed unchanged to each adapter this fragment creates; nothing here changes it from false.
     */
    boolean isDeleteVisible = false;

    private ImageAdapter mAdapter;

    /**
     * Declared as LinearLayoutManager, but both assignments below store a GridLayoutManager, which
     * is a subclass of it.
     */
    private LinearLayoutManager mLayoutManager;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Static, so the same list is reachable from outside the fragment and outlives its view;
     * onCreateView replaces it, while shuffle() empties it in place.
     */
    public static ArrayList<AllPojo> imageslist;


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // This keeps the video page's ad from showing, because VideosFragment.onStart shows an
            // interstitial only while this flag is true.
            MainActivity.isVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_images, container, false);
        // A fresh list per created view, so the rescan below starts empty instead of appending to
        // entries from an earlier view.
        imageslist = new ArrayList<>();
        // A VM policy built with no detections replaces whatever process-wide VM policy was set
        // before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);
        recyclerView.setHasFixedSize(true);
        // Two columns, scrolling vertically, not reversed.
        mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list is filled before the adapter below receives it.
        getImage(MainActivity.WHATSAPP);
        mAdapter = new ImageAdapter(getActivity(), imageslist, recyclerView, isDeleteVisible);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                shuffle();
                // shuffle() runs the whole rescan synchronously, so the spinner can be stopped as
                // soon as it returns.
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        return view;
    }

    private void getImages() {
        // Reads only the top of one fixed folder, with no recursion, and rebuilds each path by
        // joining the folder string and the file name.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses/");
        String path;
        path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses/";
        File imagesFile[] = dir.listFiles();
        for (File imgFile : imagesFile) {
            String filename = imgFile.getName();
            if (filename.endsWith(".jpg")) {
                AllPojo recyclerviewerpojo = new AllPojo();
                recyclerviewerpojo.setStatus_name(path + filename);
                imageslist.add(recyclerviewerpojo);
            }
        }

    }


    public void shuffle() {
        // Emptying the shared list first keeps the rescan from adding every image a second time.
        imageslist.clear();
        Collections.shuffle(imageslist, new Random(System.currentTimeMillis()));
        mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        getImage(MainActivity.WHATSAPP);
        // A new layout manager and adapter replace the old ones instead of notifying the existing
        // adapter; here the adapter gets the application context rather than the activity.
        mAdapter = new ImageAdapter(getActivity().getApplicationContext(), imageslist, recyclerView, isDeleteVisible);
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Pass 0 lists the argument. Only for MainActivity.WHATSAPP does pass 1 list
     * MainActivity.WHATSAPPBusiness too, so a subfolder is listed once.
     */
    public void getImage(File FILE) {
        ArrayList<File> filesNamesInDir = new ArrayList<File>();
        File listFile = FILE;
        //scan two folders in loop...
        for (int p = 0; p < 2; p++) {
            if (p == 0) {
                listFile = FILE;
            } else if (p == 1) {
                if (!FILE.equals(MainActivity.WHATSAPP)) {
                    break;
                }
                listFile = MainActivity.WHATSAPPBusiness;
            }
            // listFiles returns null when the path is not a readable directory; such a folder,
            // like an empty one, is skipped without error.
            File[] files = listFile.listFiles();
            if (files != null && files.length > 0) {
                for (int l = 0; l < files.length; l++) {
                    if (files[l].isDirectory()) {
                        filesNamesInDir.add(files[l]);
                        // The scan is depth-first, so a subfolder's images land where that folder
                        // appears in its parent's listing: a listing of a.jpg, S, b.jpg, with S
                        // holding c.jpg, yields a, c, b.
                        getImage(files[l]);
                    } else {
                        // The suffix test is case-sensitive, so names ending in .JPG or .jpeg are
                        // left out.
                        if (files[l].getName().endsWith(".jpg")) {
                            filesNamesInDir.add(files[l]);
                            AllPojo recyclerviewerpojo = new AllPojo();
                            // String.valueOf on a File gives its path, the parent folder's path
                            // plus the file name.
                            recyclerviewerpojo.setStatus_name(String.valueOf(files[l]));
                            imageslist.add(recyclerviewerpojo);
                            Log.d("FileName", String.valueOf(files[l]));

                        }
                    }
                }
            }
        }
    }


}
