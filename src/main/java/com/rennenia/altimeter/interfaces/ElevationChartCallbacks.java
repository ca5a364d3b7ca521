package com.rennenia.altimeter.interfaces;

import com.dranotia.exalocation.models.MapElevationChartModel;

/**
 * Asks the implementer to show the position for one elevation chart point.
 */
public interface ElevationChartCallbacks {

    void onElevationPositionShow(MapElevationChartModel mapElevationChartModel);
}
