/*
 * Declares a no-argument callback signalling that the route has been updated.
 */
package com.rennenia.altimeter.interfaces;

public interface MapCallbacks {

    void onRouteUpdated();
}
