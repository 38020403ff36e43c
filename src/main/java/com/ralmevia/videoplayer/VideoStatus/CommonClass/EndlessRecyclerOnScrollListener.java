package com.ralmevia.videoplayer.VideoStatus.CommonClass;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when the last items of the list come into view, and not again until more
 * items have arrived.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items before the last one count as near the end.
     */
    private static final int VISIBLE_THRESHOLD = 4;

    private LinearLayoutManager layoutManager;
    private int current_page = 1;
    private int countAtLastLoad = 0;
    private boolean loading = false;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        if (loading && itemCount > countAtLastLoad) {
            loading = false;
        }
        if (!loading && itemCount > 0
                && layoutManager.findLastVisibleItemPosition() >= itemCount - 1 - VISIBLE_THRESHOLD) {
            loading = true;
            countAtLastLoad = itemCount;
            current_page++;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
