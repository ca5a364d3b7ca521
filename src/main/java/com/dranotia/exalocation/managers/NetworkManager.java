/*
 * Gathers altitude, pressure and weather readings from web services for a given position and
 * passes them to listeners, the Data holder and the sensor manager. checkForAltitude is the
 * throttled entry point: once per update interval, and only when online, it starts background
 * tasks for elevation, sea-level pressure, network pressure and weather conditions. Which tasks
 * run depends on whether a barometer sensor exists, whether it is calibrated, the force flag, and
 * whether weather has already been collected. Each AsyncTask does its blocking HTTP work in
 * doInBackground through the private fetch helpers and delivers results in onPostExecute on the
 * main thread. A separate pair of methods registers and unregisters a connectivity broadcast
 * receiver.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotia.exalocation.enums.NetworkUpdateInterval;
import com.dranotia.exalocation.enums.PressureType;
import com.dranotia.exalocation.interfaces.OnAltitudeChangedListener;
import com.dranotia.exalocation.interfaces.OnPressureChangedListener;
import com.dranotia.exalocation.interfaces.OnWeatherConditionsChangedListener;
import com.dranotia.exalocation.models.ElevationAPIResponseModel;
import com.dranotia.exalocation.models.WeatherConditionsModel;
import com.dranotia.exalocation.receivers.NetworkStateReceiver;
import com.dranotia.exalocation.utils.Data;
import com.dranotia.exalocation.utils.HttpConnectHelper;
import com.dranotia.exalocation.utils.JsonParser;
import com.dranotia.exalocation.utils.XmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Collaborators are fixed at construction; the state that changes afterwards is the update
 * timestamp, the two flags and the receiver reference.
 */
public class NetworkManager {

    private Context context;

    private SensorManager sensorManager;
    private NetworkUpdateInterval networkUpdateInterval;
    /**
     * Epoch milliseconds of the last throttled update; it starts at 0, so the first
     * checkForAltitude call sees the whole epoch time as its difference and passes the interval
     * check.
     */
    private long lastNetworkUpdateTime;
    /**
     * When true, checkForAltitude requests network pressure even if a barometer sensor exists.
     */
    private boolean forceGettingNetworkPressure;
    /**
     * Set only after a weather task delivers a model to a non-null listener; from then on
     * checkForAltitude stops scheduling weather tasks, while getWeatherConditionsOnDemand still
     * runs one.
     */
    private boolean weatherConditionsCollected;

    /**
     * Filled by checkStationIds with the search radius and then two coordinate texts, longitude
     * first.
     */
    private final String STATION_ID_URL = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=stations&requestType=retrieve&format=xml&radialDistance=%d;%s,%s";
    /**
     * Filled by getSeaLevelPressure with a station id and an hour window, which that method sets
     * to 3.
     */
    private final String SEA_LEVEL_PRESSURE_URL = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString=%s&hoursBeforeNow=%d&MostRecent=true";

    private Data data;
    private ElevationManager elevationManager;

    private OnAltitudeChangedListener onAltitudeChangedListener;
    private OnPressureChangedListener onPressureChangedListener;
    private OnWeatherConditionsChangedListener onWeatherConditionsChangedListener;

    /**
     * Coordinate text goes between this and YAHOO_WEATHER_URL_2, which ends just before the unit
     * value, so a caller still appends the unit and the rest of the query.
     */
    public static final String YAHOO_WEATHER_URL = "https://query.yahooapis.com/v1/public/yql?q=select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=%22(";

    public static final String YAHOO_WEATHER_URL_2 = ")%22) and u=%22";

