/*
 * Fetches elevation and sea-level pressure over HTTP for a latitude and longitude, and checks
 * whether the device is online. Elevation is a single GET whose JSON body is handed to JsonParser.
 * Pressure is a chain: readSeaLevelPressure(double, double) widens a station search through
 * checkStationIds and readStationIds. It then asks each station found for its latest report
 * through getSeaLevelPressure and the XML readSeaLevelPressure, stopping at the first value that
 * parses. Each request makes its own DefaultHttpClient and shuts it down in a finally block; the
 * calls block, so they must run off the Android main thread.
 */
package com.rennenia.altimeter.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rennenia.altimeter.helpers.JsonParser;
import com.rennenia.altimeter.models.ElevationAPIResponseModel;
import com.rennenia.altimeter.R;

import analytics.Analytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NetworkHelper {
    private Context context;
    private static NetworkHelper networkHelper;
    private final String ELEVATION_API_URL = "https://maps.googleapis.com/maps/api/elevation/json";
    private final String STATION_ID_URL = "http://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&radialDistance=%d;%s,%s";
    private final String SEA_LEVEL_PRESSURE_URL = "http://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString=%s&hoursBeforeNow=%d&MostRecent=true";


    /**
     * Lazily creates the one instance; the Context from the first call is kept for the life of the
     * process and later arguments are ignored.
     */
    public static NetworkHelper getInstance(Context context){
        if(networkHelper == null){
            networkHelper = new NetworkHelper(context);
        }
        return networkHelper;
    }

    private NetworkHelper(Context context) {
        this.context = context;

    }

    /**
     * Reads the whole stream with the platform default charset and joins lines without separators,
     * so line breaks are dropped; an empty body gives an empty string.
     */
    private String readInputStream(InputStream content) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader( content));
        String result = "";
        StringBuilder jsonbBuilder = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            jsonbBuilder.append(line);
        }
        result = jsonbBuilder.toString();
        return result;
    }

    /**
     * True only when an active network exists and reports itself connected; it does not test
     * whether any of the servers used here can be reached.
     */
    public boolean checkIfConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns null instead of throwing on a non-200 status or any failure, because every
     * exception, parse errors included, is caught and logged; callers must handle null.
     */
    public ElevationAPIResponseModel getElevationFromAPI(double latitude, double longitude) throws IOException, JSONException {
        ElevationAPIResponseModel responseModel = null;
        HttpClient httpclient = new DefaultHttpClient();
        // The "elevation_api_url" setting points the requests at another server of the same API.
        String elevationURL = PreferenceManager.getDefaultSharedPreferences(context).getString("elevation_api_url",
                context.getString(R.string.elevation_api_url)) + "?locations=";
        String sensor = "&sensor=true";
        // For latitude 47.5 and longitude 19.04 the query becomes
        // ?locations=47.5,19.04&sensor=true; Java writes doubles with a dot whatever the locale.
        elevationURL+=latitude+","+longitude+sensor;

        HttpGet localHttpGet = new HttpGet(elevationURL);

        try {
            HttpResponse httpResponse = httpclient.execute(localHttpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                responseModel = JsonParser.getInstance(context).parseElevationAPIResponse(readInputStream(httpResponse.getEntity().getContent()));
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection doInBackground"+e.toString());
        } finally {
            // A new client is made per call, so shutting down its connection manager here releases
            // the connection whether the request succeeded or not.
            httpclient.getConnectionManager().shutdown();
        }
        return responseModel;
    }
    /**
     * Tries radii 10, 50 and 100 in turn, and within a radius tries stations in the order the
     * service listed them; the first reading that parses is returned in mbar. When no station at
     * any radius yields a value, it sends a Failed event and returns null.
     */
    public Float readSeaLevelPressure(double latitude, double longitude) {
        float result = 0f;
        int[] distanceStations = {10,50,100};
        for(Integer distance : distanceStations){
            List<String> stationIds = checkStationIds(distance, latitude, longitude);
            if(stationIds!=null){
                for(String stationId : stationIds){
                    // A null reading makes parseFloat throw; the catch below swallows it and the
                    // loop moves on to the next station.
                    String inHg = getSeaLevelPressure(stationId);
                    try{
                        result = Float.parseFloat(inHg);
                        //1 inHg = 33,8638 mbar
                        result = result*33.8638f;
                        // The event value is the offset from standard pressure 1013.25, truncated
                        // toward zero: 30.12 inHg gives 1019.98 mbar and a value of 6, while 29.92
                        // inHg gives 1013.20 and 0.
                        Analytics.getInstance(context).sendEvent("Get Data", "Barometer", "Success", (int) (result-1013.25));
                        return result;
                    }catch (Exception pe){
                        pe.printStackTrace();
                    }

                }
            }
        }
        Analytics.getInstance(context).sendEvent("Get Data", "Barometer", "Failed", 0L);
        return null;

    }

    private String getSeaLevelPressure(String stationId) {
        String seaLevelPressure = null;
        HttpClient httpclient = new DefaultHttpClient();
        // Asks for the single most recent report of this station from the last 3 hours.
        String metarsURL = String.format(SEA_LEVEL_PRESSURE_URL, stationId, 3);
        HttpGet localHttpGet = new HttpGet(metarsURL);
        try {
            HttpResponse httpResponse = httpclient.execute(localHttpGet);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String response = readInputStream(httpResponse.getEntity().getContent());
                // The substring test skips XML parsing when the body has no altimeter element, so
                // the result stays null.
                if(response.contains("altim_in_hg")){
                    seaLevelPressure = readSeaLevelPressure(response);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return seaLevelPressure;
    }

    /**
     * Remembers the name of the last opened tag and returns the first text event seen while that
     * name is altim_in_hg; returns null if the document ends first.
     */
    private String readSeaLevelPressure(String response) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(new StringReader(response));
        int eventType = xpp.getEventType();
        String element = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:
                    element = xpp.getName();
                    break;

                case XmlPullParser.END_TAG:
                    break;

                case XmlPullParser.TEXT:
                    if(element.equalsIgnoreCase("altim_in_hg")){
                        return xpp.getText();
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return null;
    }

    private List<String> checkStationIds(int distance, double latitude, double longitude){
        List<String> stationIds = null;
        HttpClient httpclient = new DefaultHttpClient();
        // Longitude is placed before latitude to match the placeholder order. The method returns
        // null on a non-200 status, on any exception, or when the body never mentions station_id.
        String stationURL = String.format(STATION_ID_URL, distance, (longitude+"").replaceAll(",", "."), (latitude+"").replaceAll(",", "."));

        HttpGet localHttpGet = new HttpGet(stationURL);

        try {
            HttpResponse httpResponse = httpclient.execute(localHttpGet);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String response = readInputStream(httpResponse.getEntity().getContent());
                if(response.contains("station_id")){
                    stationIds = readStationIds(response);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return stationIds;
    }

    /**
     * Collects the text directly inside each station_id element in document order, duplicates
     * included. Clearing the tag name on every END_TAG stops text that follows a closed station_id
     * from being added.
     */
    private List<String> readStationIds(String response) throws XmlPullParserException, IOException{
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput( new StringReader( response ) );
        int eventType = xpp.getEventType();
        String element = "";
        List<String> stationIds = new ArrayList<>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;

                case XmlPullParser.START_TAG:
                    element = xpp.getName();
                    break;

                case XmlPullParser.END_TAG:
                    element = "";
                    break;

                case XmlPullParser.TEXT:
                    if(element.equalsIgnoreCase("station_id")){
                        stationIds.add(xpp.getText());
                    }
                    break;
            }
            eventType = xpp.next();
        }
        return stationIds;
    }

}
