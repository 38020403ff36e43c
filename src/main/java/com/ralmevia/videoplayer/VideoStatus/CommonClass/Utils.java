package com.ralmevia.videoplayer.VideoStatus.CommonClass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The status server's addresses and the network check the pages make before each request.
 */
public class Utils {

    /**
     * Base address of the status server, read once from the system property "status.server". By
     * default it is the stub server of stubs/server on this machine.
     */
    private static final String BASE_URL = System.getProperty("status.server", "http://localhost:8089/");

    public static final String ac = BASE_URL + "status";
    public static final String videoStatusUrl = BASE_URL + "videostatus";
    public static final String gujaratiVideoUrl = BASE_URL + "gujarati";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
