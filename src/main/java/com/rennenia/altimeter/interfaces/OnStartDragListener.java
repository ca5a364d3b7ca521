/*
 * Declares a callback asking the implementer to start dragging a given RecyclerView view holder.
 */
package com.rennenia.altimeter.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
