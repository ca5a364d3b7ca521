/*
 * Turns metre, km/h, m/s and millisecond values into display text for the altimeter screens,
 * converting to feet, miles or mph when the imperial setting is active. The constructor reads the
 * integer "units" preference once into the unit field, and most instance methods branch on that
 * field; formatSpeedFromMS instead rereads the preference on every call. Most results are
 * Spannable strings in which the number is styled apart from its unit with bold, normal and
 * relative-size spans. formatNumber is the shared integer formatter that several altitude methods
 * call, and static helpers format coordinates, compass bearings and durations without needing a
 * Context.
 */
package com.rennenia.altimeter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.helpers.AltitudesManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UnitsFormatter {

    /**
     * Conversion factors applied by multiplication to metre and km/h inputs; each is a
     * per-instance final field rather than a static constant.
     */
    private final double METERS_TO_FEET = 3.280839895;
    private final double METERS_TO_MILES = 0.000621371192;
    private final double KMH_TO_MPH = 0.621371192;

    public enum Units {
        METRIC,
        IMPERIAL
    }

    /**
     * Fixed at construction, so a later change to the "units" preference is not seen by an
     * existing instance except in formatSpeedFromMS.
     */
    private Units unit;
    private Context context;

    public UnitsFormatter(Context context) {
        this.context = context;
        // Stored value 0, or a missing key, selects METRIC; any other integer selects IMPERIAL.
        unit = PreferenceManager.getDefaultSharedPreferences(context).getInt("units", 0) == 0 ? Units.METRIC : Units.IMPERIAL;
    }

    /**
     * Shows distance with one decimal, truncated rather than rounded, with the whole part bold and
     * the decimal part and unit normal at three-quarter size.
     */
    public SpannableStringBuilder getFormattedDistance(float distanceInM) {
        SpannableStringBuilder spannableStringBuilder = null;
        if(unit == Units.METRIC) {
            float distanceInKm = distanceInM / 1000;
            // The float is widened to double before scaling, so RoundingMode.DOWN cuts toward
            // zero: 1567 m gives 1.567 km and then "1.5 km", with "1" bold and ".5 km" smaller.
            BigDecimal bigDecimal = BigDecimal.valueOf(distanceInKm);
            bigDecimal = bigDecimal.setScale(1, RoundingMode.DOWN);
            // String.format uses the default locale, so the separator may be a comma; this is why
            // the split point is searched for as either '.' or ','.
            String distString = String.format("%.1f", bigDecimal);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(distString + " " + context.getString(R.string.km));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            int indexToBold = distString.indexOf(".");
            if(indexToBold == -1) {
                indexToBold = distString.indexOf(",");
            }
            // With no separator found, the bold span covers the whole number and the smaller span
            // begins at the space before the unit.
            if(indexToBold == -1) {
                indexToBold = distString.length();
            }
            spannableStringBuilder.setSpan(s2, 0, indexToBold, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, indexToBold, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), indexToBold, spannableStringBuilder.length(), 0);
        } else { // IMPERIAL
            // Example: 5000 m times the factor is about 3.107 mi, truncated to "3.1 mi".
            double distanceInMi = distanceInM * METERS_TO_MILES;
            BigDecimal bigDecimal = BigDecimal.valueOf(distanceInMi);
            bigDecimal = bigDecimal.setScale(1, RoundingMode.DOWN);
            String distString = String.format("%.1f", bigDecimal);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(distString + " " + context.getString(R.string.mi));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            int indexToBold = distString.indexOf(".");
            if(indexToBold == -1) {
                indexToBold = distString.indexOf(",");
            }
            if(indexToBold == -1) {
                indexToBold = distString.length();
            }
            spannableStringBuilder.setSpan(s2, 0, indexToBold, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, indexToBold, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), indexToBold, spannableStringBuilder.length(), 0);
        }

        return spannableStringBuilder;
    }

    // altitude in meters
    public SpannableString getFormattedLowestHighestAltitude(float altitude, String prepend) {

        SpannableString spannableString = null;

        try {

            if (unit == Units.METRIC) {
                // The no-data status value shows "-" in place of a number; otherwise the altitude
                // is rounded half-up and grouped, so 1234.6 becomes "1 235".
                String number = (altitude != AltitudesManager.getInstance().STATUS_NO_DATA ? formatNumber(Math.round(altitude)) : "-");
                String fullText = prepend + "\n" + number + " " +
                        context.getString(R.string.m) + " " +
                        context.getString(R.string.npm);
                spannableString = new SpannableString(fullText);
                spannableString.setSpan(new RelativeSizeSpan(0.75f), 0, prepend.length(), 0);
                // The half-size span starts right after the number, so it also covers the space
                // before the unit.
                spannableString.setSpan(new RelativeSizeSpan(0.5f), (prepend + "\n" + number).length(), fullText.length(), 0);
            } else { // IMPERIAL
                String number = (altitude != AltitudesManager.getInstance().STATUS_NO_DATA ? formatNumber(Math.round(altitude * METERS_TO_FEET)) : "-");
                String fullText = prepend + "\n" + number + " " +
                        context.getString(R.string.ft) + " " +
                        context.getString(R.string.npm);
                spannableString = new SpannableString(fullText);
                spannableString.setSpan(new RelativeSizeSpan(0.75f), 0, prepend.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(0.5f), (prepend + "\n" + number).length(), fullText.length(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    // input in meters
    public SpannableString getFormattedMainAverageAltitude(float altitude) {

        SpannableString spannableString = null;

        if (unit == Units.METRIC) {
            // The (int) cast truncates toward zero instead of rounding, so 99.9 m shows as "99";
            // there is no check for the no-data status here.
            String number = formatNumber((int)altitude);
            String fullText = number + "\n" + context.getString(R.string.m) + " " + context.getString(R.string.npm);
            spannableString = new SpannableString(fullText);
            spannableString.setSpan(new RelativeSizeSpan(0.25f), number.length(), fullText.length(), 0);
        } else { // IMPERIAL
            String number = formatNumber((int)(altitude * METERS_TO_FEET));
            String fullText = number + "\n" + context.getString(R.string.ft) + " " + context.getString(R.string.npm);
            spannableString = new SpannableString(fullText);
            spannableString.setSpan(new RelativeSizeSpan(0.25f), number.length(), fullText.length(), 0);
        }

        return spannableString;
    }

    // input in meters
    public SpannableString getFormattedAnalogAverageAltitude(float altitude) {

        SpannableString spannableString = null;

        if (unit == Units.METRIC) {
            String number = formatNumber((int)altitude);
            String fullText = number + "\n" + context.getString(R.string.m);
            spannableString = new SpannableString(fullText);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), number.length(), fullText.length(), 0);
        } else { // IMPERIAL
            String number = formatNumber((int)(altitude * METERS_TO_FEET));
            String fullText = number + "\n" + context.getString(R.string.ft);
            spannableString = new SpannableString(fullText);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), number.length(), fullText.length(), 0);
        }

        return spannableString;
    }

    /**
     * Returns the plain converted number with no rounding, metres unchanged or feet for imperial.
     */
    public double getConvertedAltitude(double altitudeM) {
        double altitude = 0;
        if (unit == Units.METRIC) {
            altitude = altitudeM;
        } else { // IMPERIAL
            altitude = altitudeM * METERS_TO_FEET;
        }

        return altitude;
    }


    // input in meters
    public SpannableStringBuilder getFormattedAltitude(float altitudeM) {
        SpannableStringBuilder spannableStringBuilder = null;
        if (unit == Units.METRIC) {
            // Math.round on the float rounds half up to an int; the imperial branch rounds a
            // double to a long.
            String currentAltitudeString = "" + Math.round(altitudeM);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(currentAltitudeString + " " + context.getString(R.string.m) + " " +
            context.getString(R.string.npm));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            spannableStringBuilder.setSpan(s2, 0, currentAltitudeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, currentAltitudeString.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), currentAltitudeString.length(), spannableStringBuilder.length(), 0);
        } else { // IMPERIAL
            double currentAltitudeFt = altitudeM * METERS_TO_FEET;
            String currentAltitudeString = ""  + Math.round(currentAltitudeFt);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(currentAltitudeString + " " + context.getString(R.string.ft) + " " +
            context.getString(R.string.npm));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            spannableStringBuilder.setSpan(s2, 0, currentAltitudeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, currentAltitudeString.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), currentAltitudeString.length(), spannableStringBuilder.length(), 0);
        }

        return spannableStringBuilder;
    }

    // input in meters
    public SpannableStringBuilder getFormattedAltitudeWithoutAmsl(float altitudeM) {
        SpannableStringBuilder spannableStringBuilder = null;
        if (unit == Units.METRIC) {
            String currentAltitudeString = "" + Math.round(altitudeM);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(currentAltitudeString + " " + context.getString(R.string.m));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            spannableStringBuilder.setSpan(s2, 0, currentAltitudeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, currentAltitudeString.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), currentAltitudeString.length(), spannableStringBuilder.length(), 0);
        } else { // IMPERIAL
            double currentAltitudeFt = altitudeM * METERS_TO_FEET;
            String currentAltitudeString = ""  + Math.round(currentAltitudeFt);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(currentAltitudeString + " " + context.getString(R.string.ft));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            spannableStringBuilder.setSpan(s2, 0, currentAltitudeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, currentAltitudeString.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), currentAltitudeString.length(), spannableStringBuilder.length(), 0);
        }

        return spannableStringBuilder;
    }

    // speedMS in m/s
    public Spannable formatSpeedFromMS(float speedMS) {

        // The "#.#" pattern uses the default locale's symbols and DecimalFormat's half-even
        // rounding; getDecimalFormatSymbols returns a copy, which is why the changed symbols are
        // set back.
        DecimalFormat otherSymbols = new DecimalFormat("#.#");
        DecimalFormatSymbols decimalFormatSymbols = otherSymbols.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        otherSymbols.setDecimalFormatSymbols(decimalFormatSymbols);

        Spannable spannable = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the preference directly rather than the unit field, so it follows a setting
        // changed after construction.
        if (preferences.getInt("units", 0) == 0) {
            float speedKmH = msToKmH(speedMS);
            String speedMeasure = otherSymbols.format(speedKmH);
            // This local String named unit shadows the enum field for the rest of the branch.
            String unit = context.getString(R.string.km_h);
            String wholeSpeedText = speedMeasure + " " + unit;

            spannable = new SpannableString(wholeSpeedText);
            spannable.setSpan(new RelativeSizeSpan(0.5f), speedMeasure.length(), wholeSpeedText.length(), 0);
        } else { // IMPERIAL
            // Example: 10 m/s times 2.23704 is 22.3704, shown as "22.4 mph".
            float speedMph = msToMph(speedMS);
            String speedMeasure = otherSymbols.format(speedMph);
            String unit = context.getString(R.string.mph);
            String wholeSpeedText = speedMeasure + " " + unit;

            spannable = new SpannableString(wholeSpeedText);
            spannable.setSpan(new RelativeSizeSpan(0.5f), speedMeasure.length(), wholeSpeedText.length(), 0);
        }
        return spannable;
    }

    // input in KmH
    public SpannableStringBuilder getFormattedSpeed(float speedKmH) {

        SpannableStringBuilder spannableStringBuilder = null;
        if (unit == Units.METRIC) {
            String speedString = String.format("%.1f", speedKmH);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(speedString + " " + context.getString(R.string.km_h));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            int startNormalText = speedString.indexOf(".");
            if(startNormalText == -1) {
                startNormalText = speedString.indexOf(",");
            }
            if(startNormalText == -1) {
                startNormalText = speedString.length();
            }
            spannableStringBuilder.setSpan(s2, 0, startNormalText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, startNormalText, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), startNormalText, spannableStringBuilder.length(), 0);
        } else { // IMPERIAL
            // Example: 100 km/h becomes about 62.137 mph, shown as "62.1 mph".
            double maxSpeedMph = speedKmH * KMH_TO_MPH;
            String maxSpeedString = String.format("%.1f", maxSpeedMph);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(maxSpeedString + " " + context.getString(R.string.mph));
            StyleSpan s2 = new StyleSpan(Typeface.BOLD);
            StyleSpan s1 = new StyleSpan(Typeface.NORMAL);
            int startNormalText = maxSpeedString.indexOf(".");
            if(startNormalText == -1) {
                startNormalText = maxSpeedString.indexOf(",");
            }
            if(startNormalText == -1) {
                startNormalText = maxSpeedString.length();
            }
            spannableStringBuilder.setSpan(s2, 0, startNormalText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(s1, startNormalText, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), startNormalText, spannableStringBuilder.length(), 0);
        }

        return spannableStringBuilder;
    }

    /**
     * Returns {latitude, longitude} as degrees, minutes and whole seconds with a hemisphere
     * letter, using absolute values so the sign becomes S or W.
     */
    public static String[] getFormattedLocationInDegree(double latitude, double longitude) {
        // Location.convert with FORMAT_SECONDS gives colon-separated degrees, minutes and decimal
        // seconds; the two replaceFirst calls turn the colons into the degree and minute marks.
        String tempLat = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
        String tempLon = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
        tempLat = tempLat.replaceFirst(":", "°");
        tempLat = tempLat.replaceFirst(":", "'");
        // Seconds are truncated at the decimal separator, which may be ',' or '.' by locale; if
        // neither is present, substring gets -1 and throws, and the empty catch keeps the string
        // as it was.
        try {
            if (tempLat.contains(","))
                tempLat = tempLat.substring(0, tempLat.indexOf(','));
            else
                tempLat = tempLat.substring(0, tempLat.indexOf('.'));
        } catch (Exception e) {
        }
        tempLon = tempLon.replaceFirst(":", "°");
        tempLon = tempLon.replaceFirst(":", "'");
        try {
            if (tempLon.contains(","))
                tempLon = tempLon.substring(0, tempLon.indexOf(','));
            else
                tempLon = tempLon.substring(0, tempLon.indexOf('.'));
        } catch (Exception e) {
        }
        // Example: latitude -33.8688 gives 33 degrees, 52.128 minutes and 7.68 seconds, ending as
        // 33°52'7"S.
        tempLat = tempLat + "\"";
        tempLon = tempLon + "\"";
        // Zero counts as north and east because only negative values choose S or W.
        tempLat += (latitude < 0) ? "S" : "N";
        tempLon += (longitude < 0) ? "W" : "E";

        return new String[]{tempLat, tempLon};
    }

    /**
     * Maps a bearing in degrees to one of eight 45-degree compass sectors; each upper bound is
     * inclusive, so 22 gives "N", 22.5 gives "NE" and 100 gives "E".
     */
    public static String getFormattedBearing(float bearing) {

        if (bearing <= 22) {
            return "N"; // north
        } else if (bearing <= 67) {
            return "NE"; // northeast
        } else if (bearing <= 112) {
            return "E"; // east
        } else if (bearing <= 157) {
            return "SE"; // southeast
        } else if (bearing <= 202) {
            return "S"; // south
        } else if (bearing <= 247) {
            return "SW"; // southwest
        } else if (bearing <= 292) {
            return "W"; // west
        } else if (bearing <= 337) {
            return "NW"; // northwest
        } else {
            return "N"; // north
        }
    }

    /**
     * Uses US formatting with a space as grouping separator, so 12345 becomes "12 345" and -1234
     * becomes "-1 234"; the result does not depend on the device locale.
     */
    public static String formatNumber(long number) {
        DecimalFormat otherSymbols = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols decimalFormatSymbols = otherSymbols.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(' ');
        otherSymbols.setDecimalFormatSymbols(decimalFormatSymbols);
        return otherSymbols.format(number);
    }

    /**
     * Elapsed time as H:MM:SS, for example 3723000 ms gives "1:02:03".
     */
    /**
     * An altitude in metres shown in the given unit, feet or metres, rounded and grouped as
     * formatNumber does; no data shows as "-".
     */
    public String formatWithUnit(float altitudeM, String unit) {
        // Compared against the same no-data status value used for the lowest and highest labels.
        if (altitudeM == AltitudesManager.getInstance().STATUS_NO_DATA) {
            return "-";
        }
        // Only an exact match with the feet unit string converts; any other unit string leaves the
        // value in metres. Example: 1000 m in feet is 3280.84, shown as "3 281" plus the unit.
        double value = unit.equals(context.getString(R.string.unit_feet)) ? altitudeM * METERS_TO_FEET : altitudeM;
        return formatNumber(Math.round(value)) + " " + unit;
    }

    /**
     * Hours are not wrapped at 24, so 90000000 ms gives "25:00:00"; minutes and seconds are taken
     * modulo 60.
     */
    public static String formatDuration(long millis) {
        return String.format(Locale.US, "%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60, TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    // pace in milliseconds per 1 km
    public Spannable formatPace(Context context, long paceInMS) {
        Spannable spannable;
        if (unit == Units.METRIC) {
            long paceInMsPerKm = paceInMS;
            String timeString = "";
            String unit = "";
            // At one hour per km or more the text switches to HH:MM:SS with the h/km unit; below
            // that it uses MM:SS with min/km.
            if (paceInMsPerKm >= 3_600_000) {
                timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(paceInMsPerKm),
                        TimeUnit.MILLISECONDS.toMinutes(paceInMsPerKm)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(paceInMsPerKm)),
                        TimeUnit.MILLISECONDS.toSeconds(paceInMsPerKm) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(paceInMsPerKm)));
                unit = context.getString(R.string.h_km);
            } else {
                // Minutes are total minutes less whole hours and seconds are total seconds less
                // whole minutes, so 330000 ms gives "05:30".
                timeString = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(paceInMsPerKm)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(paceInMsPerKm)),
                        TimeUnit.MILLISECONDS.toSeconds(paceInMsPerKm) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(paceInMsPerKm)));
                unit = context.getString(R.string.min_km);
            }
            String wholePaceText = timeString + " " + unit;
            spannable = new SpannableString(wholePaceText);
            spannable.setSpan(new RelativeSizeSpan(.75f), timeString.length(), spannable.length(), 0);
        } else { // IMPERIAL
            // Multiplying by 1.609344 km per mile turns a per-km pace into a per-mile pace,
            // truncated to whole ms: 330000 gives 531083, shown as "08:51".
            long paceInMsPerMi = (long) ((paceInMS * 1.609344));
            String timeString = "";
            String unit = "";
            if (paceInMsPerMi >= 3_600_000) {
                timeString = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(paceInMsPerMi),
                        TimeUnit.MILLISECONDS.toMinutes(paceInMsPerMi)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(paceInMsPerMi)),
                        TimeUnit.MILLISECONDS.toSeconds(paceInMsPerMi) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(paceInMsPerMi)));
                unit = context.getString(R.string.h_mile);
            } else {
                timeString = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(paceInMsPerMi)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(paceInMsPerMi)),
                        TimeUnit.MILLISECONDS.toSeconds(paceInMsPerMi) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(paceInMsPerMi)));
                unit = context.getString(R.string.min_mile);
            }
            String wholePaceText = timeString + " " + unit;
            spannable = new SpannableString(wholePaceText);
            // The three-quarter-size span starts at the space before the unit, so only the time
            // stays full size.
            spannable.setSpan(new RelativeSizeSpan(.75f), timeString.length(), spannable.length(), 0);
        }
        return spannable;
    }

    /**
     * Builds a two-line promotion: the watch-ad string in bold, then the free-access string at
     * half size on the next line.
     */
    public SpannableStringBuilder getFreeOverlayWatchAdText() {
        String watchAd = context.getString(R.string.watch_ad);
        String freeAccess = context.getString(R.string.free_access_60_min);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(watchAd);
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append(freeAccess);
        StyleSpan s1 = new StyleSpan(Typeface.BOLD);
        spannableStringBuilder.setSpan(s1, 0, watchAd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The half-size span starts at the newline, so it covers the whole second line.
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), watchAd.length(), spannableStringBuilder.length(), 0);

        return spannableStringBuilder;
    }

    /**
     * One m/s is 3.6 km/h, so 10 m/s gives 36.
     */
    private float msToKmH(float ms) {
        return 3.6f * ms;
    }

    /**
     * One m/s is about 2.23704 mph, so 10 m/s gives about 22.37.
     */
    private float msToMph(float ms) {
        return 2.23704f * ms;
    }

}
