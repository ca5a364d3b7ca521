/*
 * Draws a track as an area chart of altitude or speed against distance or time, labels its axes,
 * and lets the user touch the curve to pick a point. setTrack copies the track into draw order,
 * finds the value ranges and pushes them to the partner view set with setExaChartView. onDraw then
 * rebuilds the paths and the pointList of screen positions on every frame. handleTouch only stores
 * the touch position and redraws; onDraw resolves it to the nearest plotted point and reports it
 * through GraphCallbacks. onSizeChanged supplies the view size and margins that every position
 * depends on, so a track set before layout is scaled once the view has a size.
 */
package com.rennenia.altimeter.views;

import callbacks.GraphCallbacks;

import app.gpx.io.AppPreferences;
import com.rennenia.altimeter.utils.LogUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.rennenia.altimeter.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.MapMarker;

public class ExaV2GraphView extends View {

    /** What the curve shows: the altitude or the speed. */
    public enum ChartMode { ELEVATION, SPEED }

    /** What the x axis runs along: the distance covered or the time. */
    public enum RangeMode { DISTANCE, TIME }

    private final Paint dotPaint, gridPaint, tickPaint, labelPaint, textPaint, axisPaint;
    private NumberFormat distanceFormat;
    private Context context;
    /**
     * Unit system: 1 selects feet and miles for values and labels, and any other value selects
     * meters and kilometers.
     */
    private int unitMode;
    /**
     * Lowest altitude of the scale, with -1 meaning unset; setTrack may lower it by the 50-unit
     * padding.
     */
    private float bottomValue;
    /**
     * Pixel width per point index, so that the first and last of n points are n - 1 steps apart
     * across the drawable width; handleTouch divides by it.
     */
    private double stepWidth;
    /**
     * Highest altitude of the scale, with -1 meaning unset.
     */
    private float topValue;
    /**
     * Pairs of (x, height above baseline) as Floats for the curve drawn last, one per track point,
     * in trackPoints order; findNearestPoint searches it.
     */
    private ArrayList pointList;
    /**
     * Track markers in draw order: index 0 sits at the left edge of the plot.
     */
    private List<MapMarker> trackPoints;
    private GraphCallbacks callbacks;
    private int viewWidth;
    private int viewHeight;
    private float totalDistance;
    /**
     * Height above the baseline where the lowest value is drawn; onDraw recomputes it each frame
     * and speed mode changes it to 0 mid-draw.
     */
    private float plotTop;
    private boolean historyMode;
    private float averageValue;
    private long totalDuration;
    /**
     * Vertical span in pixels between the lowest and highest value of the scale.
     */
    private float plotHeight;
    /**
     * Set by setTrack; it decides the point order, which marker's time step is used, and how the
     * distance label is measured.
     */
    private boolean reversed;
    private int bottomMargin;
    private int sideMargin;
    private boolean touching;
    private AppPreferences.ThemeMode theme;
    private boolean paramsSet;
    private float touchX, speedMax, speedMin;
    private ChartMode chartMode;
    private RangeMode rangeMode;
    /**
     * Partner view that receives this view's value range in setTrack; it must be set first, or
     * setTrack throws on the null reference.
     */
    private ExaV2GraphView chartView;
    /**
     * Point index last touched, or the last index when neither touching nor in history mode;
     * onDraw compares it with the point count before reporting a selection.
     */
    private int markerIndex;
    private int markerIndexReversed;
    private int touchIndex;
    /**
     * Selected point as (index into pointList, x in pixels).
     */
    private Pair selectedPoint;
    private int selectedIndexFromEnd;
    private final Paint linePaint, fillPaint, speedFillPaint;
    /**
     * Set by setChartMode so that the next frame keeps the selected index instead of searching by
     * touch position.
     */
    private boolean pendingSelection;
    /**
     * True when the distance axis uses its short unit (meters, or feet in imperial mode);
     * drawTimeAxis sets it and drawAxisLabels reads it later in the same frame.
     */
    private boolean imperial;

