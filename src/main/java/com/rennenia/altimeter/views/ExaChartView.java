/*
 * Draws the newest altitude values as a line with a fading fill over a scale that updateScale fits
 * to them, plus divider lines with labels and the scale's top and bottom altitudes. The chart is
 * redrawn from stored state only: setAltitudeValues and clear recompute the scale, while
 * setDividerPositions, setNumberOfFragments and setRange only store their value. Set the range
 * before the values, so the scale is fitted to the values that will be shown.
 */
package com.rennenia.altimeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.models.ChartDividerModel;
import com.rennenia.altimeter.utils.UnitsFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.gpx.io.AppPreferences;

/**
 * The dashboard's altitude over time: the newest numberOfFragments values (one per chart tick,
 * newest first, drawn at the right edge) as a line with a fading fill, the scale's top and bottom altitude, and a vertical
 * line with its text at each divider, whose position counts values back from the newest.
 */
public class ExaChartView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Integer> altitudeValues = new LinkedList<>();
    private List<ChartDividerModel> dividerPositions = new ArrayList<>();
    private int numberOfFragments = 60;
    private int unit;
    private AppPreferences.ThemeMode theme = AppPreferences.ThemeMode.LIGHT;
    private float topPoint;
    private float bottomPoint;

    public ExaChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        fillPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        setTheme(theme);
    }

    public void setNumberOfFragments(int numberOfFragments) {
        // At least two values, so the step in onDraw, width / (numberOfFragments - 1), never
        // divides by zero; a range of 1 becomes 2, one step across the full width.
        this.numberOfFragments = Math.max(2, numberOfFragments);
    }

    /**
     * The time the chart spans, in minutes; the chart takes one value a minute, so it shows as
     * many values.
     */
    public void setRange(int range) {
        setNumberOfFragments(range);
    }

    /**
     * 0 shows the scale in metres, any other value in feet.
     */
    public void setUnit(int unit) {
        this.unit = unit;
        invalidate();
    }

    public void setTheme(AppPreferences.ThemeMode theme) {
        this.theme = theme;
        // Any mode other than LIGHT gets the dark colours.
        boolean dark = theme != AppPreferences.ThemeMode.LIGHT;
        int line = getResources().getColor(R.color.ColorAccent);
        linePaint.setColor(line);
        fillPaint.setColor(line);
        dividerPaint.setColor(dark ? Color.GRAY : Color.LTGRAY);
        labelPaint.setColor(dark ? Color.WHITE : Color.DKGRAY);
        invalidate();
    }

    public void setAltitudeValues(List<Integer> altitudeValues) {
        // The caller's list is kept as given, and the scale is refitted to its current contents.
        this.altitudeValues = altitudeValues;
        updateScale(Float.NaN, Float.NaN);
    }

    public void setDividerPositions(List<ChartDividerModel> dividerPositions) {
        this.dividerPositions = dividerPositions;
    }

    /**
     * Fits the scale to the values shown; NaN for both takes them from the values alone, other
     * values widen the scale to include them.
     */
    public void updateScale(float top, float bottom) {
        // A NaN bound starts at the opposite extreme, so the first visible value replaces it.
        float max = Float.isNaN(top) ? -Float.MAX_VALUE : top;
        float min = Float.isNaN(bottom) ? Float.MAX_VALUE : bottom;
        for (Integer value : visibleValues()) {
            max = Math.max(max, value);
            min = Math.min(min, value);
        }
        // When no value and no bound have set them, min is still above max; the scale falls back
        // to 0, which gives -10 to 10.
        if (min > max) {
            min = 0;
            max = 0;
        }
        // A margin of 10 above and below keeps the line off the edges, and keeps topPoint -
        // bottomPoint at least 20, so onDraw never divides by zero; values 120 to 150 give 110 to
        // 160.
        topPoint = max + 10;
        bottomPoint = min - 10;
        invalidate();
    }

    public float getTopPoint() {
        return topPoint;
    }

    public float getBottomPoint() {
        return bottomPoint;
    }

    public void clear() {
        altitudeValues = new LinkedList<>();
        dividerPositions = new ArrayList<>();
        updateScale(Float.NaN, Float.NaN);
    }

    /**
     * Copies the list before taking the first numberOfFragments entries, the newest ones, so the
     * sublist does not depend on the caller's list.
     */
    private List<Integer> visibleValues() {
        List<Integer> values = new ArrayList<>(altitudeValues);
        return values.subList(0, Math.min(values.size(), numberOfFragments));
    }

    private String label(float altitudeM) {
        return new UnitsFormatter(getContext()).formatWithUnit(altitudeM,
                getContext().getString(unit == 0 ? R.string.unit_m : R.string.unit_feet));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        List<Integer> values = visibleValues();
        // Nothing is drawn before layout or without values.
        if (width == 0 || height == 0 || values.isEmpty()) {
            return;
        }
        // n values leave n - 1 gaps across the width, so the oldest possible value lands at x = 0;
        // width 590 with 60 values gives a step of 10.
        float step = width / (numberOfFragments - 1);
        float scale = height / (topPoint - bottomPoint);
        Path line = new Path();
        Path fill = new Path();
        // The fill starts at the bottom right corner, follows the line and drops to the bottom
        // under the oldest value drawn.
        fill.moveTo(width, height);
        for (int i = 0; i < values.size(); i++) {
            float x = width - i * step;
            // bottomPoint maps to the bottom edge and topPoint to the top; height 300 with a scale
            // of 110 to 160 gives 6 px per unit, so 150 is drawn at y = 60.
            float y = height - (values.get(i) - bottomPoint) * scale;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            fill.lineTo(x, y);
        }
        fill.lineTo(width - (values.size() - 1) * step, height);
        fill.close();
        // ANDing with 0x66FFFFFF keeps the colour and limits its alpha to 0x66, so an opaque
        // accent fades from 0x66 at the top to transparent at the bottom.
        fillPaint.setShader(new LinearGradient(0, 0, 0, height, linePaint.getColor() & 0x66FFFFFF, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawPath(fill, fillPaint);
        canvas.drawPath(line, linePaint);
        for (ChartDividerModel divider : dividerPositions) {
            // A position counts steps back from the right edge; positions past numberOfFragments -
            // 1 fall left of 0 and are not drawn.
            float x = width - divider.getPosition() * step;
            if (x >= 0) {
                canvas.drawLine(x, 0, x, height, dividerPaint);
                canvas.drawText(divider.getText(), x + 4, labelPaint.getTextSize(), labelPaint);
            }
        }
        // The top label sits on the second text line, below the divider labels drawn on the first.
        canvas.drawText(label(topPoint), 4, labelPaint.getTextSize() * 2, labelPaint);
        canvas.drawText(label(bottomPoint), 4, height - 4, labelPaint);
    }
}
