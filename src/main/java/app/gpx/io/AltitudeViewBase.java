/*
 * Abstract base for a view that shows altitude data and reacts to sensor, location, route and
 * lifecycle events. Subclasses implement every callback, and they share the manager and activity
 * that the constructor stores.
 */
package app.gpx.io;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.rennenia.altimeter.helpers.AltitudesManager;
import geo.AltitudeReading;
import track.LocationEvent;
import model.MapMarker;
import model.MapPoint;
import location.tracking.RouteRecorder;

import com.rennenia.altimeter.services.AltitudeUpdateService;

import java.util.ArrayList;

public abstract class AltitudeViewBase {
	/**
	 * Stored by the constructor for subclasses to use, and never reassigned here.
	 */
	protected AltitudesManager model;
	protected Activity activity;


	/**
	 * Both arguments are stored as given, with no null check, so any subclass that dereferences
	 * them needs non-null values.
	 */
	public AltitudeViewBase(AltitudesManager model, Activity activity) {
		this.model = model;
		this.activity = activity;
	}

	public abstract void onAltitudeChanged(AltitudeReading reading);

	public abstract void onLocationChanged(LocationEvent event);

	public abstract void onSensorChanged(MapPoint event);

	public abstract void setRouteList(ArrayList routeList);

	/**
	 * Receives the recorder, and subclasses report the outcome of handling it through the boolean
	 * result.
	 */
	public abstract boolean handleKey(RouteRecorder fActivity);

	public abstract void refresh();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onSettingsChanged(MapMarker settings);

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onRestoreState(Bundle savedInstanceState);

	public abstract void attachLayout(RelativeLayout relativeLayout);

	public abstract void onBackPressed();

	public abstract void setItems(ArrayList items);

	public abstract void setAutoUpdate(boolean active);

	public abstract void setColor(int intValue);

	public abstract void onDestroy();

	public abstract void setRunning(boolean started);

	public abstract boolean isActive();

	public abstract void reset();

	public abstract void setNightMode(boolean enabled);

	/**
	 * Receives the update service instance from the caller.
	 */
	public abstract void bindService(AltitudeUpdateService updateService);
}
