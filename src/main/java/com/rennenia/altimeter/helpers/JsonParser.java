/*
 * Turns an elevation service's JSON reply into an ElevationAPIResponseModel through one shared
 * instance, which keeps the Context given on first use. The reply must hold a results array whose
 * entries each have an elevation and a location with lat and lng.
 */
package com.rennenia.altimeter.helpers;

import android.content.Context;

import com.rennenia.altimeter.models.ElevationAPIResponseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private static JsonParser jsonParser;
    private Context context;
    private final String RESULTS = "results";
    private final String ELEVATION = "elevation";
    private final String LOCATION = "location";
    private final String LAT = "lat";
    private final String LNG = "lng";

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public static JsonParser getInstance(Context context) {
        if (jsonParser == null) {
            jsonParser = new JsonParser(context);
        }
        return jsonParser;
    }

    private JsonParser(Context context) {
        this.context = context;
    }

    /**
     * When results has several entries each one overwrites the previous, so the last entry is
     * returned, and an empty array gives null. A missing key or a non-numeric value makes org.json
     * throw JSONException.
     */
    public ElevationAPIResponseModel parseElevationAPIResponse(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        JSONArray results = object.getJSONArray(RESULTS);
        double elevation = 0, lat = 0, lng = 0;
        for (int i = 0; i < results.length(); i++) {
            JSONObject resultObject = results.getJSONObject(i);
            elevation = resultObject.getDouble(ELEVATION);
            JSONObject locationObject = resultObject.getJSONObject(LOCATION);
            lat = locationObject.getDouble(LAT);
            lng = locationObject.getDouble(LNG);
        }
        return results.length() == 0 ? null : new ElevationAPIResponseModel(elevation, lat, lng);
    }
}
