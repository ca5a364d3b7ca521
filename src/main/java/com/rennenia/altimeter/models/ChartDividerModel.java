package com.rennenia.altimeter.models;

/**
 * A time divider on the altitude chart: the chart position it stands at and its label.
 */
public class ChartDividerModel {

    private final int position;
    private final String text;

    public ChartDividerModel(int position, String text) {
        this.position = position;
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
