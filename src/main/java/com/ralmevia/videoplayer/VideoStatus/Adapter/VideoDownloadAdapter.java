package com.ralmevia.videoplayer.VideoStatus.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ralmevia.videoplayer.R;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;
import com.ralmevia.videoplayer.VideoStatus.Model.ModelVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of videos with a native ad row at every seventh position. Opening a video row
 * starts VideoStatusPlayerActivity with the rewarded flag set to false.
 */
public class VideoDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    public static final int MENU_ITEM_VIEW_TYPE = 0;
    public static final int AD_ITEM_VIEW_TYPE = 1;
    /**
     * The caller's list is stored by reference, so later changes made through it show here once
     * the adapter is notified.
     */
    public VideoDownloadAdapter(Activity activity, ArrayList<ModelVideo> mArrayListModelVideo) {
        this.activity = activity;
        this.mArrayListModelVideo = mArrayListModelVideo;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;


        // getItemViewType only yields these two types, so the final null return is not reached.
        if (viewType == MENU_ITEM_VIEW_TYPE){
            // Inflate the layout according to the view type
            view = inflater.inflate(R.layout.videostatus, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == AD_ITEM_VIEW_TYPE) {
            view = inflater.inflate(R.layout.item_facebook_native_ad, parent, false);
            return new AdHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        if (viewType == MENU_ITEM_VIEW_TYPE) {

            final MyViewHolder videoStatusHolder = (MyViewHolder) holder;
            // The ad rows up to this one take no video, so the video's index is the position less
            // them.
            final int index = position - position / 7 - 1;

            // index is captured when this row was bound, and the listener reads that video again
            // at click time.
            videoStatusHolder.MainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VideoStatusPlayerActivity.class);
                    intent.putExtra("URL", mArrayListModelVideo.get(index).getVideoUrl());
                    intent.putExtra("FileName", mArrayListModelVideo.get(index).getVideoName());
                    intent.putExtra("isRewarded", false);
                    activity.startActivity(intent);
                }
            });


            videoStatusHolder.tvTitle.setText(mArrayListModelVideo.get(index).getVideoName());
            // The video URL itself is handed to Glide as the thumbnail source.
            Glide.with(activity).load(mArrayListModelVideo.get(index).getVideoUrl()).into(videoStatusHolder.imageView);
        } else if (viewType == AD_ITEM_VIEW_TYPE) {

            final AdHolder adHolder = (AdHolder) holder;

            // A new ad is requested every time an ad row is bound, including when a recycled row
            // is bound again. The row's previous ad is destroyed first.
            final NativeAd nativeAd = new NativeAd(activity, "" + activity.getString(R.string.Facebook_Native));
            if (adHolder.nativeAd != null) {
                adHolder.nativeAd.destroy();
            }
            adHolder.nativeAd = nativeAd;
            NativeAdListener nativeAdListener = new NativeAdListener() {


                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("HHH...", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load

                    Log.e("HHH...", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("HHH...", "Native ad is loaded and ready to be displayed!");
                    // The container is shown and the placeholder text hidden before the identity
                    // check, so both change even when the check returns early.
                    adHolder.relativeLayout.setVisibility(View.VISIBLE);

                    adHolder.txtAdvertiseLibrary.setVisibility(View.GONE);
                     // Only the ad this listener was attached to is inflated into the row.
                     if (nativeAd == null || nativeAd != ad) {
                          return;
                    }
                    // Inflate Native Ad into Container

                    inflateAd(nativeAd, adHolder.relativeLayout);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("HHH...", "Native ad clicked!");

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("HHH...", "Native ad impression logged!");
                }

            };
            nativeAd.setAdListener(nativeAdListener);

            // Request an ad
            nativeAd.loadAd();

        }
    }

    /**
     * Fills the given row container with a newly inflated native ad view and registers it for
     * clicks. Any exception is printed and swallowed, and views changed before it stay changed.
     */
    private void inflateAd(NativeAd nativeAd, RelativeLayout container) {
        try {
            // Unregister last ad
            nativeAd.unregisterView();

            // Add the Ad view into the ad container.
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflate the Ad view.
            // This container is never attached to the screen. It only serves as the parent for
            // layout params and as the layout handed to AdOptionsView.
            NativeAdLayout nativeAdLayout = inflater.inflate(R.layout.layout_fb_native_ad_container, null).findViewById(R.id.native_ad_container);


            // attachToRoot is false, so adView only takes its layout params from nativeAdLayout and
            // can still be added to the row.
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_fb_native_ad, nativeAdLayout, false);

            // Clearing first keeps a single ad view in the row when the same holder is loaded
            // again.
            container.removeAllViews();
            container.addView(adView);

            // Add the AdOptionsView
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // The choices container is this row's own, inside adView.
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            // Only the title and button go in this list. The media and icon views are passed to
            // registerViewForInteraction separately.
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            // Register the Title and CTA button to listen for clicks.
            nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // An ad row leads each run of six videos, so every video has a row: 5 videos give 6 rows,
        // 7 give 9 and 0 give 0.
        return mArrayListModelVideo.size() + (mArrayListModelVideo.size() + 5) / 6;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 7, 14 and so on are ad rows, so the first row is always an ad when the list
        // is non-empty.
        if (position % 7 == 0) {
            return AD_ITEM_VIEW_TYPE;
        }else {
            return MENU_ITEM_VIEW_TYPE;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView tvTitle;
        FrameLayout MainLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.statusItem_imageView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            MainLayout = itemView.findViewById(R.id.MainLayout);
        }
    }


    public class AdHolder extends RecyclerView.ViewHolder {
        TextView txtAdvertiseLibrary;
        RelativeLayout relativeLayout;
        NativeAd nativeAd;

        AdHolder(@NonNull View itemView) {
            super(itemView);
            txtAdvertiseLibrary = itemView.findViewById(R.id.txtAdvertiseLibrary);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
