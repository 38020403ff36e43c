/*
 * Shows one category of video status clips in a grid, loaded from a JSON endpoint with Volley.
 * onCreateView builds the views and the grid, then starts getVideoList when the device is online.
 * The scroll listener calls getMoreVideo as the user nears the end, and tapping the message view
 * retries the first load. Both loaders post the same request and read the "Wedding Video Status"
 * array, turning each entry into a ModelVideo in mArrayList, which is handed to the adapter. The
 * first load refills the list and attaches the adapter, while later loads append unseen entries
 * and announce only the inserted range; request and parse outcomes decide which of the grid, the
 * two progress bars and the message is visible.
 */
package com.ralmevia.videoplayer.VideoStatus.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmevia.videoplayer.R;
import com.ralmevia.videoplayer.VideoStatus.Adapter.VideoStatusAdapter;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.EndlessRecyclerOnScrollListener;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.Utils;
import com.ralmevia.videoplayer.VideoStatus.Model.ModelVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentWedding extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    View view;
    /**
     * Host activity captured in onCreateView and used as the Context for the adapter, layout
     * manager, connectivity checks and request queue, so it is only set once the view has been
     * created.
     */
    Activity activity;
    TextView tvConnection;
    /**
     * pbProgress_01 marks the first load and pbProgress_02 marks loading more; each loader shows
     * its own bar and hides it again in both its callbacks.
     */
    ProgressBar pbProgress_01, pbProgress_02;
    RecyclerView mRecyclerView;
    VideoStatusAdapter adapter;
    /**
     * Holds every video shown so far; it lives as long as the fragment, is passed to the adapter,
     * and both loaders write into it.
     */
    private ArrayList<ModelVideo> mArrayList = new ArrayList<ModelVideo>();

    public FragmentWedding() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_wedding, container, false);
        activity = getActivity();
        tvConnection = view.findViewById(R.id.tvConnection);
        pbProgress_01 = view.findViewById(R.id.pbProgress_01);
        pbProgress_02 = view.findViewById(R.id.pbProgress_02);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        adapter = new VideoStatusAdapter(activity, mArrayList);

        // An 8-span grid: with the lookup below, a full-width item takes all 8 spans and every
        // other item takes 4, so two of those share a row.
        final GridLayoutManager manager = new GridLayoutManager(activity, 8);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions that are multiples of 7 fill a whole row; e.g. 0 is full width, 1 to 6
                // pair up into three rows of two, then 7 and 14 are full width again.
                return (position % 7 == 0 ? 8 : 4);
            }
        });
        mRecyclerView.setLayoutManager(manager);
        // The list outlives the view, so when onCreateView runs again for the same fragment, old
        // entries are dropped before the reload refills it.
        mArrayList.clear();
        if (Utils.isNetworkConnected(activity)) {
            getVideoList();
        } else {
            // Offline at start: nothing is requested and no adapter is set yet; the message stays
            // until a tap on it finds a connection.
            tvConnection.setVisibility(View.VISIBLE);
            tvConnection.setText("Please Check Your Internet Connection");
        }

        // current_page is not used; each trigger sends the same request as the first load and
        // relies on the duplicate check in getMoreVideo.
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                if (Utils.isNetworkConnected(activity)) {
                    getMoreVideo();
                } else {
                    // Hiding the grid leaves the message as the way back; a tap on it runs
                    // getVideoList, which shows the grid again.
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        // The message doubles as a retry button after an offline state or a request error.
        tvConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected(activity)) {
                    getVideoList();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        return view;
    }

    /**
     * Loads the category afresh: shows the first-load bar, posts the request and, on success,
     * rebuilds mArrayList and attaches the adapter. The request is asynchronous, so this returns
     * at once and Volley later runs the callbacks on the main thread.
     */
    public void getVideoList() {
        tvConnection.setVisibility(View.GONE);
        pbProgress_01.setVisibility(View.VISIBLE);
        // The grid is made visible again here because the error and offline branches hide it.
        mRecyclerView.setVisibility(View.VISIBLE);
        StringRequest restRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    System.out.print("Res.....//" + response);
                    Log.d("Res.....//", response);

                    JSONObject mainJson = new JSONObject(response);
                    // getJSONArray throws if the key is missing or not an array; the catch below
                    // absorbs that, leaving the list as it was before this loop.
                    JSONArray mVideoArray = mainJson.getJSONArray("Wedding Video Status");

                    // A retry reloads the first batch, so the list starts afresh.
                    mArrayList.clear();
                    for (int i = 0; i < mVideoArray.length(); i++) {
                        JSONObject mVideoJson = mVideoArray.getJSONObject(i);
                        Log.d("Res.....//", mVideoJson.toString());

                        String id = mVideoJson.optString("id");
                        String videourl = mVideoJson.optString("videourl");
                        String photourl = mVideoJson.optString("thumburl");
                        // Takes the eighth slash-separated piece of the URL as the name; for
                        // "a/b/c/d/e/f/g/h" that is "h". An empty or shorter URL throws an index
                        // error, which ends the loop and keeps the videos added before it.
                        String VideoName = videourl.split("/")[7];

                        ModelVideo mModel = new ModelVideo();
                        mModel.setImageUrl(photourl);
                        mModel.setVideoID(id);
                        mModel.setVideoUrl(videourl);
                        mModel.setVideoName(VideoName);
                        mArrayList.add(mModel);
                    }
                } catch (Exception e) {
                }
                // Runs whether or not parsing succeeded, so a bad body shows whatever was parsed,
                // possibly an empty grid, instead of an error message.
                mRecyclerView.setAdapter(adapter);
                pbProgress_01.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Any Volley failure, including a timeout after the retries, hides the grid and
                // shows the error text in the tappable message.
                Log.d("Res.....error//", e.toString());
                pbProgress_01.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                tvConnection.setText(e.toString());
            }
        }) {
            // Supplies the form-encoded POST body; both loaders send this same single field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("string", "string");
                return params;
            }
        };
        // Per-attempt timeout in milliseconds; the retry count and backoff come from Volley's
        // defaults.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        restRequest.setRetryPolicy(policy);

        // Every page and call shares the one queue that Utils keeps.
        RequestQueue queue = Utils.getRequestQueue(activity);
        queue.add(restRequest);
    }

    /**
     * Appends more videos: the same request as getVideoList, but with the second progress bar, no
     * list reset and no adapter swap.
     */
    public void getMoreVideo() {
        tvConnection.setVisibility(View.GONE);
        pbProgress_02.setVisibility(View.VISIBLE);
        StringRequest restRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Read before parsing so the count difference after the loop is the number of rows
                // this response added; e.g. 20 before and 26 after notifies 6 rows from index 20,
                // and 0 when nothing new arrived.
                int start = adapter.getItemCount();
                try {

                    System.out.print("Res.....//" + response);
                    Log.d("Res.....//", response);

                    JSONObject mainJson = new JSONObject(response);
                    JSONArray mVideoArray = mainJson.getJSONArray("Wedding Video Status");

                    for (int i = 0; i < mVideoArray.length(); i++) {
                        JSONObject mVideoJson = mVideoArray.getJSONObject(i);

                        String id = mVideoJson.optString("id");
                        String videourl = mVideoJson.optString("videourl");
                        String photourl = mVideoJson.optString("thumburl");
                        // Same eighth-piece naming as the first load; an index error here stops
                        // the loop and keeps earlier additions.
                        String VideoName = videourl.split("/")[7];

                        ModelVideo mModel = new ModelVideo();
                        mModel.setImageUrl(photourl);
                        mModel.setVideoID(id);
                        mModel.setVideoUrl(videourl);
                        mModel.setVideoName(VideoName);
                        // The server answers the whole category each time, so only the videos not
                        // listed yet are added.
                        if (!mArrayList.contains(mModel)) {
                            // Membership above is decided by ModelVideo.equals, so what counts as
                            // already listed depends on how that class defines equality.
                            mArrayList.add(mModel);
                        }
                    }
                } catch (Exception e) {
                }
                // Announcing only the inserted range lets the grid add the new rows and keep its
                // scroll position instead of rebinding everything.
                adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
                pbProgress_02.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Unlike the first-load error this one is not logged; it hides the grid the same
                // way, and a tap on the message reloads from scratch.
                pbProgress_02.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                tvConnection.setText(e.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("string", "string");
                return params;
            }
        };
        // Same 60-second per-attempt timeout as the first load.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        restRequest.setRetryPolicy(policy);

        RequestQueue queue = Utils.getRequestQueue(activity);
        queue.add(restRequest);
    }

}
