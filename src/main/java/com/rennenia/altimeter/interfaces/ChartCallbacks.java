/*
 * Declares a callback that hands over a linked list of integer altitude values together with the
 * chart divider models.
 */
package com.rennenia.altimeter.interfaces;

import com.rennenia.altimeter.models.ChartDividerModel;

import java.util.ArrayList;
import java.util.LinkedList;

public interface ChartCallbacks {

    void onChartUpdate(LinkedList<Integer> altitudeValues, ArrayList<ChartDividerModel> chartDividerModels);
}
