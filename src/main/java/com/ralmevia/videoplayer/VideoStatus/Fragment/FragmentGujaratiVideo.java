/*
 * Shows the Gujarati category of video statuses as a grid, loading entries from a POST endpoint
 * with Volley and adding more when the grid is scrolled to its end. onCreateView builds the views,
 * the adapter over mArrayList and the grid, then starts getVideoList if the network is up. The
 * scroll listener calls getMoreVideo, and a tap on the connection message calls getVideoList
 * again. Both loaders parse the array under one category key into ModelVideo entries in
 * mArrayList, the state they share: getVideoList replaces the entries and attaches the adapter,
 * while getMoreVideo appends unseen ones and reports the inserted range. Request errors, and lost
 * connectivity at a later load, hide the grid and show a message in tvConnection.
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

public class FragmentGujaratiVideo extends Fragment {

    View view;
    Activity activity;

    /**
     * Serves as both the error message and a retry button, since its click listener reruns the
     * first load.
     */
    TextView tvConnection;
    /**
     * pbProgress_01 shows during the first load and pbProgress_02 during each load-more request;
     * each is hidden again in its own request's callbacks.
     */
    ProgressBar pbProgress_01, pbProgress_02;

    RecyclerView mRecyclerView;

    VideoStatusAdapter adapter;

    /**
     * Parsed entries in display order: getVideoList fills it and getMoreVideo extends it.
     */
    private ArrayList<ModelVideo> mArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gujarati_video, container, false);

        activity = getActivity();

        tvConnection = view.findViewById(R.id.tvConnection);
        pbProgress_01 = view.findViewById(R.id.pbProgress_01);
        pbProgress_02 = view.findViewById(R.id.pbProgress_02);

        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        // Built while the list is still empty; the grid only gets this adapter in getVideoList's
        // success callback.
        adapter = new VideoStatusAdapter(activity, mArrayList);

        // Grid of 8 columns where position 0 and every seventh one after it (7, 14, ...) span all
        // 8 and the rest span 4, so the six items between two wide cells fill three rows of two.
        int span = 8;
        GridLayoutManager manager = new GridLayoutManager(activity, span);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position % 7 == 0 ? span : 4);
            }
        });
        mRecyclerView.setLayoutManager(manager);

        // The fragment object, and with it this list, can outlive its view, so a recreated view
        // starts from an empty list.
        mArrayList.clear();

        // Offline at creation, no request is sent and the message stays until a tap on it finds
        // the network back.
        if (Utils.isNetworkConnected(activity)){
            getVideoList();
        }else {
            tvConnection.setVisibility(View.VISIBLE);
            tvConnection.setText("Please Check Your Internet Connection");
        }

        // Each time the listener reports the end of the grid, another request for the category
        // goes out if the device is online; offline, the grid is hidden and the message shown.
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(final int current_page) {

                if (Utils.isNetworkConnected(activity)){
                    getMoreVideo();
                }else {
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        // A tap retries from scratch with getVideoList; offline, the grid stays hidden and the
        // message stays.
        tvConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected(activity)){
                    getVideoList();
                }else {
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        return view;
    }

    /**
     * First load. Entries replace those in mArrayList and the adapter is attached only in the
     * success callback, which getMoreVideo's notify call depends on.
     */
    public void getVideoList(){

        // The message is hidden and the grid shown before the request, so a retry after an error
        // brings the grid back at once.
        tvConnection.setVisibility(View.GONE);
        pbProgress_01.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.gujaratiVideoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            System.out.print("Res.....//" + response);
                            Log.d("Res.....//", response);

                            JSONObject object = new JSONObject(response);

                            // Expects a JSON object holding the entries under "Gujarati Video
                            // Status"; a body that isn't JSON or lacks the key throws before the
                            // clear below, so the list keeps its old entries.
                            JSONArray jsonArray = object.getJSONArray("Gujarati Video Status");
                            // A retry reloads the first batch, so the list starts afresh.
                            mArrayList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Log.d("Res.....//", jsonObject.toString());

                                // optString yields an empty string for a missing field, so an
                                // entry without videourl reaches the split below and throws there.
                                String id = jsonObject.optString("id");
                                String videourl = jsonObject.optString("videourl");
                                String thumburl = jsonObject.optString("thumburl");
                                // Index 6 of the URL split on "/": with a scheme, index 0 is the
                                // scheme, 1 the empty text between the two slashes and 2 the host,
                                // so index 6 is the fourth path segment. Fewer segments throw
                                // ArrayIndexOutOfBoundsException.
                                String VideoName = videourl.split("/")[6];

                                ModelVideo video = new ModelVideo();
                                video.setImageUrl(thumburl);
                                video.setVideoID(id);
                                video.setVideoUrl(videourl);
                                video.setVideoName(VideoName);

                                mArrayList.add(video);
                            }
                        } catch (Exception e) {
                        }
                        // Runs whether parsing finished or not: an exception ends the loop early,
                        // entries added before it stay, and the adapter is attached with them.
                        mRecyclerView.setAdapter(adapter);
                        pbProgress_01.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, such as a timeout or a failed connection, hides the
                        // grid and shows the error text, where a tap retries the first load.
                        Log.d("Res.....error//", error.toString());
                        pbProgress_01.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.GONE);
                        tvConnection.setVisibility(View.VISIBLE);
                        tvConnection.setText(error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Both loaders send this same single form field, so the request body never varies
                // between calls.
                Map<String, String> params = new HashMap<>();
                params.put("string", "string");
                return params;
            }
        };
        // Each attempt may wait 60 * 1000 = 60000 ms; retry count and backoff multiplier are
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Utils.getRequestQueue(activity);
        queue.add(stringRequest);
    }

    /**
     * Fetches the category again and appends only entries not yet listed, showing pbProgress_02
     * and leaving the grid visible while it waits.
     */
    public void getMoreVideo(){

        tvConnection.setVisibility(View.GONE);
        pbProgress_02.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.gujaratiVideoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Read before any additions, so it marks the first new position: if the
                        // count goes from 10 to 13, notifyItemRangeInserted(10, 3) follows.
                        int start = adapter.getItemCount();
                        try {

                            System.out.print("Res.....//" + response);
                            Log.d("Res.....//", response);

                            JSONObject object = new JSONObject(response);

                            // No page or offset is sent, so this reads the same array as
                            // getVideoList.
                            JSONArray jsonArray = object.getJSONArray("Gujarati Video Status");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id = jsonObject.optString("id");
                                String videourl = jsonObject.optString("videourl");
                                String thumburl = jsonObject.optString("thumburl");
                                // Same index as the first load, so names built here match those
                                // built there.
                                String VideoName = videourl.split("/")[6];

                                // A fresh object each time; whether the contains check below finds
                                // it listed depends on ModelVideo's equals, which
                                // ArrayList.contains uses.
                                ModelVideo video = new ModelVideo();
                                video.setImageUrl(thumburl);
                                video.setVideoID(id);
                                video.setVideoUrl(videourl);
                                video.setVideoName(VideoName);

                                // The server answers the whole category each time, so only the videos not
                                // listed yet are added.
                                if (!mArrayList.contains(video)) {
                                    mArrayList.add(video);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // With nothing new the count is 0; entries added before a parsing
                        // exception are still reported.
                        adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
                        pbProgress_02.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This handler does not log; it hides the grid, and a tap on the message
                        // then runs getVideoList, which reloads from the first batch.
                        pbProgress_02.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.GONE);
                        tvConnection.setVisibility(View.VISIBLE);
                        tvConnection.setText(error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("string", "string");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Utils.getRequestQueue(activity);
        queue.add(stringRequest);
    }
}
