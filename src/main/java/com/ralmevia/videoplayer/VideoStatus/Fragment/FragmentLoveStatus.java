/*
 * Fetches the love status category by POST and shows it in a grid where every seventh cell spans
 * the row. onCreateView inflates the views, sets up the grid and starts getVideoList if a network
 * is available. getVideoList rebuilds mArrayList from the reply and then attaches the adapter.
 * getMoreVideo, triggered by the scroll listener, requests again, appends the entries not yet
 * present and notifies just that range. Errors hide the grid and put the message in tvConnection,
 * whose tap calls getVideoList again; both request methods depend on the fields set in
 * onCreateView.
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

/**
 * Shows "Love Status Full Screen" items from Utils.statusUrl in a grid. The first page loads when
 * the view is created, more load on scroll, and tapping the connection message retries.
 */
public class FragmentLoveStatus extends Fragment {
    View view;
    RecyclerView mRecyclerView;
    /**
     * Context captured in onCreateView and reused by the connectivity checks, the adapter, the
     * layout manager and the request queue.
     */
    Activity activity;
    VideoStatusAdapter adapter;
    /**
     * The one list the adapter was created over; the first load clears and refills it, and scroll
     * loads append to it.
     */
    private ArrayList<ModelVideo> mArrayList = new ArrayList<>();
    /**
     * Two spinners: the first covers the initial load and the second covers loads triggered by
     * scrolling.
     */
    ProgressBar pbProgress_01,pbProgress_02;
    /**
     * Shows offline or error text and, through its click listener, retries the first load.
     */
    TextView tvConnection;
    public FragmentLoveStatus() {
        //Required Default Constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_love_status, container, false);
        activity = getActivity();
        tvConnection = view.findViewById(R.id.tvConnection);
        pbProgress_01 = view.findViewById(R.id.pbProgress_01);
        pbProgress_02 = view.findViewById(R.id.pbProgress_02);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        adapter = new VideoStatusAdapter(activity, mArrayList);
        // Eight spans give room for the two cell widths the lookup returns: 8 for a full row and 4
        // for half.
        final GridLayoutManager lLayout = new GridLayoutManager(activity, 8);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0, 7, 14 and so on fill a row; the six between each pair sit two per
                // row, for example 8 to 13 as three rows.
                if (position % 7 == 0) {
                    return 8; // full span
                }
                return 4;// default span
            }
        });
        mRecyclerView.setLayoutManager(lLayout);
        // The fragment object, and with it this list, can outlive its view; clearing here makes a
        // rebuilt view start from nothing.
        mArrayList.clear();
        // Offline at creation means no request and no adapter yet; the message waits for a tap.
        if (Utils.isNetworkConnected(activity)){
            getVideoList();
        }else{
            tvConnection.setVisibility(View.VISIBLE);
            tvConnection.setText("Please Check Your Internet Connection");
        }
        // Each onLoadMore leads to getMoreVideo, or, without a connection, to the grid being
        // hidden behind the message.
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(lLayout) {
            @Override
            public void onLoadMore(int current_page) {
                if (Utils.isNetworkConnected(activity)){
                    getMoreVideo();
                }else{
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });
        //only for click action.......
        tvConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying through getVideoList makes the grid visible again and swaps in a fresh
                // first batch when the reply parses.
                if (Utils.isNetworkConnected(activity)){
                    getVideoList();
                }else{
                    mRecyclerView.setVisibility(View.GONE);
                    tvConnection.setVisibility(View.VISIBLE);
                    tvConnection.setText("Please Check Your Internet Connection");
                }
            }
        });
        return view;
    }

    /**
     * Loads the first batch: the reply is parsed fully into mArrayList and only then is the
     * adapter set, so all items bind together.
     */
    public void getVideoList(){
        // The message is hidden and the grid shown before sending, undoing the state a previous
        // failure left behind.
        tvConnection.setVisibility(View.GONE);
        tvConnection.setVisibility(View.GONE);
        pbProgress_01.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.print("Res.....//"+response);
                    Log.d("Res.....//",response);
                    JSONObject mObject = new JSONObject(response);
                    // A reply without this key throws here, skipping the clear below, so the
                    // entries already shown stay in the list.
                    JSONArray jsonArray = mObject.getJSONArray("Love Status Full Screen");
                    // A retry reloads the first batch, so the list starts afresh.
                    mArrayList.clear();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        Log.d("Res.....//", object.toString());
                        String Sid = object.optString("id");
                        String Vurl = object.optString("videourl");
                        String Thub = object.optString("thumburl");

                        // Index 7 of the slash split is used as the name: scheme, empty piece and
                        // host take 0 to 2, so it is the fifth segment after the host. Fewer
                        // pieces, as with an empty videourl from optString, throw and stop the
                        // loop.
                        String[] name = Vurl.split("/");
                        String videoName = name[7];
                        ModelVideo modelVideo = new ModelVideo();
                        modelVideo.setImageUrl(Thub);
                        modelVideo.setVideoID(Sid);
                        modelVideo.setVideoUrl(Vurl);
                        modelVideo.setVideoName(videoName);
                        mArrayList.add(modelVideo);
                    }
                } catch (Exception e) {
                }
                // Reached after the catch as well, so a failure partway leaves the adapter showing
                // the items parsed before it, with the spinner hidden.
                mRecyclerView.setAdapter(adapter);
                pbProgress_01.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called once Volley's retries are exhausted; the grid is hidden and the error
                // text becomes the tappable message.
                Log.d("Res.....error//",error.toString());
                pbProgress_01.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                tvConnection.setText(error.toString());
            }
        }) {
            // These pairs form the form-encoded POST body; which category is shown depends on the
            // JSON key read from the reply.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("string", "string");
                return params;
            }
        };
        // First attempt times out after 60000 ms; DefaultRetryPolicy's default count and
        // multiplier stretch the timeout for each retry.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Volley runs the response and error callbacks on the main thread, so they may update the
        // views.
        RequestQueue requestQueue = Utils.getRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Repeats the POST and adds only entries missing from the list, then tells the adapter about
     * that tail range so existing rows are not rebound.
     */
    public void getMoreVideo(){
        // Only the lower spinner is switched on; a grid hidden by an earlier error stays hidden
        // until the message is tapped.
        pbProgress_02.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Count before parsing is the first new position; 20 before and 24 after reports
                // inserts at 20 through 23, and an unchanged count reports none.
                int start = adapter.getItemCount();
                try {
                    System.out.print("Res.....//"+response);
                    Log.d("Res.....//",response);
                    JSONObject mObject = new JSONObject(response);
                    JSONArray jsonArray = mObject.getJSONArray("Love Status Full Screen");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String Sid = object.optString("id");
                        String Vurl = object.optString("videourl");
                        String Thub = object.optString("thumburl");
                        String[] name = Vurl.split("/");
                        String videoName = name[7];

                        ModelVideo modelVideo = new ModelVideo();
                        modelVideo.setImageUrl(Thub);
                        modelVideo.setVideoID(Sid);
                        modelVideo.setVideoUrl(Vurl);
                        modelVideo.setVideoName(videoName);
                        // The server answers the whole category each time, so only the videos not
                        // listed yet are added.
                        if (!mArrayList.contains(modelVideo)) {
                            // Membership is decided by ModelVideo's equals; added entries follow
                            // the reply's order at the end.
                            mArrayList.add(modelVideo);
                        }
                    }
                } catch (Exception e) {
                }
                // Also runs after an exception, so whatever was appended before it is still
                // reported.
                adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
                pbProgress_02.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed scroll load hides the grid; tapping the message restarts from the first
                // batch.
                pbProgress_02.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tvConnection.setVisibility(View.VISIBLE);
                tvConnection.setText(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("string", "string");
                return params;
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
