/*
 * Declares a callback that receives a ScrollViewExt with its new and old scroll coordinates.
 */
package com.rennenia.altimeter.interfaces;

import com.rennenia.altimeter.views.ScrollViewExt;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt view, int x, int y, int oldX, int oldY);
}