    /**
     * Builds every paint once here; onDraw and setTheme only change colors and shaders afterwards.
     * The line and dot colors follow the theme read from preferences.
     */
    public ExaV2GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        this.context = context;
        pointList = new ArrayList<>();
        theme = AppPreferences.getTheme(context);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        if (theme == AppPreferences.ThemeMode.BLACK_OLD)
            linePaint.setColor(getResources().getColor(R.color.chart_line_color));
        else
            linePaint.setColor(getResources().getColor(R.color.accent_color));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        speedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        speedFillPaint.setDither(true);
        speedFillPaint.setStyle(Paint.Style.FILL);
        speedFillPaint.setStrokeJoin(Paint.Join.ROUND);
        speedFillPaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.FILL);
        if (theme == AppPreferences.ThemeMode.BLACK_OLD)
            dotPaint.setColor(getResources().getColor(R.color.chart_line_color));
        else
            dotPaint.setColor(getResources().getColor(R.color.accent_color));
        dotPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        gridPaint = new Paint();
        gridPaint.setDither(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.divider_color));
        gridPaint.setStrokeWidth(1);

        tickPaint = new Paint();
        tickPaint.setDither(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(getResources().getColor(R.color.secondary_text_color));
        tickPaint.setStrokeWidth(1);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size_small));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(getResources().getColor(R.color.secondary_text_color));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size_small));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.secondary_text_color));

        axisPaint = new Paint();
        axisPaint.setColor(getResources().getColor(R.color.secondary_text_color));
        // The list is synchronized, and reset and setTrack later replace it with a new
        // synchronized copy rather than clearing it.
        trackPoints = Collections.synchronizedList(new LinkedList<MapMarker>());

        // One decimal in the default locale, rounded down, so 2.37 km shows as 2.3 and never
        // overstates the distance covered.
        distanceFormat = NumberFormat.getInstance(Locale.getDefault());
        distanceFormat.setMaximumFractionDigits(1);
        distanceFormat.setMinimumFractionDigits(1);
        distanceFormat.setRoundingMode(RoundingMode.DOWN);

        pendingSelection = false;
    }

    /**
     * Draws the unit caption of each axis: the y caption in the top-left corner and the x caption
     * above the bottom margin at the right.
     */
    private void drawAxisLabels(Canvas canvas) {
        String xAxisLabel = "", yAxisLabel = "";

        Rect rectA = new Rect();
        Rect rectB = new Rect();

        // Mode 0 is metric. The imperial flag here only means the short distance unit, so metric
        // short tracks get the meter caption.
        if (unitMode == 0) {
            if (imperial)
                xAxisLabel = context.getString(R.string.graph_unit_meter);
            else
                xAxisLabel = context.getString(R.string.graph_unit_kilometer);

            if (chartMode == ChartMode.ELEVATION)
                yAxisLabel = context.getString(R.string.graph_average_elevation);
            else
                yAxisLabel = context.getString(R.string.graph_average_speed);
        } else {
            if (imperial)
                xAxisLabel = context.getString(R.string.graph_unit_foot);
            else
                xAxisLabel = context.getString(R.string.graph_unit_mile);

            if (chartMode == ChartMode.ELEVATION)
                yAxisLabel = context.getString(R.string.elevation_unit_feet);
            else
                yAxisLabel = context.getString(R.string.graph_speed_unit_miles);
        }

        // In time mode a single time caption replaces whichever distance unit was chosen above.
        if (rangeMode == RangeMode.TIME)
            xAxisLabel = context.getResources().getString(R.string.time);

        textPaint.getTextBounds(xAxisLabel, 0, xAxisLabel.length(), rectA);
        textPaint.getTextBounds(yAxisLabel, 0, yAxisLabel.length(), rectB);

        // Text is drawn centered, so adding half the width puts the caption's left edge 20 px from
        // the left side.
        canvas.drawText(yAxisLabel, (rectB.width() / 2) + 20, (rectB.height() / 2) + 20, textPaint);


        // An empty or reset track has zero distance, and then the x caption is left out, just as
        // drawTimeAxis draws no labels.
        if (totalDistance != 0)
            canvas.drawText(xAxisLabel, viewWidth - 40 - ((rectA.width() / 2)), viewHeight - bottomMargin - 20, textPaint);

    }


    /**
     * Writes the selected point's value and its position along the x axis in one line at the top
     * right. Any index past the end is clamped to the last marker, so a track that shrank since
     * the last frame still gets a label.
     */
    private void drawSelectionInfo(Canvas canvas) {
        MapMarker selectedMarker = trackPoints.get((Integer) selectedPoint.first >= trackPoints.size() ? trackPoints.size() - 1 : (Integer) selectedPoint.first);
        double selectedValue = chartMode == ChartMode.ELEVATION ? selectedMarker.getAltitude() : selectedMarker.getSpeed();

        Rect rect = new Rect();
        String info;

        String distanceLabel;
        if (rangeMode == RangeMode.DISTANCE) {
            double dist = trackPoints.get((Integer) selectedPoint.first >= trackPoints.size() ? trackPoints.size() - 1 : (Integer) selectedPoint.first).getDistance();
            LogUtils.log("timeline value: " + dist + ", marker position: " + markerIndex + ", rev: " + markerIndexReversed);
            // Without reversal trackPoints[0] is the track's last marker, so its distance minus
            // the selected one gives the position measured from the left of the chart; a reversed
            // track uses the marker's own distance. Dividing by 1000 gives the kilometer figure.
            float d = (float) (!reversed ? (trackPoints.get(0).getDistance() - dist) : dist) / 1000f;
            if (unitMode == 0)
                distanceLabel = distanceFormat.format((d)) + " " + context.getString(R.string.kilometer);
            else
                distanceLabel = distanceFormat.format((toMiles(d))) + " " + context.getString(R.string.mile);
        } else {
            long time = trackPoints.get((Integer) selectedPoint.first >= trackPoints.size() ? trackPoints.size() - 1 : (Integer) selectedPoint.first).getTimestamp();
            // The absolute difference from the first plotted marker's timestamp, in milliseconds.
            // For example 3,725,000 ms prints as 01h:02m:05s.
            long timelineTime = Math.abs(trackPoints.get(0).getTimestamp() - time);
            distanceLabel = String.format("%02dh:%02dm:%02ds",
                    TimeUnit.MILLISECONDS.toHours(timelineTime),
                    TimeUnit.MILLISECONDS.toMinutes(timelineTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timelineTime) % TimeUnit.MINUTES.toSeconds(1));
        }

        String unitLabel;
        if (chartMode == ChartMode.ELEVATION) {
            if (unitMode == 1)
                unitLabel = formatGrouped(Math.round(toFeet(selectedValue))) + " " + context.getString(R.string.foot) + " " + context.getString(R.string.altitude);
            else
                unitLabel = formatGrouped(Math.round(selectedValue)) + " " + context.getString(R.string.meter) + " " + context.getString(R.string.altitude);
        } else {
            if (unitMode == 1)
                unitLabel = formatOneDecimal((float) (selectedValue * 0.621371192)) + " " + context.getString(R.string.speed_unit_miles);
            else
                unitLabel = formatOneDecimal((float) selectedValue) + " " + context.getString(R.string.speed_unit_kph);
        }

        info = unitLabel + "   I   " + distanceLabel;
        textPaint.getTextBounds(info, 0, info.length(), rect);
        // With centered text, the label's right edge lands 40 px from the right side of the view.
        canvas.drawText(info, viewWidth - 40 - ((rect.width() / 2)), (rect.height() / 2) + 24, textPaint);
    }

    /**
     * Shows the first plotted marker's altitude when no marker index is set, in the same format as
     * the selection label.
     */
    private void drawStartLabel(Canvas canvas) {
        double startValue = trackPoints.get(0).getAltitude();
        Rect rect = new Rect();
        String elevation;
        if (unitMode == 1)
            elevation = formatGrouped(Math.round(toFeet(startValue))) + " " + context.getString(R.string.foot) + " " + context.getString(R.string.altitude);
        else
            elevation = formatGrouped(Math.round(startValue)) + " " + context.getString(R.string.meter) + " " + context.getString(R.string.altitude);

        textPaint.getTextBounds(elevation, 0, elevation.length(), rect);
        canvas.drawText(elevation, viewWidth - 20 - (rect.width() / 2), (rect.height() / 2) + 24, textPaint);
    }

    /**
     * Draws six x-axis labels from right to left, each giving the distance or time at that pixel
     * column. Zero is not labelled. For 12 km the labels read 12.0, 10.0, 8.0, 6.0, 4.0, 2.0.
     */
    private void drawTimeAxis(Canvas canvas) {
        if (totalDistance == 0) return;

        float distanceInterval = totalDistance / 6;
        double timeInterval = (totalDuration / 6.0);
        String label;

        // The time mode uses the medium text size and the distance mode the small one; the size is
        // set again on every frame because both modes share labelPaint.
        int idx = 0;
        if (rangeMode == RangeMode.DISTANCE)
            labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size_small));
        else
            labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size_medium));

        // Short tracks are labelled in meters / feet instead of kilometers / miles
        if (unitMode == 0) {
            // Under 1 km the step is shown in meters: 0.6 km gives a 0.1 km step, which becomes
            // 100, so the labels read 600 down to 100.
            if (totalDistance < 1f) {
                distanceInterval = distanceInterval * 1000f;
                imperial = true;
            } else {
                imperial = false;
            }
        } else {
            // The imperial step is based on miles, and under one mile it is shown in feet: 0.8 km
            // is about 0.497 mi, a step of about 0.083 mi, which is about 437 ft.
            float miles = (float) (toMiles(totalDistance));
            distanceInterval = miles / 6;
            if (miles < 1f) {
                distanceInterval = distanceInterval * 5280f;
                imperial = true;
            } else {
                imperial = false;
            }
        }


        // Labels start at the full range at the right edge and go down by one step per column.
        float value = distanceInterval * 6f;
        long timeValue = (long) (timeInterval * 6.0);

        // Columns start at the drawable width and move left by a sixth of it. The idx guard caps
        // the labels at six, whatever the float rounding does to i.
        for (float i = viewWidth - sideMargin; ((i > 0) && (idx < 6)); i -= (viewWidth - sideMargin) / 6f, idx++) {
            Rect rect = new Rect();

            if (rangeMode == RangeMode.DISTANCE) {
                if (imperial)
                    label = String.format("%d", (int) (value));
                else
                    label = String.format("%.1f", value);

                labelPaint.getTextBounds(label, 0, label.length(), rect);
                // The baseline sits at the middle of the bottom margin plus half the text height,
                // which centers the label vertically in the margin.
                canvas.drawText(label, i, viewHeight - (bottomMargin / 2) + (rect.height() / 2), labelPaint);
                value -= distanceInterval;
            } else {

                // The shape of every label follows the full duration, checked from short to long:
                // under ten minutes m:ss, under an hour mm:ss, under ten hours h:mm:ss, and
                // otherwise hh:mm:ss.
                if (timeValue < TimeUnit.MINUTES.toMillis(1))
                    label = String.format("%01d" + ":" + "%02d",
                            TimeUnit.MILLISECONDS.toMinutes(timeValue) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeValue) % TimeUnit.MINUTES.toSeconds(1));
                else if (timeValue < TimeUnit.MINUTES.toMillis(10))
                    label = String.format("%01d" + ":" + "%02d",
                            TimeUnit.MILLISECONDS.toMinutes(timeValue) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeValue) % TimeUnit.MINUTES.toSeconds(1));
                else if (timeValue < TimeUnit.HOURS.toMillis(1))
                    label = String.format("%02d" + ":" + "%02d",
                            TimeUnit.MILLISECONDS.toMinutes(timeValue) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeValue) % TimeUnit.MINUTES.toSeconds(1));
                else if (timeValue < TimeUnit.HOURS.toMillis(10))
                    label = String.format("%01d" + ":" + "%02d" + ":" + "%02d",
                            TimeUnit.MILLISECONDS.toHours(timeValue),
                            TimeUnit.MILLISECONDS.toMinutes(timeValue) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeValue) % TimeUnit.MINUTES.toSeconds(1));
                else
                    label = String.format("%02d" + ":" + "%02d" + ":" + "%02d",
                            TimeUnit.MILLISECONDS.toHours(timeValue),
                            TimeUnit.MILLISECONDS.toMinutes(timeValue) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeValue) % TimeUnit.MINUTES.toSeconds(1));

                labelPaint.getTextBounds(label, 0, label.length(), rect);
                canvas.drawText(label, i, viewHeight - (bottomMargin / 2) + (rect.height() / 2), labelPaint);
                // timeInterval is a double, so the fraction is dropped only when the result is
                // cast back to milliseconds.
                timeValue = (long) (timeValue - timeInterval);
            }
        }
    }

    /**
     * Returns (index, x) of the plotted point whose x is closest to target. It maps each distance
     * to its x, sorts the distances, and looks up the first list index with the winning x.
     * Example: x values 0, 50 and 100 with target 60 give distances 60, 10 and 40, so the result
     * is (1, 50). Points sharing one x resolve to the lowest index. Equal distances on both sides
     * keep only the x stored last. An empty list returns null.
     */
    private Pair findNearestPoint(float target, ArrayList xCoordinate) {
        Map<Float, Float> differences = new HashMap<>();
        for (Iterator iterator = xCoordinate.iterator(); iterator.hasNext(); ) {
            Pair i = (Pair) iterator.next();
            differences.put(Math.abs(((Float) i.first) - target), (Float) i.first);
        }
        ArrayList<Float> differencesList = new ArrayList<>(differences.keySet());
        Collections.sort(differencesList);

        for (int i = 0; i < xCoordinate.size(); i++) {
            if (Float.compare(((Float) ((Pair) xCoordinate.get(i)).first), differences.get(differencesList.get(0))) == 0)
                return new Pair(i, differences.get(differencesList.get(0)));
        }
        return null;
    }

    /**
     * Whole number with US grouping and a space as separator, for example 12345 becomes "12 345".
     */
    private String formatGrouped(long input) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(input);
    }

    /**
     * Uses the default locale, so the decimal separator may be a comma.
     */
    private String formatOneDecimal(float value) {
        return String.format("%.1f", value);
    }

    /**
     * Turns the touch x into a point index by dividing by the even step width and rounding. The
     * selection dot itself is placed later by findNearestPoint using the real plotted positions.
     * Touches are ignored without a callback or with fewer than two points.
     */
    private void handleTouch(MotionEvent event) {
        if ((callbacks != null) && (trackPoints.size() > 1)) {
            try {
                touchX = event.getX();
                double percent = touchX / stepWidth;
                // The size terms cancel, so markerIndex equals the rounded index: 7 points across
                // 600 px give a 100 px step, and a touch at 240 gives index 2.
                markerIndex = trackPoints.size() - (trackPoints.size() - ((int) Math.round(percent)));
                // The same index counted from the other end, giving 5 in the example above.
                markerIndexReversed = trackPoints.size() - ((int) Math.round(percent));
                touchIndex = trackPoints.size() - (trackPoints.size() - ((int) Math.round(percent)));
                touching = true;
                // Drawing happens in onDraw, which picks the point and fires the callback while
                // touching is still true.
                invalidate();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private double toMiles(double km) {
        return km * 0.621371192;
    }

    private double toFeet(double m) {
        return m * 3.2808;
    }

    /**
     * Empties the chart and puts the -1 unset sentinels back on all four range bounds. The zero
     * distance turns off the axis labels.
     */
    public void reset() {
        trackPoints = Collections.synchronizedList(new LinkedList<MapMarker>());
        bottomValue = -1;
        topValue = -1;
        speedMin = -1;
        speedMax = -1;
        totalDistance = 0;
        invalidate();
    }

    public float getBottomPoint() {
        return bottomValue;
    }

    public List<MapMarker> getElevationValues() {
        return trackPoints;
    }

    public float getTopPoint() {
        return topValue;
    }

    /**
     * Loads a new track and derives everything else from it: total distance and duration, the
     * draw-order copy, the step width and the value ranges. An empty track is ignored and leaves
     * the previous state in place.
     */
    public void setTrack(LinkedList<MapMarker> track, boolean reversed) {
        if (track.size() == 0) return;
        this.reversed = reversed;

        // The last marker's distance divided by 1000, the kilometer figure used by all axis
        // labelling.
        totalDistance = track.getLast().getDistance() / 1000f;

        if (track.size() > 0)
            this.totalDuration = Math.abs(track.getFirst().getTimestamp() - track.getLast().getTimestamp());

        // The copy is reversed, and reversed back when the flag is set, so an unreversed track is
        // drawn last marker first.
        this.trackPoints = Collections.synchronizedList(new LinkedList<>(track));
        Collections.reverse(this.trackPoints);
        if (reversed) Collections.reverse(this.trackPoints);

        // A one-point track would give zero steps, so one step is used instead to avoid dividing
        // by zero. Before layout viewWidth is 0, and onSizeChanged computes the width again.
        int size = track.size() - 1;
        if (size < 0) size = 0;
        else if (size == 0) size = 1;

        this.stepWidth = ((viewWidth - sideMargin) * 1.0 / size * 1.0);
        this.bottomValue = -1f;
        this.topValue = -1f;
        this.speedMin = -1f;
        this.speedMax = -1f;

        double sum = 0;
        Iterator elevationIterator = track.iterator();
        while (elevationIterator.hasNext())
            sum += ((MapMarker) elevationIterator.next()).getSpeed();
        this.averageValue = (float) (sum / track.size());

        // Scans the track for the altitude range and the highest speed. Because speedMin is forced
        // to 0, the speed scale always starts at zero.
        for (MapMarker mapMarker : track) {
            if ((this.bottomValue == -1) || mapMarker.getAltitude() < this.bottomValue)
                this.bottomValue = mapMarker.getAltitude();
            if ((this.topValue == -1) || mapMarker.getAltitude() > this.topValue)
                this.topValue = mapMarker.getAltitude();


            speedMin = 0f;
            if ((this.speedMax == -1) || mapMarker.getSpeed() > this.speedMax)
                this.speedMax = mapMarker.getSpeed();
        }

        // Keep the elevation range at least 50 units high, centered on the data
        if (this.topValue - this.bottomValue < 50f) {
            float diff = (50f - (this.topValue - this.bottomValue)) / 2f;
            this.topValue += diff;
            this.bottomValue -= diff;
        }

        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        chartView.setValueRange(this.topValue, this.bottomValue, this.speedMax, this.speedMin);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Runs before the empty check so that axis labels are still drawn once a distance is
            // known, and it sets the imperial flag before drawAxisLabels reads it.
            drawTimeAxis(canvas);

            if (trackPoints.isEmpty())
                return;

            // The plot area above the bottom margin is split into sixths: the lowest value is
            // drawn one sixth up and the highest five sixths up.
            plotTop = (viewHeight - bottomMargin) / 6f;
            plotHeight = ((viewHeight - bottomMargin) / 6f) * 4f;

            if (!touching && !historyMode) {
                markerIndex = trackPoints.size() - 1;
                markerIndexReversed = trackPoints.size() - 1;
            }

            if (chartMode == ChartMode.ELEVATION) {
                if (theme == AppPreferences.ThemeMode.BLACK_OLD) {
                    linePaint.setColor(getResources().getColor(R.color.chart_line_color));
                    dotPaint.setColor(getResources().getColor(R.color.chart_line_color));
                    // The fill fades from the theme color at the plot top to transparent at the
                    // baseline.
                    fillPaint.setShader(new LinearGradient(0, plotTop, 0, viewHeight - bottomMargin, getResources().getColor(R.color.chart_fill_color_chart), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                } else {
                    linePaint.setColor(getResources().getColor(R.color.accent_color));
                    dotPaint.setColor(getResources().getColor(R.color.accent_color));
                    fillPaint.setShader(new LinearGradient(0, plotTop, 0, viewHeight - bottomMargin, getResources().getColor(R.color.chart_fill_color), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                }
            } else {
                linePaint.setColor(getResources().getColor(R.color.chart_line_color_speed));
                dotPaint.setColor(getResources().getColor(R.color.chart_line_color_speed));
                fillPaint.setShader(new LinearGradient(0, plotTop, 0, viewHeight - bottomMargin, getResources().getColor(R.color.chart_fill_color_speed), Color.TRANSPARENT, Shader.TileMode.CLAMP));
                speedFillPaint.setShader(new LinearGradient(0, plotTop, 0, viewHeight - bottomMargin, getResources().getColor(R.color.chart_fill_color_speed_chart), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            }

            float normalizedY;

            Path linePath = new Path();
            Path fillPath = new Path();

            float startY;
            fillPath.moveTo(0, viewHeight - bottomMargin);
            try {
                startY = trackPoints.get(0).getAltitude();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Map the value into the plot area; a flat range sits on the plot top
            if (topValue != bottomValue) {
                // Heights are measured up from the baseline: with a 600 px area, plotTop 100 and
                // plotHeight 400, altitude 110 in the range 85 to 135 gives a fraction of 0.5 and
                // a height of 300.
                normalizedY = ((startY - bottomValue) * 1f) / ((topValue - bottomValue) * 1f);
                if (normalizedY != 0)
                    normalizedY = plotTop + (normalizedY * plotHeight);
                else
                    normalizedY = plotTop;
            } else
                normalizedY = plotTop;

            pointList.clear();

            double startX = 0.0;
            double xPosition = startX;

            // The fill outline starts at the baseline at the left edge, then rises to the first
            // point, so the area closes back down to the baseline.
            fillPath.lineTo((float) xPosition, viewHeight - bottomMargin - normalizedY);
            if (chartMode == ChartMode.ELEVATION)
                linePath.moveTo((float) xPosition, viewHeight - bottomMargin - normalizedY);

            for (int i = 0; i < trackPoints.size(); i++) {
                MapMarker marker = trackPoints.get(i);

                if (i == 0)
                    xPosition = startX;
                else {
                    if (rangeMode == RangeMode.DISTANCE) {
                        // In distance mode each point moves right by its share of the total
                        // distance: with 5 km over 1000 px, a 250 m gap adds 50 px. Zero-distance
                        // gaps add nothing, so such points share one x.
                        float v = trackPoints.get(i - 1).getDistance() - marker.getDistance();
                        float zeroSafe = v != 0 ? Math.abs(v) / (totalDistance * 1000f) : 0;
                        xPosition += (viewWidth - sideMargin) * (1.0) * zeroSafe * (1f);
                    } else {
                        final double step;
                        // In time mode the step is getIdleTime as a share of the total duration,
                        // read from the earlier marker in list order, or from the current one for
                        // a reversed track.
                        if (reversed)
                            step = (Math.abs(trackPoints.get(i).getIdleTime())) * 1.0 / (totalDuration * 1.0);
                        else
                            step = (Math.abs(trackPoints.get(i - 1).getIdleTime())) * 1.0 / (totalDuration * 1.0);
                        xPosition += (viewWidth - sideMargin) * (1.0) * step * (1f);
                    }
                }

                float altitude = marker.getAltitude();

                if (topValue != bottomValue) {
                    normalizedY = ((altitude - bottomValue) * 1f) / ((topValue - bottomValue) * 1f);
                    if (normalizedY != 0f)
                        normalizedY = plotTop + (normalizedY * plotHeight);
                    else
                        normalizedY = plotTop;
                } else
                    normalizedY = plotTop;

                fillPath.lineTo((float) xPosition, viewHeight - bottomMargin - normalizedY);

                if (chartMode == ChartMode.ELEVATION)
                    linePath.lineTo((float) xPosition, viewHeight - bottomMargin - normalizedY);

                // Each entry stores the height above the baseline, not a screen y, so readers
                // subtract it from viewHeight - bottomMargin.
                pointList.add(new Pair<>(Float.valueOf((float) xPosition), Float.valueOf(normalizedY)));
            }

            if (chartMode == ChartMode.ELEVATION) {
                Pair selected;

                // After a chart mode switch the previous index is kept, clamped to the new list,
                // and touchX moves onto its x so that later frames stay on the same point.
                if (pendingSelection && selectedPoint != null) {
                    pendingSelection = false;
                    int keptIndex = Math.min((Integer) selectedPoint.first, pointList.size() - 1);
                    selected = new Pair<>(keptIndex, Float.valueOf((float) ((Pair) pointList.get(keptIndex)).first));
                    touchX = (float) selected.second;
                } else
                    selected = findNearestPoint(touchX, pointList);

                selectedPoint = selected;
                // Counted from the end of the list, so the last point gives 1.
                selectedIndexFromEnd = trackPoints.size() - ((int) selected.first);
                float pointx = (float) selected.second;
                // The callback fires only on a frame caused by a touch, so redraws from resizing
                // or data updates stay silent.
                if (callbacks != null && trackPoints.size() > 1 && markerIndex < trackPoints.size() && touching)
                    callbacks.onPointSelected(trackPoints.get((int) selectedPoint.first));
                canvas.drawCircle(pointx, viewHeight - bottomMargin - (float) ((Pair) pointList.get((int) selected.first)).second, 10, dotPaint);
            }
            fillPath.lineTo((float) xPosition, viewHeight - bottomMargin);

            // In speed mode the altitude area built above is drawn with speedFillPaint, with no
            // line, as the background for the speed curve.
            if (chartMode == ChartMode.ELEVATION) {
                canvas.drawPath(linePath, linePaint);
                canvas.drawPath(fillPath, fillPaint);
            } else
                canvas.drawPath(fillPath, speedFillPaint);


            if (chartMode == ChartMode.SPEED) {

                // Speed uses its own scale, from the baseline up to five sixths of the area. With
                // speedMax 30 and a 600 px area, a speed of 15 is drawn 250 px up. These field
                // values stay until the next frame recomputes them.
                plotTop = 0;
                plotHeight = ((viewHeight - bottomMargin) / 6f) * 5f;

                fillPath = new Path();
                fillPath.moveTo(0, viewHeight - bottomMargin);

                startY = trackPoints.get(0).getSpeed();
                if (speedMax != speedMin) {
                    normalizedY = ((startY - speedMin) * 1f) / ((speedMax - speedMin) * 1f);
                    if (normalizedY != 0f)
                        normalizedY = plotTop + (normalizedY * plotHeight);
                    else
                        normalizedY = plotTop;
                } else
                    normalizedY = plotTop;

                // The list is rebuilt from speeds, so selection and the dot follow the speed curve
                // and not the altitude background.
                pointList.clear();

                fillPath.lineTo((float) startX, viewHeight - bottomMargin - normalizedY);
                // linePath holds nothing in speed mode until here, because the altitude pass only
                // draws into it in elevation mode.
                linePath.moveTo((float) startX, viewHeight - bottomMargin - normalizedY);

                pointList.add(new Pair<>(Float.valueOf((float) startX), Float.valueOf(normalizedY)));

                xPosition = startX;
                // The first point was added before the loop, so the loop starts at the second
                // point and keeps the list one entry per marker.
                for (int i = 1; i < trackPoints.size(); i++) {
                    MapMarker marker = trackPoints.get(i);

                    if (i == 0)
                        xPosition = 0;
                    else {
                        final double step;
                        if (rangeMode == RangeMode.DISTANCE) {
                            float v = trackPoints.get(i - 1).getDistance() - marker.getDistance();
                            float zeroSafe = v != 0 ? Math.abs(v) / (totalDistance * 1000f) : 0;
                            step = (viewWidth - sideMargin) * (1.0) * zeroSafe * (1f);
                        } else {
                            double vd = reversed ? (Math.abs(trackPoints.get(i).getIdleTime()))
                                    : (Math.abs(trackPoints.get(i - 1).getIdleTime()));
                            double ratio = vd * 1.0 / (totalDuration * 1.0);
                            step = (viewWidth - sideMargin) * (1.0) * ratio * (1f);
                        }

                        xPosition += step;
                    }

                    float speed = trackPoints.get(i).getSpeed();
                    if (speedMax != speedMin) {
                        normalizedY = ((speed - speedMin) * 1f) / ((speedMax - speedMin) * 1f);
                        if (normalizedY != 0f)
                            normalizedY = plotTop + (normalizedY * plotHeight);
                        else
                            normalizedY = plotTop;
                    } else
                        normalizedY = plotTop;

                    fillPath.lineTo((float) xPosition, viewHeight - bottomMargin - normalizedY);
                    linePath.lineTo((float) xPosition, viewHeight - bottomMargin - normalizedY);

                    pointList.add(new Pair<>(Float.valueOf((float) xPosition), Float.valueOf(normalizedY)));
                }

                fillPath.lineTo((float) xPosition, viewHeight - bottomMargin);
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(linePath, linePaint);

                Pair selected;

                if (pendingSelection && selectedPoint != null) {
                    pendingSelection = false;
                    int keptIndex = Math.min((Integer) selectedPoint.first, pointList.size() - 1);
                    selected = new Pair<>(keptIndex, Float.valueOf((float) ((Pair) pointList.get(keptIndex)).first));
                    touchX = (float) selected.second;
                } else
                    selected = findNearestPoint(touchX, pointList);

                selectedPoint = selected;
                selectedIndexFromEnd = trackPoints.size() - ((int) selected.first);
                float pointx = (float) selected.second;
                if (callbacks != null && trackPoints.size() > 1 && markerIndex < trackPoints.size() && touching)
                    callbacks.onPointSelected(trackPoints.get((int) selectedPoint.first));

                canvas.drawCircle(pointx, viewHeight - bottomMargin - (float) ((Pair) pointList.get((int) selected.first)).second, 10, dotPaint);
            }


            // Drawn after the curves so that the text stays on top of the fill.
            drawAxisLabels(canvas);
            if (markerIndex != -1)
                try {
                    drawSelectionInfo(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else
                drawStartLabel(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        touching = false;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chart_label_margin);
        sideMargin = context.getResources().getDimensionPixelSize(R.dimen.chart_side_margin);
        plotHeight = ((viewHeight - bottomMargin) / 6f) * 4f;
        plotTop = (viewHeight - bottomMargin) / 6f;
        if (trackPoints != null && trackPoints.size() > 0) {
            int size = trackPoints.size() - 1;
            if (size < 0) size = 0;
            else if (size == 0) size = 1;
            this.stepWidth = ((viewWidth - sideMargin) * 1.0 / size * 1.0);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                Log.d("AltimeterMap", "ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_DOWN: {
                Log.d("AltimeterMap", "ACTION_DOWN");
                handleTouch(event);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                Log.d("AltimeterMap", "ACTION_MOVE");
                handleTouch(event);
            }
            break;
            case MotionEvent.ACTION_UP: {
                Log.d("AltimeterMap", "ACTION_UP");
            }
        }
        return true;
    }

    public void setCallbacks(GraphCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Flags the next frame to keep the current selected index across the switch.
     */
    public void setChartMode(ChartMode chartMode) {
        this.chartMode = chartMode;
        pendingSelection = true;
    }

    public void setExaChartView(ExaV2GraphView chartView) {
        this.chartView = chartView;
    }

    /**
     * Takes the value range of the graph it is paired with, so both draw on one scale.
     */
    public void setValueRange(float topValue, float bottomValue, float speedMax, float speedMin) {
        this.topValue = topValue;
        this.bottomValue = bottomValue;
        this.speedMax = speedMax;
        this.speedMin = speedMin;
        invalidate();
    }

    public void setHistory(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public void setParamsSet(boolean paramsSet) {
        this.paramsSet = paramsSet;
    }

    public void setRangeMode(RangeMode rangeMode) {
        this.rangeMode = rangeMode;
    }

    /**
     * Recolors the line and dot only when the theme changes. onDraw sets the colors again for the
     * theme on each elevation frame, and speed mode uses its own colors.
     */
    public void setTheme(AppPreferences.ThemeMode theme) {
        if ((theme != this.theme) && (linePaint != null) && (dotPaint != null)) {
            switch (theme) {
                case AMOLED:
                case BLACK:
                case LIGHT:
                    linePaint.setColor(getResources().getColor(R.color.accent_color));
                    dotPaint.setColor(getResources().getColor(R.color.accent_color));
                    break;
                case BLACK_OLD:
                    linePaint.setColor(getResources().getColor(R.color.chart_line_color));
                    dotPaint.setColor(getResources().getColor(R.color.chart_line_color));
                    break;
                default:
                    break;
            }
        }
        this.theme = theme;
        this.invalidate();
    }

    /**
     * The new unit takes effect on the redraw that follows, since every label reads unitMode as it
     * is drawn.
     */
    public void setUnit(int type) {
        unitMode = type;
        this.invalidate();
    }
}
