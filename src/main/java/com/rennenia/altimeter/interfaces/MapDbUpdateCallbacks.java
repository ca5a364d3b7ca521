package com.rennenia.altimeter.interfaces;

import com.dranotia.exalocation.models.MapMarkerDbModel;
import com.dranotia.exalocation.models.MapRouteDbModel;

/**
 * Receives route and marker database models one at a time as they are updated.
 */
public interface MapDbUpdateCallbacks {

	void onRouteUpdate(MapRouteDbModel routeDbModel);
	void onMarkerUpdate(MapMarkerDbModel markerDbModel);

}
