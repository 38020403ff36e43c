/*
 * Lists every file whose name ends in .mp4 under the MainActivity.WHATSAPP and
 * MainActivity.WHATSAPPBusiness folder trees in a two-column grid. The recursive getVideo scan
 * appends to the static videoslist, and a new VideoAdaptor is built over that list only after the
 * scan returns, both when the view is created and on pull-to-refresh. When this page becomes
 * visible it sets MainActivity.isVisible to true. onStart then calls
 * AppController.facebookInterstitialAdShow, which shows the shared interstitial if it is loaded
 * and otherwise asks it to load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmevia.videoplayer.Activity.MainActivity;
import com.ralmevia.videoplayer.Adapter.VideoAdaptor;
import com.ralmevia.videoplayer.Model.AllPojo;
import com.ralmevia.videoplayer.Model.AppController;
import com.ralmevia.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class VideosFragment extends Fragment {

    View view;

    /**
     * Passed unchanged to each adapter this fragment creates; nothing here changes it from false.
     */
    boolean isDeleteVisible = false;

    private VideoAdaptor mAdapter;

    /**
     * Declared as LinearLayoutManager, but both assignments below store a GridLayoutManager.
     */
    private LinearLayoutManager mLayoutManager;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created once when the class loads; onCreateView and shuffle() empty it before each scan.
     */
    public static ArrayList<AllPojo> videoslist = new ArrayList<AllPojo>();

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // onStart below reads this flag, and ImagesFragment sets it back to false when its own
            // page becomes visible.
            MainActivity.isVisible = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start of the fragment, so while the flag is true the ad is offered
        // again each time.
        if (MainActivity.isVisible == true) {
            AppController.facebookInterstitialAdShow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_videos, container, false);
        // The static list is emptied in place rather than replaced, so recreating the view does
        // not duplicate entries from the earlier scan.
        videoslist.clear();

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
        getVideo(MainActivity.WHATSAPP);
        // Unlike ImagesFragment.onCreateView, the adapter here gets the application context.
        mAdapter = new VideoAdaptor(getActivity().getApplicationContext(), videoslist, recyclerView, isDeleteVisible);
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


    private void getVideos() {
        // Reads only the top of one fixed folder, with no recursion, and rebuilds each path by
        // joining the folder string and the file name.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses/");
        String path;
        path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses/";
        File videoFile[] = dir.listFiles();

        for (File videoFiles : videoFile) {
            String filename = videoFiles.getName();
            if (filename.endsWith(".mp4")) {
                AllPojo recyclerviewerpojo = new AllPojo();
                recyclerviewerpojo.setStatus_name(path + filename);
                videoslist.add(recyclerviewerpojo);
            }
        }
    }


    public void shuffle() {
        // Emptying the shared list first keeps the rescan from adding every video a second time.
        videoslist.clear();
        Collections.shuffle(videoslist, new Random(System.currentTimeMillis()));
        // A new layout manager and adapter replace the old ones instead of notifying the existing
        // adapter.
        mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        getVideo(MainActivity.WHATSAPP);
        mAdapter = new VideoAdaptor(getActivity().getApplicationContext(), videoslist, recyclerView, isDeleteVisible);
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Pass 0 lists the argument. Only for MainActivity.WHATSAPP does pass 1 list
     * MainActivity.WHATSAPPBusiness too, so a subfolder is listed once.
     */
    public void getVideo(File FILE) {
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
                        // The scan is depth-first, so a subfolder's videos land where that folder
                        // appears in its parent's listing: a listing of a.mp4, S, b.mp4, with S
                        // holding c.mp4, yields a, c, b.
                        getVideo(files[l]);
                    } else {
                        // The suffix test is case-sensitive, so a name ending in .MP4 is left out.
                        if (files[l].getName().endsWith(".mp4")) {
                            filesNamesInDir.add(files[l]);
                            AllPojo recyclerviewerpojo = new AllPojo();
                            // String.valueOf on a File gives its path, the parent folder's path
                            // plus the file name.
                            recyclerviewerpojo.setStatus_name(String.valueOf(files[l]));
                            videoslist.add(recyclerviewerpojo);
                        }
                    }
                }
            }
        }
    }
}
