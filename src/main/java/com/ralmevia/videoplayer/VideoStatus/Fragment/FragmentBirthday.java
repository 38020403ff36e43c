/*
 * Loads the birthday category of videos from a POST to Utils.statusUrl into a grid, and adds more
 * as the user scrolls. onCreateView builds the views, an 8-column grid and the adapter over the
 * shared mArrayList. It then runs getVideoList if Utils.isNetworkConnected reports a connection.
 * getVideoList refills the list from the "Birthday Video" array and attaches the adapter.
 * getMoreVideo, run from the scroll listener, fetches the same array and appends only entries not
 * yet listed. Both failure paths hide the grid and put the error text in tvConnection, which
 * retries the first load when tapped.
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

public class FragmentBirthday extends Fragment {

    RecyclerView mRecyclerView;
    VideoStatusAdapter adapter;
    /**
     * The adapter is built over this list, and both response handlers write into it. It lives as
     * long as the fragment object rather than its view, so onCreateView clears it before loading.
     */
    private ArrayList<ModelVideo> mArrayList = new ArrayList<>();

    TextView tvConnection;
    /**
     * pbProgress_01 covers the first load and pbProgress_02 each load for more. Each request hides
     * its own bar in both its success path and its error path.
     */
    ProgressBar pbProgress_01, pbProgress_02;

    View view;
    /**
     * Captured in onCreateView and used later by the network checks and the request queue lookup,
     * including from inside the response callbacks.
     */
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_birthday, container, false);

        activity = getActivity();

        tvConnection = view.findViewById(R.id.tvConnection);
        pbProgress_01 = view.findViewById(R.id.pbProgress_01);
        pbProgress_02 = view.findViewById(R.id.pbProgress_02);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        adapter = new VideoStatusAdapter(activity, mArrayList);
        // Eight spans per row let an item take either the full row (8) or half of it (4).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 8);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every seventh position, starting at 0, spans the whole row and the rest take
                // half. Positions 0, 7 and 14 each sit alone, while 1 to 6 fill three rows of two.
                return position % 7 == 0 ? 8 : 4;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Drops items kept from an earlier view of this fragment before the first load begins.
        mArrayList.clear();

        // When offline, no request is sent and only the message shows. The adapter stays
        // unattached until a getVideoList response arrives.
        if (Utils.isNetworkConnected(activity)) {
            getVideoList();
        } else {
            tvConnection.setVisibility(View.VISIBLE);
            tvConnection.setText("Please Check Your Internet Connection");
        }

        // Each onLoadMore requests the whole category again. current_page is not sent, and
        // getMoreVideo adds only entries it doesn't already hold.
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (Utils.isNetworkConnected(activity)) {
                    getMoreVideo();
                } else {
                    // Hides the grid so that the message is what shows. Tapping it later runs
                    // getVideoList, which makes the grid visible again.
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        // A view holds a single click listener, so the one set just below replaces this one.
        tvConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnected(activity)) {
                    getMoreVideo();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });

        // The listener that stays in place: a tap reruns the first load, whose response clears the
        // list before refilling it.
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
     * Sends the first-page request. The response replaces the list contents and attaches the
     * adapter, whether or not parsing finished.
     */
    public void getVideoList() {

        tvConnection.setVisibility(View.GONE);
        pbProgress_01.setVisibility(View.VISIBLE);
        // Shows the grid again after an error or offline path hid it.
        mRecyclerView.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    System.out.print("Res.....//" + response);
                    Log.d("Res.....//", response);
                    // Any parse failure, here or inside the loop, jumps to the empty catch.
                    // Entries added before the failure stay, and later ones are skipped.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Birthday Video");

                    // A retry reloads the first batch, so the list starts afresh.
                    mArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);

                        String vidid = objJson.optString("id");
                        String vidUlr = objJson.optString("videourl");
                        String thumUrl = objJson.optString("thumburl");
                        String vidName = vidUlr.split("/")[7];

                        Log.d("Res.....VideoUrl//", vidUlr);

                        ModelVideo modelVideo = new ModelVideo();
                        modelVideo.setImageUrl(thumUrl);
                        modelVideo.setVideoID(vidid);
                        modelVideo.setVideoUrl(vidUlr);
                        modelVideo.setVideoName(vidName);
                        mArrayList.add(modelVideo);

                    }
                } catch (Exception e) {
                }
                // The adapter is attached only once a response arrives, even one that could not be
                // parsed.
                mRecyclerView.setAdapter(adapter);
                pbProgress_01.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Res.....error//", error.toString());
                pbProgress_01.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                // Shows the Volley error text. A tap on tvConnection reruns getVideoList.
                tvConnection.setText(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<>();
                // Sent as the form body of the POST. The same single pair goes with every request,
                // both the first load and each load for more.
                stringMap.put("string", "string");
                return stringMap;
            }
        };

        // Sixty seconds per attempt, given in milliseconds. Retry count and backoff use Volley's
        // defaults.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Volley delivers the callbacks on the main thread, so they can change views directly.
        RequestQueue requestQueue = Utils.getRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the same category again and appends what is new. Unlike getVideoList it leaves the
     * grid's visibility alone and uses the second progress bar.
     */
    public void getMoreVideo() {

        tvConnection.setVisibility(View.GONE);
        pbProgress_02.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Read before anything is added, so it marks where new items begin. With 10 items
                // and 3 new ones, the insert call below covers positions 10 to 12.
                int start = adapter.getItemCount();

                try {
                    System.out.print("Res.....//" + response);
                    Log.d("Res.....//", response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Birthday Video");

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
                // If nothing new came, or parsing failed on the first entry, the range has length
                // 0.
                adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
                pbProgress_02.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load for more hides the whole grid, including items already shown,
                // until a tap on tvConnection reloads.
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
