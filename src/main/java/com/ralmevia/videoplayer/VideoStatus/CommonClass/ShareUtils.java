/*
 * Shares one video file through an ACTION_SEND intent that carries the file's URI as its stream.
 * The intent is either aimed at one app's package, with a short toast when that app is missing, or
 * sent through the system chooser, which lists the apps able to take it.
 */
package com.ralmevia.videoplayer.VideoStatus.CommonClass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Sends one video file to Facebook, WhatsApp or Instagram, or to any app through the system
 * chooser.
 */
public class ShareUtils {

    private Activity activity;
    private String filePath;
    private String fileName;

    public ShareUtils(Activity activity, String filePath, String fileName) {
        this.activity = activity;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public void shareOnFb() {
        shareWith("com.facebook.katana", "Facebook");
    }

    public void shareOnWhatsapp() {
        shareWith("com.whatsapp", "WhatsApp");
    }

    public void shareOnInsta() {
        shareWith("com.instagram.android", "Instagram");
    }

    public void shareVideo() {
        activity.startActivity(Intent.createChooser(videoIntent(), "Share " + fileName));
    }

    /**
     * setPackage limits the intent to that package, so startActivity throws
     * ActivityNotFoundException when the app is not installed, and the catch turns that into the
     * toast.
     */
    private void shareWith(String packageName, String appName) {
        Intent intent = videoIntent();
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, appName + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private Intent videoIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        return intent;
    }
}
