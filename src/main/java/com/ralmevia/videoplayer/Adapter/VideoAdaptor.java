package com.ralmevia.videoplayer.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralmevia.videoplayer.Model.AllPojo;
import com.ralmevia.videoplayer.R;
import com.ralmevia.videoplayer.VideoStatus.Activity.VideoStatusPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of status videos, each showing its thumbnail; a tap plays the local file, not rewarded.
 */
public class VideoAdaptor extends RecyclerView.Adapter<VideoAdaptor.ViewHolder> {

    private Context context;
    private ArrayList<AllPojo> videoslist;

    public VideoAdaptor(Context context, ArrayList<AllPojo> videoslist, RecyclerView recyclerView, boolean isDeleteVisible) {
        this.context = context;
        this.videoslist = videoslist;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = videoslist.get(position).getStatus_name();
        Glide.with(context).load(path).into(holder.imageView);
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

    @Override
    public int getItemCount() {
        return videoslist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
