/*
 * Summarizes an altitude profile for a challenge and reports it as analytics events.
 * calculateAndSend takes the marker altitudes and simplifies the profile with the
 * Ramer–Douglas–Peucker algorithm, which drops changes under the tolerance. It then splits the
 * simplified profile into rises and drops and sends their sums and counts along with the time,
 * speed and distance. The distance comes from setTotalDistance, and reset clears the lists and the
 * distance after each send.
 */
package com.rennenia.altimeter.helpers;

import android.content.Context;

import analytics.Analytics;
import model.MapMarker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CompetitionManager {

    private static CompetitionManager competitionManager;
    /**
     * Simplification tolerance: the largest allowed gap, on an index-by-altitude plane, between a
     * dropped point and the simplified line.
     */
    private final int EPSILON = 40;

    private double startUphillAltitude;
    private double startDownhillAltitude;
    private double endAltitude;
    private double currentAltitude = -9999;
    private double startAltitude = -9999;
    private double totalDistance = 0;
    private CurrentDirection currentDirection = CurrentDirection.NONE;
    private List<Double> uphillsList = new ArrayList<>();
    private List<Double> downhillsList = new ArrayList<>();

    private enum CurrentDirection {
        NONE,
        UPHILL,
        DOWNHILL;
    }

    public static CompetitionManager getInstance() {
        if (competitionManager == null) {
            competitionManager = new CompetitionManager();
        }
        return competitionManager;
    }

    public CompetitionManager() {
        reset();
    }

    private void reset() {
        currentDirection = CurrentDirection.NONE;
        currentAltitude = -9999;
        startAltitude = -9999;
        totalDistance = 0;
        uphillsList = new ArrayList<>();
        downhillsList = new ArrayList<>();
    }

    public void updateAltitude(double altitude) {
    }

    /**
     * Sends nothing and keeps its state when there are fewer than two markers.
     */
    public void calculateAndSend(Context context, LinkedList<MapMarker> chartModels) {
        LinkedList<Double> altitudes = new LinkedList<>();
        for (MapMarker model : chartModels) {
            altitudes.add(new Double(model.getAltitude()));
        }
        if (altitudes.size() > 1) {
            // calculations
            Double[] array = altitudes.toArray(new Double[altitudes.size()]);
            double[] result = ramerDouglasPeuckerFunction(array, 0, array.length - 1);
            // -9999 marks that no previous point has been seen yet.
            double temp = -9999;
            for (double d : result) {
                if (temp != -9999) {
                    // Equal neighbours add to neither list. Example: the simplified profile [0,
                    // 100, 0] gives one uphill of 100 and one downhill of 100.
                    if (temp < d) {
                        uphillsList.add(d - temp);
                    } else if (temp > d) {
                        downhillsList.add(temp - d);
                    }
                }
                temp = d;
            }

            // Definiujemy zmienne Hs oraz Hf, oraz odleglość między nimi Hf – Hs ( różnica wysokości między startem a ustawionym celem )
            double Hf = array[array.length-1], Hs = array[0], Hf_Hs = Hf - Hs;

            // czyli to co chce poprownac to
            // Suma podejsc - suma zejsc < Hf - Hs
            // different = ( ∑ podejsc - ∑ zejść) - (Hf – Hs)

            double sumUp = 0, sumDown = 0;
            for (Double d : uphillsList) {
                sumUp += d;
            }

            for (Double d : downhillsList) {
                sumDown += d;
            }

            double dif = (sumUp - sumDown) - Hf_Hs;
            long timeMillis = chartModels.getLast().getTimestamp() - chartModels.getFirst().getTimestamp();
            // Whole minutes, rounded down.
            long time = (timeMillis / 1000) / 60;
            // Distance per whole second of elapsed time. Under one second the divisor is 0, which
            // gives Infinity or NaN, and Math.round turns those into Long.MAX_VALUE or 0.
            long speed = Math.round(totalDistance / (timeMillis / 1000));

            Analytics.getInstance(context).sendEvent("Challenge", "Data", "Deviation_[UP-DOWN] - [Hf-Hs]", (int) Math.abs(dif));
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "SUM_UP", (int) sumUp);
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "PICK_UP", uphillsList.size());
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "SUM_DOWN", (int) sumDown);
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "PICK_DOWN", downhillsList.size());
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "Hf-Hs", (int) Math.abs(Hf_Hs));
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "Speed", speed);
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "Time", time);
            Analytics.getInstance(context).sendEvent("Challenge", "Data", "Distance", (int) totalDistance);


            // Clears the lists and the distance so the next challenge starts fresh.
            reset();
        }
    }


    /**
     * Treats each altitude as the point (index, altitude) and measures each interior point's
     * distance to the line through the start and end points. If the farthest point is at least
     * EPSILON away, both halves are simplified separately and joined with the split point kept
     * once; otherwise only the two end altitudes remain. Example: [0, 100, 0] is kept whole
     * because its middle point is 100 away, while [0, 30, 0] becomes [0, 0]. Only altitudes are
     * returned, not indices.
     */
    protected double[] ramerDouglasPeuckerFunction(Double[] points, int start, int end) {
        double a = end - start;
        double b = points[end] - points[start];
        double c = -(start * b - points[start] * a);

        double maxDistance = 0.0;
        int maxPoint = 0;

        double norm = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        for (int i = start + 1; i < end; i++) {
            double distance = Math.abs(i * b - points[i] * a + c) / norm;

            if (distance > maxDistance) {
                maxPoint = i;
                maxDistance = distance;
            }
        }

        if (maxDistance >= EPSILON) {
            double[] temp1 = ramerDouglasPeuckerFunction(points, start, maxPoint);
            double[] temp2 = ramerDouglasPeuckerFunction(points, maxPoint, end);

            double[] result = new double[(temp1.length - 1) + temp2.length];
            // The last entry of the first half is the split point, which also starts the second
            // half, so it is left out here.
            System.arraycopy(temp1, 0, result, 0, temp1.length - 1);
            System.arraycopy(temp2, 0, result, temp1.length - 1, temp2.length);
            return result;
        } else {
            return new double[]{
                    points[start],
                    points[end],
            };
        }
    }

    public void setTotalDistance(double distance) {
        this.totalDistance = distance;
    }
}
