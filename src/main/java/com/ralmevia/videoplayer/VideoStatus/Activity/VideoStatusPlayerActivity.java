/*
 * Plays a status video from a URL passed in the intent extras, and lets the user save it into the
 * "Status King" folder on external storage and share it. onCreate reads the extras, wires the
 * views and calls PrepairPlayer. Its prepared callback starts playback and, for rewarded videos, a
 * 15-second countdown whose finish calls addRewards to credit 0.20 to the stored points. The
 * isRewarded flag decides whether playback and sharing use the saved file or the URL. Back presses
 * pass through addRewards until the credit is given, and downloads run in DownloadVideo once the
 * storage permission checks or the permission result callback allow them.
 */
package com.ralmevia.videoplayer.VideoStatus.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ralmevia.videoplayer.Model.AppController;
import com.ralmevia.videoplayer.R;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.DonutProgress;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.PrefrenceUtils;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.ShareUtils;
import com.ralmevia.videoplayer.VideoStatus.CommonClass.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the single click listener for the back, download, share-toggle and share-target buttons,
 * dispatching on view id in onClick.
 */
public class VideoStatusPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String KEYURL = "URL";
    private static final String KEYName = "FileName";
    private static final String KEYReward = "isRewarded";
    /**
     * Built once when the class loads. A saved video lives at rootDir + "/" + FileName, the same
     * path that PrepairPlayer, onClick and the download task build.
     */
    private static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "Status King";

    private VideoView ExoPlayer;
    private String Url;
    private String FileName;
    private ImageView imgBack;
    private ImageView imgPlayPause;
    private ImageView imgDownload;
    private Activity activity;
    private LinearLayout viewShare, lvDownload;
    private FloatingActionButton fab, whatsapp, facebook, instagram, more;
    private DonutProgress PointProgress;
    /**
     * Becomes true only after addRewards credits points. It stops onPrepared from starting another
     * countdown and lets onBackPressed finish directly.
     */
    private boolean isAdded = false;
    /**
     * Comes from the intent extra. It selects the saved-file path over the URL and turns on the
     * countdown and the download button.
     */
    private boolean isRewarded = false;

    private Animation fab_open, fab_close;
    /**
     * Tracks whether the share buttons are expanded, and animateFAB flips it on each press of the
     * main button.
     */
    private Boolean isFabOpen = false;
    ProgressBar pbDownload;
    /**
     * The reward countdown is kept in a field so that onDestroy and the double-back exit in
     * addRewards can cancel it.
     */
    CountDownTimer count;
    PrefrenceUtils prefrenceUtils;
    private static final int PERMISSION_REQUEST_CODE = 200;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        activity = VideoStatusPlayerActivity.this;
        // The interstitial is requested only while a network connection is reported.
        if (Utils.isNetworkConnected(activity)) {
            AppController.facebookInterstitialAdShow();
        }
        prefrenceUtils = new PrefrenceUtils(activity);
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with the URL, file name and reward flag.
        Bundle bundle = getIntent().getExtras();
        Url = bundle.getString(KEYURL);
        FileName = bundle.getString(KEYName);
        isRewarded = bundle.getBoolean(KEYReward);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        imgDownload = findViewById(R.id.imgDownload);
        imgDownload.setOnClickListener(this);
        pbDownload = findViewById(R.id.pbDownload);
        PointProgress = findViewById(R.id.PointProgress);
        ExoPlayer = findViewById(R.id.ExoPlayer);
        viewShare = findViewById(R.id.viewShare);
        lvDownload = findViewById(R.id.lvDownload);
        fab = findViewById(R.id.fab);
        facebook = findViewById(R.id.facebook);
        whatsapp = findViewById(R.id.whatsapp);
        instagram = findViewById(R.id.instagram);
        more = findViewById(R.id.more);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

        fab.setOnClickListener(this);
        facebook.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        instagram.setOnClickListener(this);
        more.setOnClickListener(this);
        // PrepairPlayer must run after the lookups above because it changes the visibility of
        // imgDownload and viewShare.
        PrepairPlayer();

        ExoPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Restarting on completion makes the video loop for as long as the screen is open.
                ExoPlayer.restart();
            }
        });

        ExoPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Chosen like the playback source in PrepairPlayer: the saved copy for rewarded videos,
        // otherwise the URL string treated as a path. ShareUtils is built on every click,
        // including back and download.
        File file = null;
        if (isRewarded) {
            file = new File(rootDir + "/" + FileName);
        } else {
            file = new File(Url);
        }
        ShareUtils utils = new ShareUtils(activity, file.toString(),FileName);


        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgDownload:

                // The progress row appears before any permission branch; onPostExecute hides it
                // again after a download.
                lvDownload.setVisibility(View.VISIBLE);
                // checkPermission returns true only when neither storage permission is granted. So
                // this branch downloads at once when at least one is held, and otherwise
                // requestPermissionAndContinue asks for both.
                if (!checkPermission()) {
                    FileName.split(".");
                    new DownloadVideo().execute(Url, rootDir, FileName);
                } else if (checkPermission()) {
                    requestPermissionAndContinue();
                } else {
                    new DownloadVideo().execute(Url, rootDir, FileName);
                }
                break;
            // FAB Events for Share

            case R.id.fab:
                // Expands or collapses the four share buttons.
                animateFAB();
                break;
            case R.id.facebook:
                utils.shareOnFb();
                break;
            case R.id.whatsapp:
                utils.shareOnWhatsapp();
                break;
            case R.id.instagram:
                utils.shareOnInsta();
                break;
            case R.id.more:
                utils.shareVideo();
                break;
        }
    }

    /**
     * Picks the video source. A rewarded video already saved under rootDir plays from the file,
     * with download hidden and share shown. A rewarded video not yet saved streams from the URL
     * with share left as laid out. A non-rewarded video streams from the URL with share shown.
     */
    public void PrepairPlayer() {
        if (isRewarded) {
            File file = new File(rootDir + "/" + FileName);
            if (file.exists()) {
                ExoPlayer.setVideoURI(Uri.fromFile(file));
                imgDownload.setVisibility(View.GONE);
                viewShare.setVisibility(View.VISIBLE);
            } else {
                ExoPlayer.setVideoURI(Uri.parse(Url));
            }
        } else {
            ExoPlayer.setVideoURI(Uri.parse(Url));
            imgDownload.setVisibility(View.GONE);
            viewShare.setVisibility(View.VISIBLE);
        }
        // The prepared callback is registered after the URI is set and starts playback once the
        // player is ready.
        ExoPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (isRewarded) {
                    // Skipping the countdown when isAdded is true keeps a credited video from
                    // being counted again if onPrepared fires a second time.
                    if (!isAdded){
                        PointCount();
                        PointProgress.setVisibility(View.VISIBLE);
                    }
                    // A video already saved keeps the download button that setup hid.
                    if (!new File(rootDir + "/" + FileName).exists()) {
                        imgDownload.setVisibility(View.VISIBLE);
                    }
                }
                ExoPlayer.start();
            }
        });
    }

    public void PointCount() {
        // Runs for 15000 ms with a tick every 1000 ms. Each tick shows whole seconds left, so 9400
        // ms remaining gives 9 for both the ring and the label.
        count = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long l) {
                PointProgress.setDonut_progress((l / 1000) + "");
                PointProgress.setText((l / 1000) + "");
            }

            @Override
            public void onFinish() {
                PointProgress.setDonut_progress(0 + "");
                // The label must read "Done" before addRewards runs, since that text is the only
                // condition under which addRewards credits.
                PointProgress.setText("Done");
                addRewards();
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when playing, so a pause before the video is prepared leaves the player
        // alone.
        if (ExoPlayer.isPlaying()) {
            ExoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, and restarts playback
        // after a pause.
        ExoPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the view is unusable after this. A running countdown is
        // cancelled, so a closed screen credits nothing.
        if (count != null) {
            count.cancel();
        }
        ExoPlayer.release();
    }


    /**
     * Serves two callers. After the countdown, with the label at "Done", it credits 0.20 and hides
     * the ring. Earlier, from onBackPressed, it acts as a double-press gate: the first press shows
     * a wait message, and a second within 2000 ms leaves the screen and cancels the countdown.
     */
    public void addRewards() {
        if (PointProgress.getText().equals("Done")) {
            Toast.makeText(activity, "0.20 INR Credited", Toast.LENGTH_SHORT).show();
            // The stored balance is rounded to two decimals before adding. For example, 1.234
            // becomes "1.23", and adding 0.20 gives 1.43, which is written back under the same
            // key.
            String value = String.format(Locale.US, "%.2f", Float.valueOf(prefrenceUtils.getPoints("POINKEY")));
            float balance = Float.parseFloat(value);
            float earanedPoints = Float.valueOf("0.20");
            prefrenceUtils.setPoints("POINKEY", balance + earanedPoints);
            PointProgress.setVisibility(View.GONE);
            // Once set, back presses finish the screen directly and no new countdown starts.
            isAdded = true;
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                if (count != null) {
                    count.cancel();
                }
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(activity, "Please Wait 15 Seconds", Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so only two presses within that window leave the
            // screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Set by the first early back press and cleared by the delayed runnable in addRewards.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Non-rewarded videos and already credited ones close at once. Otherwise control passes to
     * addRewards, which credits only if the countdown already shows "Done".
     */
    @Override
    public void onBackPressed() {
        if (isRewarded) {
            if (isAdded) {
                finish();
            } else {
                addRewards();
            }
        } else {
            finish();
        }
    }

    /**
     * Swaps the main icon and runs the open or close animation on all four share buttons.
     * Clickability is switched with the animation so collapsed buttons ignore taps.
     */
    public void animateFAB() {


        if (isFabOpen) {

            fab.setImageResource(R.drawable.ic_share);
            facebook.startAnimation(fab_close);
            whatsapp.startAnimation(fab_close);
            instagram.startAnimation(fab_close);
            more.startAnimation(fab_close);
            facebook.setClickable(false);
            whatsapp.setClickable(false);
            instagram.setClickable(false);
            more.setClickable(false);
            isFabOpen = false;

        } else {

            fab.setImageResource(R.drawable.ic_close);
            facebook.startAnimation(fab_open);
            whatsapp.startAnimation(fab_open);
            instagram.startAnimation(fab_open);
            more.startAnimation(fab_open);
            facebook.setClickable(true);
            whatsapp.setClickable(true);
            instagram.setClickable(true);
            more.setClickable(true);
            isFabOpen = true;

        }
    }

    /**
     * Returns true only when both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are not
     * granted; if either one is held, it returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        return result != PackageManager.PERMISSION_GRANTED && result1 != PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionAndContinue() {
        // Asks for both permissions only when neither is held. When the system reports that a
        // rationale should be shown for both, the request waits for the dialog's positive button;
        // otherwise it is made directly.
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Need Permissions");
                alertBuilder.setMessage("Storage permission is required for download video.");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

                    }
                });

                AlertDialog alert = alertBuilder.create();
                alert.show();
                Log.e("", "permission denied, show dialog");
            } else {
                // The outcome arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        } else {
            // Both permissions are already held, so the download starts here under the name that
            // sharing reads.
            new DownloadVideo().execute(Url, rootDir, FileName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's request code is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (permissions.length > 0 && grantResults.length > 0) {
                    boolean flag = true;
                    // A single denied entry clears the flag, so the download starts only when
                    // every requested permission was granted.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        new DownloadVideo().execute(Url, rootDir, FileName);
                    } else {
                        // A denial, or an empty result such as a cancelled request, closes the
                        // screen.
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Simple AsyncTask to download the video in the background and play the video
     * after the download has completed.
     */
    private class DownloadVideo extends AsyncTask<String, String, String> {
        /**
         * Runs on the UI thread before the background work. It pauses playback, hides the download
         * button so it cannot be pressed again, and resets the bar to 0 of 100.
         */
        protected void onPreExecute() {
            ExoPlayer.pause();
            imgDownload.setVisibility(View.GONE);
            pbDownload.setProgress(0);
            pbDownload.setSecondaryProgress(100);
            pbDownload.setMax(100);
            Toast.makeText(getApplicationContext(), "Download started.", Toast.LENGTH_SHORT).show();
        }

        /**
         * Arguments are, in order: source URL, target folder, file name. mkdir creates only the
         * last folder level. Returns null once the file is saved, otherwise the error.
         */
        protected String doInBackground(String... aurl) {
            // Stays null until the output file is about to be opened, so a failure while creating
            // the folder, checking the name or connecting deletes nothing.
            File partFile = null;
            try {
                File rootFile = new File(aurl[1]);
                if (!rootFile.exists()) {
                    rootFile.mkdir();
                }
                File outFile = new File(rootFile, aurl[2]);
                // Both paths are made canonical, and the root gets a trailing separator. A name
                // such as "../x.mp4" then resolves outside the folder and is rejected, and a
                // sibling folder whose name starts with "Status King" does not match.
                String rootPath = rootFile.getCanonicalPath();
                if (!rootPath.endsWith(File.separator)) {
                    rootPath = rootPath + File.separator;
                }
                if (!outFile.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Invalid file name: " + aurl[2]);
                }
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Used only for the percentage; the data itself is read from the second stream
                // opened by url.openStream().
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                partFile = outFile;
                OutputStream output = new FileOutputStream(outFile);
                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                // Copies 1024 bytes at a time until read reports no more data.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                    total += count;
                    try {
                        // Percentage of the reported length: 5,000,000 of 20,000,000 bytes gives
                        // 25. A zero length throws here; the exception is printed and copying
                        // continues.
                        pbDownload.setProgress((int) (total * 100 / lenghtOfFile));
                    } catch (Exception e) {
                        System.out.println("HHH..." + e.toString());
                    }
                }

                // Flushed and closed before returning null, so the file is complete when
                // onPostExecute offers sharing.
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", "" + e);
                // A partly written file would later pass for a saved video.
                if (partFile != null) {
                    partFile.delete();
                }
                return e.toString();
            }
            return null;
        }

        /**
         * Receives null on success or the error text, runs on the UI thread, and always hides the
         * progress row first.
         */
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            lvDownload.setVisibility(View.GONE);
            if (error != null) {
                // The download failed, so the button comes back for another try.
                imgDownload.setVisibility(View.VISIBLE);
                ExoPlayer.start();
                Toast.makeText(getApplicationContext(), "Download failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            // With the file saved under rootDir, the share buttons become available, and for
            // rewarded videos they share that saved copy.
            viewShare.setVisibility(View.VISIBLE);
            ExoPlayer.start();
            Toast.makeText(getApplicationContext(), "Download completed.", Toast.LENGTH_SHORT).show();
        }
    }


}
