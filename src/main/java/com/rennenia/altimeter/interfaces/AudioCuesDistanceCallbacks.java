/*
 * Declares a callback that reports, by index, which audio-cue distance option was clicked.
 */
package com.rennenia.altimeter.interfaces;

public interface AudioCuesDistanceCallbacks {

    void onCuesDistanceClicked(int cuesIndex);
}
