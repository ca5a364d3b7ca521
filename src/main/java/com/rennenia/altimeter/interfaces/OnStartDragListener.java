package com.rennenia.altimeter.interfaces;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a RecyclerView row ask its host to begin dragging that row.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