    /**
     * Kept so unregisterNetworkStateReceiver can remove the instance that initNetworkStateReceiver
     * registered.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Only stores references; no request is made until checkForAltitude or an on-demand method
     * runs.
     */
    public NetworkManager(Context context, SensorManager sensorManager, Data data, ElevationManager elevationManager,
                          NetworkUpdateInterval networkUpdateInterval, OnAltitudeChangedListener onAltitudeChangedListener,
                          OnPressureChangedListener onPressureChangedListener, OnWeatherConditionsChangedListener onWeatherConditionsChangedListener) {
        this.context = context;
        this.sensorManager = sensorManager;
        this.networkUpdateInterval = networkUpdateInterval;
        this.data = data;
        this.elevationManager = elevationManager;
        this.onAltitudeChangedListener = onAltitudeChangedListener;
        this.onPressureChangedListener = onPressureChangedListener;
        this.onWeatherConditionsChangedListener = onWeatherConditionsChangedListener;
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Callers pass the current fix; nothing happens while ServicesManager reports network services
     * unavailable or the interval has not yet elapsed.
     */
    public void checkForAltitude(double latitude, double longitude) {
        if(ServicesManager.getInstance().areNetworkServicesAvailable()) {
            long timeMillis = System.currentTimeMillis();
            // diffSecs holds milliseconds, which is why the interval is multiplied by 1000: with a
            // numeric interval of 30, a call 29,999 ms after the last update is skipped and one at
            // 30,000 ms runs.
            long diffSecs = timeMillis - this.lastNetworkUpdateTime;
            if(diffSecs >= this.networkUpdateInterval.getNumericType() * 1000) {
                // The timestamp is stored before the online check, so an offline attempt also
                // starts a new interval.
                this.lastNetworkUpdateTime = timeMillis;
                Log.d("Altimeter", "updating altitude after: " + diffSecs / 1000L + " secs");

                if(this.isOnline()) {
                    // get altitude data from network
                    new ElevationAPIAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);

                    // get sea-level pressure data from network
                    if(sensorManager.hasSensor() && !sensorManager.isCalibrated()) {
                        // Only a present but uncalibrated sensor needs a sea-level reference; the
                        // task marks calibration itself on success.
                        new SeaLevelPressureAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);
                    }
                    // get pressure data from network
                    if(!sensorManager.hasSensor() || forceGettingNetworkPressure) {
                        // Network pressure stands in for a missing sensor, or supplements it once
                        // setForceGettingNetworkPressure(true) has been called.
                        Log.d("ExaLocation", "Should YahooPressureAsyncTask");
                        new YahooPressureAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);
                    } else {
                        Log.d("ExaLocation", "Shouldnt YahooPressureAsyncTask");
                    }

                    // Weather is requested on each elapsed interval until one task succeeds.
                    if(!weatherConditionsCollected) {
                        new YahooWeatherConditionsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);
                    }
                } else {
                    // Offline, no sea-level reference can arrive, so the sensor manager is told to
                    // stop waiting for calibration.
                    this.sensorManager.setShouldWaitForCalibration(false);
                }
            }
        }
    }

    /**
     * Takes effect at the next elapsed checkForAltitude interval; it does not start a request
     * itself.
     */
    public void setForceGettingNetworkPressure(boolean forceGettingNetworkPressure) {
        this.forceGettingNetworkPressure = forceGettingNetworkPressure;
    }

    /**
     * Bypasses the interval throttle, the online check and the flags; a result reaches
     * onPressureChangedListener as a NETWORK pressure.
     */
    public void getPressureFromYahooApiOnDemand(double latitude, double longitude) {
        new YahooPressureAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);
    }

    /**
     * Also unthrottled; a success here sets weatherConditionsCollected, which stops later weather
     * requests from checkForAltitude.
     */
    public void getWeatherConditionsOnDemand(double latitude, double longitude) {
        new YahooWeatherConditionsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latitude, longitude);
    }

    /**
     * Blocking, so it must run off the main thread, as YahooPressureAsyncTask does. It fetches the
     * yr.no forecast XML and returns the pressure its XmlParser handler collected, or null when
     * the request, the parse or the number conversion fails.
     */
    public Float getPressureFromYahooApi(double latitude, double longitude) throws IOException {
        SAXParser sp;
        XMLReader xr;
        Float pressure = null;
        XmlParser myXMLHandler = new XmlParser();

        try {
            URL url = new URL(new StringBuilder()
                    .append("https://api.yr.no/weatherapi/locationforecast/1.9/?lat=")
                    .append(latitude)
                    .append(";lon=")
                    .append(longitude)
                    .toString());

            URLConnection connection = url.openConnection();

            // 25 s limits for both connecting and reading; a timeout is caught below and leaves
            // the handler without values.
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);

                            /* Create the SAX parser and its XML reader */
            sp = SAXParserFactory.newInstance().newSAXParser();
            xr = sp.getXMLReader();

                /* Set the ContentHandler of the XMLReader */
            xr.setContentHandler(myXMLHandler);

                /* Parse the xml-data from our URL. */
            InputStream inputStream = connection.getInputStream();
            // The stream is closed even when parsing throws.
            try {
                xr.parse(new InputSource(inputStream));
            } finally {
                inputStream.close();
            }
                /* Parsing has finished. */
        } catch (Exception e) {
            // Failures are only logged; the handler may still hold values read before the error,
            // and the next step tries to use them.
            Log.d("Barometer", "SAXXMLParser: parse() failed");
        }

        try {
            Log.d("Barometer", "GOT PRESS");
            // If the handler found no pressure, parseFloat receives null and throws, leaving
            // pressure null.
            pressure = Float.parseFloat(myXMLHandler.getPressure());
        } catch(Exception exc) {
            Log.d("Barometer", "PRESSURE EXC: " + exc.toString());
            exc.printStackTrace();
        }

        return pressure;
    }


    /**
     * Registers for connectivity-change broadcasts and forwards them to the listener; a second
     * call replaces the stored reference, so only the newest receiver can later be unregistered.
     */
    public void initNetworkStateReceiver(Context context, NetworkStateReceiver.NetworkStateReceiverListener listener){
        networkStateReceiver = new com.dranotia.exalocation.receivers.NetworkStateReceiver();
        networkStateReceiver.addListener(listener);
        context.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Removes the receiver stored by the latest initNetworkStateReceiver call, so that call must
     * come first.
     */
    public void unregisterNetworkStateReceiver(Context context) {
        context.unregisterReceiver(networkStateReceiver);
    }

    /**
     * Blocking and uses two sources: the first query fills a WeatherConditionsModel from the
     * condition, wind and atmosphere attributes, then the yr.no forecast overwrites humidity, wind
     * speed and temperature. A missing element makes item(0) null and the attribute lookup throws,
     * which the calling task catches.
     */
    private WeatherConditionsModel getWeatherConditionsFromYahooApi(double latitude, double longitude) throws IOException {
        HttpConnectHelper httpConnectHelper = new HttpConnectHelper();
        String ORIGINAL_YAHOO_WEATHER_URL = "https://query.yahooapis.com/v1/public/yql?q=select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=%22(";
        // Coordinates go in as latitude,longitude text and the response is requested as XML.
        String myURL = ORIGINAL_YAHOO_WEATHER_URL + latitude + ","+ longitude +")%22) and u=%22c%22&format=xml";
        String myWeatherURL = "https://api.yr.no/weatherapi/locationforecast/1.9/?lat="+latitude+";lon="+longitude;
        // Spaces would make the URL invalid, so each one is percent-encoded; for example "select *
        // from" becomes "select%20*%20from".
        myURL = myURL.replace(" ", "%20");
        Document doc = httpConnectHelper.getDocumentFromURL(myURL);
        Element rootElement = doc.getDocumentElement();
        rootElement.normalize();

        Log.d("Barometer", "WEATHER URL: "+ myURL);

        NamedNodeMap conditionNode = rootElement.getElementsByTagName("yweather:condition").item(0).getAttributes();
        NamedNodeMap windNode = rootElement.getElementsByTagName("yweather:wind").item(0).getAttributes();
        NamedNodeMap atmosphereNode = rootElement.getElementsByTagName("yweather:atmosphere").item(0).getAttributes();

        WeatherConditionsModel weatherConditionsModel = null;

        // Only the atmosphere node is checked here; a missing attribute inside any of the three
        // nodes throws out of the method.
        if(atmosphereNode != null) {
            String temperature = conditionNode.getNamedItem("temp").getNodeValue();
            String humidity = atmosphereNode.getNamedItem("humidity").getNodeValue();
            String visibility = atmosphereNode.getNamedItem("visibility").getNodeValue();
            String windSpeed = windNode.getNamedItem("speed").getNodeValue();

            // creation of weather conditions model

            try {
                // Humidity is parsed as an integer, so a value such as 72.5 throws and the model
                // stays null, which also cancels the refinement step below.
                weatherConditionsModel = new WeatherConditionsModel(Float.parseFloat(temperature), Integer.parseInt(humidity),
                        Float.parseFloat(visibility), Float.parseFloat(windSpeed), System.currentTimeMillis());
            } catch(Exception exc) {
                exc.printStackTrace();
            }
        }

        // refine the values with the yr.no forecast
        SAXParser sp;
        XMLReader xr;
        // A fresh handler, filled from the same forecast URL and with the same timeouts as
        // getPressureFromYahooApi.
        XmlParser myXMLHandler = new XmlParser();

        try {
            URL url = new URL(new StringBuilder()
                    .append("https://api.yr.no/weatherapi/locationforecast/1.9/?lat=")
                    .append(latitude)
                    .append(";lon=")
                    .append(longitude)
                    .toString());

            URLConnection connection = url.openConnection();

            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);

                            /* Create the SAX parser and its XML reader */
            sp = SAXParserFactory.newInstance().newSAXParser();
            xr = sp.getXMLReader();

                /* Set the ContentHandler of the XMLReader */
            xr.setContentHandler(myXMLHandler);

                /* Parse the xml-data from our URL. */
            InputStream inputStream = connection.getInputStream();
            try {
                xr.parse(new InputSource(inputStream));
            } finally {
                inputStream.close();
            }
                /* Parsing has finished. */
        } catch (Exception e) {
            Log.d("XML", "SAXXMLParser: parse() failed");
        }

        try {
            // Works only on a model from the first source; a null model throws here and null is
            // returned. The setters run in order, so a failing wind value leaves humidity refined
            // but temperature from the first source.
            weatherConditionsModel.setHumidity((int)Float.parseFloat(myXMLHandler.getHumidity()));
            // The forecast wind value is multiplied by 3.6 before it is stored; for example 5.0
            // becomes 18.0.
            weatherConditionsModel.setWindSpeed(Float.parseFloat(myXMLHandler.getWindspeed()) * 3.6F);
            weatherConditionsModel.setTemperature(Float.parseFloat(myXMLHandler.getTemperature()));
        } catch(Exception exc) {
            exc.printStackTrace();
        }

        return weatherConditionsModel;
    }

    /**
     * Returns null for any status other than 200; I/O and parse errors propagate as IOException or
     * JSONException. The parser's default field names are used.
     */
    private ElevationAPIResponseModel getElevationFromAPI(double latitude, double longitude) throws IOException, JSONException {
        String googleElevationApiUrl = "https://maps.googleapis.com/maps/api/elevation/json?locations=";
        String googleElevationApiUrlEnd = "&sensor=true";

        googleElevationApiUrl += latitude + "," + longitude + googleElevationApiUrlEnd;
        URL url = new URL(googleElevationApiUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 10 s read and 15 s connect limits.
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        int response = conn.getResponseCode();

        ElevationAPIResponseModel elevationAPIResponseModel = null;

        if(response == HttpURLConnection.HTTP_OK) {
            JsonParser jsonParser = new JsonParser(context);
            elevationAPIResponseModel = jsonParser.parseElevationAPIResponse(readInputStream(conn.getInputStream()));
        }

        return elevationAPIResponseModel;
    }

    /**
     * Same flow as getElevationFromAPI, with 30 s read and 45 s connect limits and field names
     * matching this service's results array; ElevationAPIAsyncTask tries it first.
     */
    private ElevationAPIResponseModel getElevationFromAPI2(double latitude, double longitude) throws IOException, JSONException {
        String openElevationApiUrl = "https://api.open-elevation.com/api/v1/lookup?locations=";

        openElevationApiUrl += latitude + "," + longitude;
        URL url = new URL(openElevationApiUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30000 /* milliseconds */);
        conn.setConnectTimeout(45000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        int response = conn.getResponseCode();

        ElevationAPIResponseModel elevationAPIResponseModel = null;

        if(response == HttpURLConnection.HTTP_OK) {
            JsonParser jsonParser = new JsonParser(context);
            elevationAPIResponseModel = jsonParser.parseElevationAPIResponse(readInputStream(conn.getInputStream()),
                "results", "elevation", "latitude", "longitude");
        }
        conn.disconnect();

        return elevationAPIResponseModel;
    }

    /**
     * Fallback for ElevationAPIAsyncTask; the point is sent as (lat,lon), for example (46.5,7.9),
     * and the answer is read from the elevations array with lat and lon keys.
     */
    private ElevationAPIResponseModel getElevationFromAPI3(double latitude, double longitude) throws IOException, JSONException {
        String apiUrl = "https://elevation-api.io/api/elevation?points=(";
        String apiUrlMid = ")";

        apiUrl += latitude + "," + longitude + apiUrlMid;
        URL url = new URL(apiUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(30000 /* milliseconds */);
        conn.setConnectTimeout(45000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        int response = conn.getResponseCode();

        ElevationAPIResponseModel elevationAPIResponseModel = null;

        if(response == HttpURLConnection.HTTP_OK) {
            JsonParser jsonParser = new JsonParser(context);
            elevationAPIResponseModel = jsonParser.parseElevationAPIResponse(readInputStream(conn.getInputStream()),
                "elevations", "elevation", "lat", "lon");
        }
        conn.disconnect();

        return elevationAPIResponseModel;
    }


    /**
     * Reads the whole stream with the platform default charset and joins lines without separators,
     * so lines "a" and "b" give "ab"; closing the reader also closes the stream, even on error.
     */
    private String readInputStream(InputStream inputStream) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();

        try {
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } finally {
            r.close();
        }

        return total.toString();
    }

    /**
     * Widens the station search from 10 to 50 to 100 and, within each radius, tries stations in
     * response order, returning the first value that parses. Returns null when every radius and
     * station fails; the worst case costs three station lookups plus one request per station
     * found.
     */
    private Float readSeaLevelPressure(double latitude, double longitude) {
        int[] radiuses = {10, 50, 100};

        for(int i = 0; i < radiuses.length; i++) {
            List<String> stationIds = checkStationIds(radiuses[i], latitude, longitude);
            if(stationIds != null) {
                for(String stationId : stationIds) {
                    // A null result makes parseFloat throw; the exception is caught and the loop
                    // moves on to the next station.
                    String seaLevelPressureString = getSeaLevelPressure(stationId);

                    try {
                        // The altim_in_hg value is in inches of mercury and the 33.8638 factor
                        // gives hPa; for example 29.92 becomes about 1013.2.
                        float seaLevelPressureInHpa = Float.parseFloat(seaLevelPressureString) * 33.8638f;
                        return seaLevelPressureInHpa;
                    } catch(Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Asks for reports from the last 3 hours and parses only content that mentions altim_in_hg;
     * any other status, a missing tag, or an I/O or XML error yields null.
     */
    private String getSeaLevelPressure(String stationId) {
        String seaLevelPressure = null;
        String apiUrl = String.format(SEA_LEVEL_PRESSURE_URL, stationId, 3);

        try {
            URL url = new URL(apiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();

            if(response == HttpURLConnection.HTTP_OK) {
                String content = readInputStream(conn.getInputStream());
                if(content.contains("altim_in_hg")) {
                    seaLevelPressure = readSeaLevelPressure(content);
                }
            }
            conn.disconnect();
        } catch (IOException exc) {
            exc.printStackTrace();
        } catch (XmlPullParserException exc) {
            exc.printStackTrace();
        }

        return seaLevelPressure;
    }

    /**
     * Pull-parses the response and returns the text of the first text event after an altim_in_hg
     * start tag, or null if the document ends first.
     */
    private String readSeaLevelPressure(String content) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(content));
        int eventType = xpp.getEventType();
        String currentTag = "";

        while (eventType != XmlPullParser.END_DOCUMENT){
            if(eventType == XmlPullParser.START_DOCUMENT) {
            } else if(eventType == XmlPullParser.START_TAG) {
                currentTag = xpp.getName();
            } else if(eventType == XmlPullParser.END_TAG) {
            } else if(eventType == XmlPullParser.TEXT) {
                if(currentTag.equalsIgnoreCase("altim_in_hg")) {
                    String seaLevelPressure = xpp.getText();
                    return seaLevelPressure;
                }
            }
            eventType = xpp.next();
        }

        return null;
    }

    /**
     * Returns the station ids within the radius, or null when the request fails, the status is not
     * 200 or the response never mentions station_id. Any comma in the coordinate texts is replaced
     * with a point before formatting.
     */
    private List<String> checkStationIds(int radialDistance, double latitude, double longitude) {
        String apiUrl = String.format(STATION_ID_URL, radialDistance, ("" + longitude).replaceAll(",", "."),
            ("" + latitude).replaceAll(",", "."));

        try {
            URL url = new URL(apiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();

            if(response == HttpURLConnection.HTTP_OK) {
                String content = readInputStream(conn.getInputStream());
                if(content.contains("station_id")) {
                    List<String> stationIds = readStationIds(content);
                    return stationIds;
                }
            }
            conn.disconnect();
        } catch (IOException exc) {
            exc.printStackTrace();
        } catch (XmlPullParserException exc) {
            exc.printStackTrace();
        }

        return null;
    }

    /**
     * Collects the text of every station_id element in document order; clearing currentTag on each
     * end tag keeps whitespace between elements, such as the newline after a closing station_id,
     * out of the list. The list can be empty.
     */
    private List<String> readStationIds(String content) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(content));
        int eventType = xpp.getEventType();
        String currentTag = "";
        List<String> stationIds = new ArrayList<>();

        while (eventType != XmlPullParser.END_DOCUMENT){
            if(eventType == XmlPullParser.START_DOCUMENT) {
            } else if(eventType == XmlPullParser.START_TAG) {
                currentTag = xpp.getName();
            } else if(eventType == XmlPullParser.END_TAG) {
                currentTag = "";
            } else if(eventType == XmlPullParser.TEXT) {
                if(currentTag.equalsIgnoreCase("station_id")) {
                    stationIds.add(xpp.getText());
                }
            }
            eventType = xpp.next();
        }

        return stationIds;
    }



    /**
     * Parameters must be latitude then longitude. The station search runs in the background, and
     * onPostExecute applies the result on the main thread.
     */
    private class SeaLevelPressureAsyncTask extends AsyncTask<Double, Void, Float> {
        @Override
        protected Float doInBackground(Double... params) {
            double latitude = params[0];
            double longitude = params[1];

            Float seaLevelPressure = readSeaLevelPressure(latitude, longitude);
            return seaLevelPressure;
        }

        @Override
        protected void onPostExecute(Float seaLevelPressure) {
            super.onPostExecute(seaLevelPressure);

            // On success the reference pressure is stored, the calibration wait is released, and
            // calibration is marked through the ServicesManager singleton's sensor manager rather
            // than the field.
            if(seaLevelPressure != null && sensorManager != null) {
                sensorManager.setSeaLevelPressure(seaLevelPressure);
                sensorManager.setShouldWaitForCalibration(false);
                ServicesManager.getInstance().getSensorManager().setCalibrated(true);
            } else {
                // Failure still releases the calibration wait, so nothing keeps waiting for a
                // value that will not arrive.
                sensorManager.setShouldWaitForCalibration(false);
            }
        }
    }

    /**
     * Tries the open-elevation lookup first and falls back to elevation-api.io; a result counts
     * only when its elevation is above 0.
     */
    private class ElevationAPIAsyncTask extends AsyncTask<Double, Void, ElevationAPIResponseModel> {
        @Override
        protected ElevationAPIResponseModel doInBackground(Double... params) {
            double latitude = params[0];
            double longitude = params[1];

            ElevationAPIResponseModel elevationAPIResponseModel = null;
            try {
                elevationAPIResponseModel = getElevationFromAPI2(latitude, longitude);
            } catch (Exception e){}

            // For example, an API2 reading of 0.0 or a thrown error leads to API3; if API3 also
            // returns 0.0 or fails, the task returns null and nothing is reported.
            if(elevationAPIResponseModel == null || !(elevationAPIResponseModel.getElevation() > 0.0d)) {
                try {
                    elevationAPIResponseModel = getElevationFromAPI3(latitude, longitude);
                } catch (Exception e) {
                }
                elevationAPIResponseModel = elevationAPIResponseModel != null && elevationAPIResponseModel.getElevation() > 0.0 ?
                        elevationAPIResponseModel : null;
            }

            return elevationAPIResponseModel;
        }

        @Override
        protected void onPostExecute(ElevationAPIResponseModel elevationAPIResponseModel) {
            super.onPostExecute(elevationAPIResponseModel);

            if(elevationAPIResponseModel != null && onAltitudeChangedListener != null) {
                // The listener gets the double value, while Data stores it as a float; Data is
                // updated before calculateAverageAltitude receives it.
                onAltitudeChangedListener.onNetworkAltitudeChanged(elevationAPIResponseModel.getElevation() < 0.0 ? 0.0 :
                    elevationAPIResponseModel.getElevation());
                data.setNetworkAltitude((float)elevationAPIResponseModel.getElevation() < 0.0F ? 0.0F :
                    (float)elevationAPIResponseModel.getElevation());
                elevationManager.calculateAverageAltitude(data);
            }
        }
    }

    /**
     * Runs getPressureFromYahooApi in the background; any exception yields null, and onPostExecute
     * only logs that case.
     */
    private class YahooPressureAsyncTask extends AsyncTask<Double, Void, Float> {
        @Override
        protected Float doInBackground(Double... params) {
            double latitude = params[0];
            double longitude = params[1];

            Float pressure = null;


            Log.d("ExaLocation", "Should get pressure yahoo");
            try {
                pressure = getPressureFromYahooApi(latitude, longitude);
            } catch(Exception exc) {
                exc.printStackTrace();
            }

            return pressure;
        }

        @Override
        protected void onPostExecute(Float pressure) {
            super.onPostExecute(pressure);

            if(pressure != null) {
                Log.d("ExaLocation", "Got pressure yahoo");
                if(onPressureChangedListener != null) {
                    try {
                        // Reported as a NETWORK pressure; an exception thrown by the listener is
                        // caught so it cannot escape the callback.
                        onPressureChangedListener.onPressureChanged(pressure, PressureType.NETWORK);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            } else {
                Log.d("ExaLocation", "Not got pressure yahoo");
            }
        }
    }

    /**
     * Delivers weather only when a model was built and a listener is set, and only then sets
     * weatherConditionsCollected, so failed attempts are retried at the next checkForAltitude
     * interval.
     */
    private class YahooWeatherConditionsAsyncTask extends AsyncTask<Double, Void, WeatherConditionsModel> {
        @Override
        protected WeatherConditionsModel doInBackground(Double... params) {
            double latitude = params[0];
            double longitude = params[1];

            WeatherConditionsModel weatherConditionsModel = null;

            try {
                weatherConditionsModel = getWeatherConditionsFromYahooApi(latitude, longitude);
            } catch(Exception exc) {
                exc.printStackTrace();
            }


            return weatherConditionsModel;
        }

        @Override
        protected void onPostExecute(WeatherConditionsModel weatherConditionsModel) {
            super.onPostExecute(weatherConditionsModel);

            if(weatherConditionsModel != null && onWeatherConditionsChangedListener != null) {
                // Written on the main thread before the listener runs, so a listener that calls
                // checkForAltitude sees the flag already set.
                weatherConditionsCollected = true;
                onWeatherConditionsChangedListener.onWeatherConditionsChanged(weatherConditionsModel);
            }
        }
    }
}
