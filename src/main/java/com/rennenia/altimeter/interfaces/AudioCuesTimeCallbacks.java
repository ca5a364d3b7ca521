/*
 * Declares a callback that reports, by index, which audio-cue time option was clicked.
 */
package com.rennenia.altimeter.interfaces;

public interface AudioCuesTimeCallbacks {

    void onCuesTimeClicked(int cuesIndex);
}
