/*
 * Declares five callbacks, each signalling that one of the main pager's layouts has been created.
 */
package com.rennenia.altimeter.interfaces;

public interface OnMainViewsPagerListener {

    void onDataViewLayoutCreated();
    void onAnalogViewLayoutCreated();
    void onCheckpointsLayoutCreated();
    void onChartViewLayoutCreated();
    void onMainViewsPagerLayoutCreated();
}
