/*
 * Binds a list of status file paths to a grid: each row inflates item_status, and Glide loads the
 * row's path into its image view, drawing an image or a frame of a video. Subclasses reach the
 * list and the context through the protected fields to add tap handling.
 */
package com.ralmevia.videoplayer.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralmevia.videoplayer.Model.AllPojo;
import com.ralmevia.videoplayer.R;

import java.util.ArrayList;

/**
 * Grid of status files, each shown by Glide from its path: an image, or a video's first frame.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    protected Context context;
    /**
     * Held by reference: changes to the caller's list show after a notify call, because
     * getItemCount reads its size each time.
     */
    protected ArrayList<AllPojo> statusList;

    public ImageAdapter(Context context, ArrayList<AllPojo> statusList, RecyclerView recyclerView, boolean isDeleteVisible) {
        this.context = context;
        this.statusList = statusList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide cancels the load last started on a recycled image view, so a reused row does not
        // show an earlier file.
        Glide.with(context).load(statusList.get(position).getStatus_name()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
