/*
 * Declares a callback that receives a MapMarker for an elevation chart position to show.
 */
package com.rennenia.altimeter.interfaces;

import model.MapMarker;

public interface ElevationChartCallbacks {

    void onElevationPositionShow(MapMarker mapElevationChartModel);
}
