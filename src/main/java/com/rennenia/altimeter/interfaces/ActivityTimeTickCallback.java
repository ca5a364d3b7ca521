/*
 * Declares a single callback that receives an updated activity time value.
 */
package com.rennenia.altimeter.interfaces;

public interface ActivityTimeTickCallback {

    void onTimeUpdated(long time);
}
