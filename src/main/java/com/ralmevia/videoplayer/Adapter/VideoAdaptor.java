package com.ralmevia.videoplayer.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmevia.videoplayer.Model.AllPojo;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of status videos, each showing its thumbnail; a tap plays the local file, not rewarded.
 */
public class VideoAdaptor extends ImageAdapter {

    public VideoAdaptor(Context context, ArrayList<AllPojo> videoslist, RecyclerView recyclerView, boolean isDeleteVisible) {
        super(context, videoslist, recyclerView, isDeleteVisible);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final String path = statusList.get(position).getStatus_name();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context may be the application's, which starts activities only in a new task.
                Intent intent = new Intent(context, VideoStatusPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", path);
                intent.putExtra("FileName", new File(path).getName());
                intent.putExtra("isRewarded", false);
                context.startActivity(intent);
            }
        });
    }
}
