package com.rennenia.altimeter.interfaces;

import track.LocationEvent;
import track.TrackPoint;

/**
 * Receives route and marker database models one at a time as they are updated, and the route's
 * distance as it grows.
 */
public interface MapDbUpdateCallbacks {

	void onRouteUpdate(TrackPoint routeDbModel);
	void onMarkerUpdate(LocationEvent markerDbModel);
	void onRouteDistanceChanged(float distance);

}
