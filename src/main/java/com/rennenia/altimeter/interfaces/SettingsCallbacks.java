/*
 * Declares callbacks for unit conversion and chart fragment count, and extends Serializable so
 * that implementations can be serialized.
 */
package com.rennenia.altimeter.interfaces;

import java.io.Serializable;

public interface SettingsCallbacks extends Serializable {

    void onConvertToMetricUnits();

    void onConvertToImperialUnits();

    void onSetChartNumberOfFragments();
}
