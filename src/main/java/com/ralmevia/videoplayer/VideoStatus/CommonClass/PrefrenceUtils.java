package com.ralmevia.videoplayer.VideoStatus.CommonClass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Points kept in SharedPreferences, so they outlive the screen and the process. A key never set
 * reads as 0.
 */
public class PrefrenceUtils {

    private SharedPreferences preferences;

    public PrefrenceUtils(Context context) {
        preferences = context.getSharedPreferences("Points", Context.MODE_PRIVATE);
    }

    public float getPoints(String key) {
        return preferences.getFloat(key, 0);
    }

    public void setPoints(String key, float points) {
        preferences.edit().putFloat(key, points).apply();
    }
}
