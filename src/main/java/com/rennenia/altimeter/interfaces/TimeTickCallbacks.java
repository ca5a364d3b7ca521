/*
 * Declares a callback that receives the changed activity time as a long.
 */
package com.rennenia.altimeter.interfaces;

public interface TimeTickCallbacks {

    void onActivityTimeChanged(long time);
}
