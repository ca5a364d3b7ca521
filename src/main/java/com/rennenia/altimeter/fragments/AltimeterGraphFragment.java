/*
 * Displays three altitude readings (GPS with satellite count, network-based and barometric
 * sensor), each with a status light and a loading spinner, plus coordinates or sunrise and sunset
 * times and a locality line. Other code pushes values in through the public update and switch
 * methods. Most of these first check isAdded() and wrap their view work in try/catch, so a call
 * made while views are missing is dropped quietly. The views are looked up from the hosting
 * activity in initWidgets, which runs from onActivityCreated, so no update can show anything
 * before that. updateStatuses reads SensorRegistry and AltitudesManager state to set the lights
 * and spinners, and it runs once during setup and again two seconds later.
 */
package com.rennenia.altimeter.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.UnitsFormatter;
import app.altitude.map.DashboardFragment2;
import app.gpx.io.AppPreferences;
import app.gpx.io.LocationPermissions;
import location.SensorRegistry;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AltimeterGraphFragment extends Fragment implements OnClickListener {

	/**
	 * Used only by the arrow button in onClick, so setMainAltimeterFragment must be called before
	 * that button can be pressed.
	 */
	private DashboardFragment2 mainAltimeterFragment;

	// altitude graph fragment
	private LinearLayout altitudeGpsInfoBtn;
	private LinearLayout altitudeNetworkInfoBtn;
	private LinearLayout altitudeSensorInfoBtn;

	private TextView latitudeTv;
	private TextView longitudeTv;
	/**
	 * coordinatesLayout and sunriseSunsetLayout are shown one at a time by showCoordinatesLayout
	 * and showSunriseSunsetLayout.
	 */
	private LinearLayout coordinatesLayout;
	private ImageView sunriseImgView;

	private TextView sunriseTv;
	private TextView sunriseValueTv;
	private ImageView sunsetImgView;
	private TextView sunsetTv;
	private TextView sunsetValueTv;
	private LinearLayout sunriseSunsetLayout;
	private TextView localityTv;

	private TextView altitudeGpsTv;
	private TextView altitudeNetworkTv;
	private TextView altitudeDeviceTv;

	private ProgressBar gpsLoadingBar;
	private ProgressBar networkLoadingBar;
	private ProgressBar sensorLoadingBar;

	private ImageView gpsIcoImg;
	private ImageView networkIcoImg;
	private ImageView deviceIcoImg;

	/**
	 * Each light's background is set to status_on, status_off or status_not_accurate by the value,
	 * switch and updateStatuses methods.
	 */
	private ImageView gpsStatusImg;
	private ImageView networkStatusImg;
	private ImageView sensorStatusImg;

	/**
	 * Starts at 0, so the first updateCoordinates(double, double) call always passes the 20-second
	 * check.
	 */
	private long lastCoordinatesUpdateTime = 0;

	/**
	 * Set only by the String overload of updateCoordinates and read back by the getters below;
	 * clearCoordinates does not reset them.
	 */
	private String latitudeText;
	private String longitudeText;

	private Button arrowRightBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return (ViewGroup) inflater.inflate(R.layout.fragment_graph, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An exception part way through initWidgets is only printed, so every field assigned after
		// the failing step stays null and later calls fail inside their own catch blocks.
		try {
			initWidgets();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The three info rows open the activity's info dialog with a source key, which assumes the
		// host is a TabsActivity; the arrow moves the parent fragment to page 1.
		switch (v.getId()) {
			case R.id.altitude_gps_info_btn:
				((TabsActivity) getActivity()).showInfoDialog("gps");
				break;
			case R.id.altitude_network_info_btn:
				((TabsActivity) getActivity()).showInfoDialog("network");
				break;
			case R.id.altitude_sensor_info_btn:
				((TabsActivity) getActivity()).showInfoDialog("sensor");
				break;
			case R.id.arrow_right_btn:
				mainAltimeterFragment.setCurrentPage(1);
				break;
		}
	}

	/**
	 * Must be called before the arrow button is pressed; otherwise onClick dereferences a null
	 * field.
	 */
	public void setMainAltimeterFragment(DashboardFragment2 mainAltimeterFragment) {
		this.mainAltimeterFragment = mainAltimeterFragment;
	}

	/**
	 * Re-renders the latest displayed values from AltitudesManager through the same update methods
	 * so a new "units" preference takes effect. Only sources that are currently usable are
	 * refreshed: any location provider enabled, Wi-Fi or mobile connected, and a barometer
	 * present.
	 */
	public void updateUnits() {
		try {
			if (isAdded() && getActivity() != null) {
				SensorRegistry servicesManager = SensorRegistry.getInstance();
				AltitudesManager altitudesManager = AltitudesManager.getInstance();

				if (servicesManager.getLocationState().isAnyEnabled()) {
					updateGpsAltitudeValue(altitudesManager.getDisplayedGpsAltitude(), altitudesManager.getDisplayedSatellitesInUse());
				}

				if ((servicesManager.getNetworkState().getWifi().isConnected() || servicesManager.getNetworkState().getMobile().isConnected())) {
					updateLocationBasedValue(altitudesManager.getDisplayedNetworkAltitude());
				}

				if (servicesManager.hasBarometer()) {
					updateSensorValue(altitudesManager.getDisplayedSensorAltitude());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Formats with US grouping but a space as separator, so 12345 becomes "12 345" and -120 stays
	 * "-120". Callers cast to int first, which truncates toward zero: 1234.9 becomes "1 234".
	 */
	private String formatNumber(long number) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

		symbols.setGroupingSeparator(' ');
		formatter.setDecimalFormatSymbols(symbols);

		return formatter.format(number);
	}

	/**
	 * Either shows a spinner, leaves or sets a not-available text, or formats the altitude with an
	 * optional satellite count.
	 */
	public void updateGpsAltitudeValue(double value, int satellitesInUse) {
		if (isAdded() && getActivity() != null) {
			SharedPreferences preferences;
			try {
				preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				// -9999, -9998 and -9997 are the no-value markers used by AltitudesManager
				if (value == -9999 || value == -9998 || value == -9997) {
					SensorRegistry servicesManager = SensorRegistry.getInstance();
					// A spinner is shown only while GPS is on in the system, enabled in app
					// preferences and fine location is granted, meaning a fix is still expected.
					if (servicesManager.getLocationState().getGps().isEnabled() && AppPreferences.isGpsEnabled(getContext()) && LocationPermissions.hasFineLocationPermission(getContext())) {
						altitudeGpsTv.setVisibility(View.GONE);
						gpsLoadingBar.setVisibility(View.VISIBLE);
					} else {
						// Only -9999 writes the not-available text; -9998 and -9997 leave whatever
						// text was shown before.
						if (value == -9999) {
							altitudeGpsTv.setText(getString(R.string.not_available));
						}
					}
				} else {
					altitudeGpsTv.setVisibility(View.VISIBLE);
					gpsLoadingBar.setVisibility(View.GONE);
					// "units" 0 shows the value as given; any other value goes through
					// UnitsFormatter.getConvertedAltitude first.
					if (preferences.getInt("units", 0) == 0) {
						if (satellitesInUse != 0) {
							// For example, 1234.7 with 7 satellites is shown as "1 234 (7)"; with
							// 0 satellites the count is left off.
							String result = formatNumber((int) value) + " (" + satellitesInUse + ")";
							SpannableString resultSpannable;
							resultSpannable = new SpannableString(result);
							altitudeGpsTv.setText(resultSpannable);
						} else {
							String result = "" + formatNumber((int) value);

							SpannableString resultSpannable = new SpannableString(result);
							altitudeGpsTv.setText(resultSpannable);
						}
					} else {
						if (satellitesInUse != 0) {
							String result = formatNumber((int) new UnitsFormatter(getContext()).getConvertedAltitude(value)) + " (" + satellitesInUse + ")";
							SpannableString resultSpannable = new SpannableString(result);
							altitudeGpsTv.setText(resultSpannable);
						} else {
							String result = "" + formatNumber((int) new UnitsFormatter(getContext()).getConvertedAltitude(value));
							SpannableString resultSpannable = new SpannableString(result);
							altitudeGpsTv.setText(resultSpannable);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like the GPS method, but it also drives the network status light, turning it on for a real
	 * value and off when no network is usable.
	 */
	public void updateLocationBasedValue(double value) {
		if (isAdded() && getActivity() != null) {
			SharedPreferences preferences;
			try {
				preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				// !(value > -9000) also catches NaN and anything at or below -9000, so -9500 and
				// NaN both take the no-value branch while -8999 is formatted.
				if (value == -9999 || value == -9998 || !(value > -9000) || value == -9997) {
					SensorRegistry servicesManager = SensorRegistry.getInstance();

					// -9997 always shows the spinner; the other no-value cases show it only while
					// Wi-Fi or mobile is connected and fine location is granted.
					if (value == -9997) {
						altitudeNetworkTv.setVisibility(View.GONE);
						networkLoadingBar.setVisibility(View.VISIBLE);
					} else if ((servicesManager.getNetworkState().getWifi().isConnected() || servicesManager.getNetworkState().getMobile().isConnected()) && LocationPermissions.hasFineLocationPermission(getContext())) {
						altitudeNetworkTv.setVisibility(View.GONE);
						networkLoadingBar.setVisibility(View.VISIBLE);
					} else {
						if (value == -9998) {
							SpannableString notAvailable = new SpannableString(getString(R.string.no_signal));
							// The no-signal text is drawn at half size over its full length.
							notAvailable.setSpan(new RelativeSizeSpan(0.5f), 0, getString(R.string.no_signal).length(), 0);
							altitudeNetworkTv.setText(notAvailable);
						} else {
							altitudeNetworkTv.setText(getString(R.string.not_available));
						}
						// without a usable network the light goes off, as updateStatuses turns it
						if (networkStatusImg != null) {
							networkStatusImg.setBackgroundResource(R.drawable.status_off);
						}
					}

				} else {
					altitudeNetworkTv.setVisibility(View.VISIBLE);
					networkLoadingBar.setVisibility(View.GONE);

					// Same units rule as the GPS value, with no satellite suffix.
					if (preferences.getInt("units", 0) == 0) {
						String result = "" + formatNumber((int) value);

						SpannableString resultSpannable = new SpannableString(result);
						altitudeNetworkTv.setText(resultSpannable);
					} else {
						String result = "" + formatNumber((int) new UnitsFormatter(getContext()).getConvertedAltitude(value));
						SpannableString resultSpannable = new SpannableString(result);
						altitudeNetworkTv.setText(resultSpannable);
					}

					if (networkStatusImg != null) {
						networkStatusImg.setBackgroundResource(R.drawable.status_on);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns whatever the network text view shows, including not-available or no-signal text; it
	 * reads the view without a null check, so it needs initWidgets to have run.
	 */
	public String getLocationBasedValueText() {
		return altitudeNetworkTv.getText().toString();
	}

	public String getLatitudeText() {
		return latitudeText;
	}

	public String getLongitudeText() {
		return longitudeText;
	}

	/**
	 * Checks only isAdded(), not getActivity(), unlike the other two value methods.
	 */
	public void updateSensorValue(double value) {
		try {
			if (isAdded()) {
				SharedPreferences preferences;
				try {
					preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				// Only -9999 and -9997 count as missing here; other values are formatted, and the
				// spinner is then hidden.
				if (value != -9999 && value != -9997) {
					if (preferences.getInt("units", 0) == 0) {
						String result = "" + formatNumber((int) value);
						SpannableString resultSpannable = new SpannableString(result);
						altitudeDeviceTv.setText(resultSpannable);
					} else {
						String result = "" + formatNumber((int) new UnitsFormatter(getContext()).getConvertedAltitude(value));
						SpannableString resultSpannable = new SpannableString(result);
						altitudeDeviceTv.setText(resultSpannable);
					}
					hideSensorLoader();

					// The light is not_accurate when AltitudesManager reports sensor internet as
					// disabled, otherwise on; it is null-checked because initWidgets calls this
					// method before the light is found.
					if (sensorStatusImg != null) {
						if (!AltitudesManager.getInstance().isSensorInternetEnabled()) {
							sensorStatusImg.setBackgroundResource(R.drawable.status_not_accurate);
						} else {
							sensorStatusImg.setBackgroundResource(R.drawable.status_on);
						}
					}
				} else {
					// A missing value changes the text but leaves the spinner and the light as
					// they were.
					altitudeDeviceTv.setText(getString(R.string.not_available));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows degree-formatted coordinates and, for premium users, today's sunrise and sunset in the
	 * device time zone. Every exception is swallowed without printing.
	 */
	public void updateCoordinates(double latitude, double longitude) {
		if (isAdded()) {
			try {
				long curentTime = System.currentTimeMillis();
				// Throttles updates to one per 20 000 ms: calls at t and t+15 s apply only the
				// first, and a call at t+25 s applies again.
				if ((curentTime - lastCoordinatesUpdateTime) > 20000) {
					String[] formattedCoordinates = UnitsFormatter.getFormattedLocationInDegree(latitude, longitude);
					latitudeTv.setText(formattedCoordinates[0]);
					longitudeTv.setText(formattedCoordinates[1]);

					// Sun times are computed only with the premium version; without it the sun
					// text views keep their current text.
					if (AppPreferences.hasPremiumVersion(getContext())) {
						Location location = new Location(latitude, longitude);
						SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, TimeZone.getDefault());

						String officialSunrise = calculator.getOfficialSunriseForDate(Calendar.getInstance());
						String officialSunset = calculator.getOfficialSunsetForDate(Calendar.getInstance());

						sunriseValueTv.setText(officialSunrise);
						sunsetValueTv.setText(officialSunset);
					}

					// The timestamp is stored only after a successful update, so a call that
					// throws is retried on the next call.
					lastCoordinatesUpdateTime = curentTime;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Takes preformatted strings, appends the direction letters, and stores the results in
	 * latitudeText and longitudeText. Unlike the other overload, it has no time throttle and no
	 * premium check.
	 */
	public void updateCoordinates(String latDirection, String lonDirection, String latitude, String longitude, double latitudeDouble, double longitudeDouble) {
		if (isAdded()) {
			try {
				// "-" is kept as is without a direction, while "48.2" with "N" becomes "48.2N".
				if (!latitude.equalsIgnoreCase("-")) {
					latitudeText = latitude + latDirection;
				} else {
					latitudeText = "-";
				}

				if (!longitude.equalsIgnoreCase("-")) {
					longitudeText = longitude + lonDirection;
				} else {
					longitudeText = "-";
				}

				latitudeTv.setText(latitudeText);
				longitudeTv.setText(longitudeText);

				// Sun times are skipped whenever either coordinate is exactly 0, so a point on the
				// equator or the prime meridian leaves them unchanged.
				if (latitudeDouble != 0 && longitudeDouble != 0) {
					Location location = new Location(latitudeDouble, longitudeDouble);
					SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, TimeZone.getDefault());

					String officialSunrise = calculator.getOfficialSunriseForDate(Calendar.getInstance());
					String officialSunset = calculator.getOfficialSunsetForDate(Calendar.getInstance());

					sunriseValueTv.setText(officialSunrise);
					sunsetValueTv.setText(officialSunset);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * BLACK and BLACK_OLD both get light text and the light icons, while LIGHT gets dark text and
	 * the _dark icon variants; any other mode changes nothing in this first block.
	 */
	public void switchTheme(AppPreferences.ThemeMode theme) {
		if (isAdded() && getActivity() != null) {
			try {
				if (theme == AppPreferences.ThemeMode.BLACK) {
					altitudeGpsTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					altitudeNetworkTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					altitudeDeviceTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunriseTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunriseValueTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunsetTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunsetValueTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					latitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					longitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					localityTv.setTextColor(getResources().getColor(R.color.LightTextColor));

					gpsIcoImg.setBackgroundResource(R.drawable.ic_gps);
					networkIcoImg.setBackgroundResource(R.drawable.ic_network);
					deviceIcoImg.setBackgroundResource(R.drawable.ic_phone);

					// MULTIPLY with white keeps the drawable's colours, while with black it turns
					// the sun icons black.
					sunriseImgView.getDrawable().setColorFilter(Color.WHITE, Mode.MULTIPLY);
					sunsetImgView.getDrawable().setColorFilter(Color.WHITE, Mode.MULTIPLY);
				} else if (theme == AppPreferences.ThemeMode.LIGHT) {
					altitudeGpsTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					altitudeNetworkTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					altitudeDeviceTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					sunriseTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					sunriseValueTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					sunsetTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					sunsetValueTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					latitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					longitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
					localityTv.setTextColor(getResources().getColor(R.color.DarkTextColor));

					gpsIcoImg.setBackgroundResource(R.drawable.ic_gps_dark);
					networkIcoImg.setBackgroundResource(R.drawable.ic_network_dark);
					deviceIcoImg.setBackgroundResource(R.drawable.ic_phone_dark);

					sunriseImgView.getDrawable().setColorFilter(Color.BLACK, Mode.MULTIPLY);
					sunsetImgView.getDrawable().setColorFilter(Color.BLACK, Mode.MULTIPLY);
				} else if (theme == AppPreferences.ThemeMode.BLACK_OLD) {
					altitudeGpsTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					altitudeNetworkTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					altitudeDeviceTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunriseTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunriseValueTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunsetTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					sunsetValueTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					latitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					longitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
					localityTv.setTextColor(getResources().getColor(R.color.LightTextColor));

					gpsIcoImg.setBackgroundResource(R.drawable.ic_gps);
					networkIcoImg.setBackgroundResource(R.drawable.ic_network);
					deviceIcoImg.setBackgroundResource(R.drawable.ic_phone);

					sunriseImgView.getDrawable().setColorFilter(Color.WHITE, Mode.MULTIPLY);
					sunsetImgView.getDrawable().setColorFilter(Color.WHITE, Mode.MULTIPLY);
				}

				// The spinner tint follows the theme stored in preferences, not the theme
				// argument, so the two can differ if this is called with a mode that has not been
				// saved.
				if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK_OLD) {
					gpsLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ChartColorStrokeOld), Mode.MULTIPLY);
					networkLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ChartColorStrokeOld), Mode.MULTIPLY);
					sensorLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ChartColorStrokeOld), Mode.MULTIPLY);
				} else {
					gpsLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ColorAccent), Mode.MULTIPLY);
					networkLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ColorAccent), Mode.MULTIPLY);
					sensorLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ColorAccent), Mode.MULTIPLY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null address is ignored, so the last locality stays on screen.
	 */
	public void updateAddress(String address) {
		if (isAdded() && getActivity() != null) {
			if (address == null) {
				return;
			}
			try {
				localityTv.setText(address);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an empty string until initWidgets has found the locality view.
	 */
	public String getLocation() {
		if (localityTv != null) return localityTv.getText().toString();
		else return "";
	}

	/**
	 * Each show/hide pair swaps one altitude text view with its spinner, and exceptions are
	 * swallowed without printing.
	 */
	public void showGpsLoader() {
		if (isAdded() && getActivity() != null) {
			try {
				altitudeGpsTv.setVisibility(View.GONE);
				gpsLoadingBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
		}
	}

	public void hideGpsLoader() {
		if (isAdded() && getActivity() != null) {
			try {
				altitudeGpsTv.setVisibility(View.VISIBLE);
				gpsLoadingBar.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}
	}

	public void showNetworkLoader() {
		if (isAdded() && getActivity() != null) {
			try {
				altitudeNetworkTv.setVisibility(View.GONE);
				networkLoadingBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
		}
	}

	public void hideNetworkLoader() {
		if (isAdded() && getActivity() != null) {
			try {
				altitudeNetworkTv.setVisibility(View.VISIBLE);
				networkLoadingBar.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}
	}

	public void showSensorLoader() {
		if (isAdded() && getActivity() != null) {
			try {
				altitudeDeviceTv.setVisibility(View.GONE);
				sensorLoadingBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
		}
	}

	public void hideSensorLoader() {
		if (isAdded() && getActivity() != null) {
			try {
				altitudeDeviceTv.setVisibility(View.VISIBLE);
				sensorLoadingBar.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Turning a source off also hides its spinner so the text view is visible again; turning it on
	 * leaves spinner visibility to the value and status methods.
	 */
	public void switchGpsActive(boolean active) {
		if (isAdded() && getActivity() != null) {
			try {
				if (active) {
					gpsStatusImg.setBackgroundResource(R.drawable.status_on);
				} else {
					gpsStatusImg.setBackgroundResource(R.drawable.status_off);
				}

				if (!active) {
					hideGpsLoader();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void switchNetworkActive(boolean active) {
		if (isAdded() && getActivity() != null) {
			try {
				// The network light goes on only when the source is active and fine location is
				// granted.
				if (active && LocationPermissions.hasFineLocationPermission(getContext())) {
					networkStatusImg.setBackgroundResource(R.drawable.status_on);
				} else {
					networkStatusImg.setBackgroundResource(R.drawable.status_off);
				}

				if (!active) {
					hideNetworkLoader();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void switchSensorActive(boolean active) {
		if (isAdded() && getActivity() != null) {
			try {
				if (active) {
					// An active sensor shows not_accurate rather than on while AltitudesManager
					// reports sensor internet as disabled.
					if (!AltitudesManager.getInstance().isSensorInternetEnabled()) {
						sensorStatusImg.setBackgroundResource(R.drawable.status_not_accurate);
					} else {
						sensorStatusImg.setBackgroundResource(R.drawable.status_on);
					}
				} else {
					sensorStatusImg.setBackgroundResource(R.drawable.status_off);
				}
				if (!active) {
					hideSensorLoader();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has no isAdded() check; if it runs before initWidgets, the resulting exception is caught and
	 * printed.
	 */
	public void clearCoordinates() {
		try {
			latitudeTv.setText("-");
			longitudeTv.setText("-");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets all three lights from current system and app state. A spinner is shown only where the
	 * altitude text still reads "-", so a source that already shows a value keeps it, and sources
	 * that are off or lack permission get their spinner hidden.
	 */
	public void updateStatuses() {
		if (isAdded() && getActivity() != null) {
			try {
				SensorRegistry servicesManager = SensorRegistry.getInstance();
				if (servicesManager.getLocationState().getGps().isEnabled() && AppPreferences.isGpsEnabled(getContext())) {
					if (LocationPermissions.hasFineLocationPermission(getContext())) {
						gpsStatusImg.setBackgroundResource(R.drawable.status_on);
						if (altitudeGpsTv.getText().toString().equalsIgnoreCase("-")) {
							showGpsLoader();
						}
					} else {
						gpsStatusImg.setBackgroundResource(R.drawable.status_off);
						hideGpsLoader();
					}
				} else {
					gpsStatusImg.setBackgroundResource(R.drawable.status_off);
					hideGpsLoader();
				}

				if ((servicesManager.getNetworkState().getWifi().isConnected() || servicesManager.getNetworkState().getMobile().isConnected())) {
					if (LocationPermissions.hasFineLocationPermission(getContext())) {
						networkStatusImg.setBackgroundResource(R.drawable.status_on);
						if (altitudeNetworkTv.getText().toString().equalsIgnoreCase("-")) {
							showNetworkLoader();
						}
					} else {
						networkStatusImg.setBackgroundResource(R.drawable.status_off);
						hideNetworkLoader();
					}
				} else {
					networkStatusImg.setBackgroundResource(R.drawable.status_off);
					hideNetworkLoader();
				}

				// With a barometer present, the light is never off here; it is on or not_accurate
				// depending on isSensorInternetEnabled.
				if (servicesManager.hasBarometer()) {
					if (!AltitudesManager.getInstance().isSensorInternetEnabled()) {
						sensorStatusImg.setBackgroundResource(R.drawable.status_not_accurate);
						if (altitudeDeviceTv.getText().toString().equalsIgnoreCase("-")) {
							showSensorLoader();
						}
					} else {
						sensorStatusImg.setBackgroundResource(R.drawable.status_on);
						if (altitudeDeviceTv.getText().toString().equalsIgnoreCase("-")) {
							showSensorLoader();
						}
					}
				} else {
					sensorStatusImg.setBackgroundResource(R.drawable.status_off);
					hideSensorLoader();
				}
				// Also refreshes the locality from AltimeterData; a null address leaves it
				// unchanged.
				updateAddress(AltimeterData.getInstance().getDisplayedAddress());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The two layout methods swap visibility, so exactly one of the two blocks is visible after
	 * either call.
	 */
	public void showCoordinatesLayout() {
		try {
			coordinatesLayout.setVisibility(View.VISIBLE);
			sunriseSunsetLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSunriseSunsetLayout() {
		try {
			coordinatesLayout.setVisibility(View.GONE);
			sunriseSunsetLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: the text views and spinners must be found before the initial values are
	 * pushed, and the status images before updateStatuses runs.
	 */
	private void initWidgets() {
		AltitudesManager altitudesManager = AltitudesManager.getInstance();
		altitudeGpsInfoBtn = (LinearLayout) getActivity().findViewById(R.id.altitude_gps_info_btn);
		altitudeGpsInfoBtn.setOnClickListener(this);
		altitudeNetworkInfoBtn = (LinearLayout) getActivity().findViewById(R.id.altitude_network_info_btn);
		altitudeNetworkInfoBtn.setOnClickListener(this);
		altitudeSensorInfoBtn = (LinearLayout) getActivity().findViewById(R.id.altitude_sensor_info_btn);
		altitudeSensorInfoBtn.setOnClickListener(this);

		gpsLoadingBar = (ProgressBar) getActivity().findViewById(R.id.gps_loading_bar);
		networkLoadingBar = (ProgressBar) getActivity().findViewById(R.id.network_loading_bar);
		sensorLoadingBar = (ProgressBar) getActivity().findViewById(R.id.sensor_loading_bar);
		if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK_OLD) {
			gpsLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ChartColorStrokeOld), Mode.MULTIPLY);
			networkLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ChartColorStrokeOld), Mode.MULTIPLY);
			sensorLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ChartColorStrokeOld), Mode.MULTIPLY);
		} else {
			gpsLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ColorAccent), Mode.MULTIPLY);
			networkLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ColorAccent), Mode.MULTIPLY);
			sensorLoadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.ColorAccent), Mode.MULTIPLY);
		}
		// These lines tint the same three drawables again with gradient_bottom; switchTheme near
		// the end of this method applies the theme-based tint again, replacing this one.
		gpsLoadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gradient_bottom), Mode.MULTIPLY);
		networkLoadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gradient_bottom), Mode.MULTIPLY);
		sensorLoadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gradient_bottom), Mode.MULTIPLY);

		altitudeGpsTv = (TextView) getActivity().findViewById(R.id.altitude_gps_tv);
		altitudeNetworkTv = (TextView) getActivity().findViewById(R.id.altitude_network_tv);
		altitudeDeviceTv = (TextView) getActivity().findViewById(R.id.altitude_device_tv);

		localityTv = (TextView) getActivity().findViewById(R.id.locality_tv);

		// The status images are still null at this point, which is why the network and sensor
		// value methods null-check their lights.
		updateGpsAltitudeValue(altitudesManager.getDisplayedGpsAltitude(), altitudesManager.getDisplayedSatellitesInUse());
		updateLocationBasedValue(altitudesManager.getDisplayedNetworkAltitude());
		updateSensorValue(altitudesManager.getDisplayedSensorAltitude());

		gpsIcoImg = (ImageView) getActivity().findViewById(R.id.gps_ico_img);
		networkIcoImg = (ImageView) getActivity().findViewById(R.id.network_ico_img);
		deviceIcoImg = (ImageView) getActivity().findViewById(R.id.device_ico_img);

		gpsStatusImg = (ImageView) getActivity().findViewById(R.id.gps_status_img);
		networkStatusImg = (ImageView) getActivity().findViewById(R.id.network_status_img);
		sensorStatusImg = (ImageView) getActivity().findViewById(R.id.sensor_status_img);

		// Runs once now and once more two seconds later on the UI thread, picking up provider and
		// network state that may still be changing during startup.
		updateStatuses();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupted sleep is ignored, and the update still runs early.
					Thread.sleep(2000);
				} catch (Exception e) {

				}
				try {
					// If the fragment is detached by then, getActivity() can be null and the
					// exception is swallowed, so the second update is skipped.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateStatuses();

						}
					});
				} catch (Exception e) {

				}
			}
		}).start();

		coordinatesLayout = (LinearLayout) getActivity().findViewById(R.id.coordinates_layout);
		sunriseSunsetLayout = (LinearLayout) getActivity().findViewById(R.id.sunrise_sunset_layout);
		latitudeTv = (TextView) getActivity().findViewById(R.id.latitude_tv);
		longitudeTv = (TextView) getActivity().findViewById(R.id.longitude_tv);

		sunriseImgView = (ImageView) getActivity().findViewById(R.id.sunrise_img_view);
		sunriseTv = (TextView) getActivity().findViewById(R.id.sunrise_tv);
		sunriseValueTv = (TextView) getActivity().findViewById(R.id.sunrise_value_tv);
		sunsetImgView = (ImageView) getActivity().findViewById(R.id.sunset_img_view);
		sunsetTv = (TextView) getActivity().findViewById(R.id.sunset_tv);
		sunsetValueTv = (TextView) getActivity().findViewById(R.id.sunset_value_tv);

		// Shows the last known coordinates right away; this goes through the throttled overload,
		// which always passes on its first call.
		if (AltimeterData.getInstance().getDisplayedCoordinates() != null) {
			updateCoordinates(AltimeterData.getInstance().getDisplayedCoordinates()[0], AltimeterData.getInstance().getDisplayedCoordinates()[1]);
		}

		// Called after every themed view has been found, because it sets colours on all of them
		// and a null would abort the whole theme change.
		switchTheme(AppPreferences.getTheme(getActivity()));

		arrowRightBtn = (Button) getActivity().findViewById(R.id.arrow_right_btn);
		arrowRightBtn.setOnClickListener(this);

		// Only premium users get a choice: "coordinates" 0 shows the coordinates block, and any
		// other value shows sunrise and sunset. Otherwise both blocks keep their visibility from
		// the layout.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (AppPreferences.hasPremiumVersion(getActivity())) {
			if (preferences.getInt("coordinates", 0) == 0) {
				showCoordinatesLayout();
			} else {
				showSunriseSunsetLayout();
			}
		}
	}

}
