package com.ralmevia.videoplayer.VideoStatus.CommonClass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The status server's addresses, the network check the pages make before each request, and the
 * one request queue they all send through.
 */
public class Utils {

    /**
     * Base address of the status server, read once from the system property "status.server". By
     * default it is the stub server of stubs/server on this machine.
     */
    private static final String BASE_URL = System.getProperty("status.server", "http://localhost:8089/");

    public static final String statusUrl = BASE_URL + "status";
    public static final String videoStatusUrl = BASE_URL + "videostatus";
    public static final String gujaratiVideoUrl = BASE_URL + "gujarati";

    private static RequestQueue requestQueue;

    /**
     * The pages' shared queue, started on first use with the application context and kept for
     * the life of the process, so its threads are started once.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
