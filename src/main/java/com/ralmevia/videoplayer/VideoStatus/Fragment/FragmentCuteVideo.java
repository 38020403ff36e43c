/*
 * Shows the "Cute Video Status" category from a POST to Utils.statusUrl in a grid, and adds more
 * when the user scrolls. onCreateView sets up the views, an 8-column grid and the adapter over
 * mArrayList, then starts getVideoList if Utils.isNetworkConnected reports a connection.
 * getVideoList clears and refills the list, then attaches the adapter. getMoreVideo, run by the
 * scroll listener, fetches the same array and appends only unlisted entries. Both error paths hide
 * the grid and show the error in tvConnection, which reruns the first load when tapped.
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

public class FragmentCuteVideo extends Fragment {

    RecyclerView mRecyclerView;
    VideoStatusAdapter adapter;
    /**
     * Shared by the adapter and both response handlers. It survives view recreation, so it is
     * cleared before each first load.
     */
    private ArrayList<ModelVideo> mArrayList = new ArrayList<>();

    TextView tvConnection;
    /**
     * The first bar tracks getVideoList and the second tracks getMoreVideo. Each request hides its
     * own bar on success and on error.
     */
    ProgressBar pbProgress_01, pbProgress_02;

    View view;
    /**
     * Kept from onCreateView for the network checks and the queue lookup made inside callbacks.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cute_video, container, false);

        activity = getActivity();

        tvConnection = view.findViewById(R.id.tvConnection);
        pbProgress_01 = view.findViewById(R.id.pbProgress_01);
        pbProgress_02 = view.findViewById(R.id.pbProgress_02);

        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        adapter = new VideoStatusAdapter(activity, mArrayList);
        // An 8-span grid lets an item fill a row (8 spans) or share it with one other (4 spans).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 8);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0, 7, 14 and so on span the full row. The six between them pair up,
                // giving three rows of two.
                return position % 7 == 0 ? 8 : 4;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Clears items left from an earlier view of this fragment before loading again.
        mArrayList.clear();
        // Offline, nothing is requested and the message shows. The adapter is attached only by a
        // getVideoList response.
        if (Utils.isNetworkConnected(activity)) {
            getVideoList();
        } else {
            tvConnection.setVisibility(View.VISIBLE);
            tvConnection.setText("Please Check Your Internet Connection");
        }

        // current_page is not used in the request. Each load for more fetches the whole category,
        // and only entries not yet listed are kept.
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (Utils.isNetworkConnected(activity)) {
                    getMoreVideo();
                } else {
                    // The grid is hidden so the message replaces it. A tap then reruns
                    // getVideoList, which shows the grid again.
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        // Tapping the message retries the first load, which makes the grid visible and refills the
        // list.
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
     * Sends the first-page request. Its response rebuilds the list and attaches the adapter even
     * if parsing stopped early.
     */
    public void getVideoList() {

        tvConnection.setVisibility(View.GONE);
        pbProgress_01.setVisibility(View.VISIBLE);
        // Undoes the hiding done by an error path or the offline tap path.
        mRecyclerView.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    System.out.print("Res.....//" + response);
                    Log.d("Res.....//", response);
                    // A parse error here or in the loop goes to the empty catch. Entries already
                    // added are kept and the rest are skipped.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Cute Video Status");

                    // A retry reloads the first batch, so the list starts afresh.
                    mArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        // Logs each entry before its fields are read.
                        Log.d("Res.....//", objJson.toString());

                        String vidid = objJson.optString("id");
                        String vidUlr = objJson.optString("videourl");
                        String thumUrl = objJson.optString("thumburl");
                        String vidName = vidUlr.split("/")[7];

                        ModelVideo modelVideo = new ModelVideo();
                        modelVideo.setImageUrl(thumUrl);
                        modelVideo.setVideoID(vidid);
                        modelVideo.setVideoUrl(vidUlr);
                        modelVideo.setVideoName(vidName);
                        mArrayList.add(modelVideo);
                    }
                } catch (Exception e) {
                }
                // Attached only after a response, so the grid has no adapter until the first
                // answer arrives.
                mRecyclerView.setAdapter(adapter);
                pbProgress_01.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text itself is shown, and a tap on tvConnection retries.
                Log.d("Res.....error//", error.toString());
                pbProgress_01.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                tvConnection.setText(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<>();
                // The form body of the POST. It is the same single pair for the first load and for
                // every load for more.
                stringMap.put("string", "string");
                return stringMap;
            }
        };

        // Per-attempt timeout of sixty seconds in milliseconds. Volley's default retry count and
        // backoff multiplier apply.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Volley calls the listeners back on the main thread, so they update views directly.
        RequestQueue requestQueue = Utils.getRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the category again and appends only what is new. The grid's visibility is left as it
     * is, and the second bar shows meanwhile.
     */
    public void getMoreVideo() {

        tvConnection.setVisibility(View.GONE);
        pbProgress_02.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Taken before any add, so it is the first new position. With 14 items and 2 new
                // ones, positions 14 and 15 are announced below.
                int start = adapter.getItemCount();

                try {
                    System.out.print("Res.....//" + response);
                    Log.d("Res.....//", response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Cute Video Status");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);

                        String vidid = objJson.optString("id");
                        String vidUlr = objJson.optString("videourl");
                        String thumUrl = objJson.optString("thumburl");
                        String vidName = vidUlr.split("/")[7];

                        ModelVideo modelVideo = new ModelVideo();
                        modelVideo.setImageUrl(thumUrl);
                        modelVideo.setVideoID(vidid);
                        modelVideo.setVideoUrl(vidUlr);
                        modelVideo.setVideoName(vidName);
                        // The server answers the whole category each time, so only the videos not
                        // listed yet are added.
                        if (!mArrayList.contains(modelVideo)) {
                            mArrayList.add(modelVideo);
                        }

                    }
                } catch (Exception e) {
                }
                // With no new entries, or a failure at the first entry, the count is 0.
                adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
                pbProgress_02.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the whole grid is hidden, items already shown included, until a tap
                // on tvConnection reloads the list.
                pbProgress_02.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                tvConnection.setText(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("string", "string");
                return stringMap;
            }
        };

        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Utils.getRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

}
