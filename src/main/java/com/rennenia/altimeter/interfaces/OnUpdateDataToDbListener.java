/*
 * Declares a callback that receives the last altitude when data is to be written to the database.
 */
package com.rennenia.altimeter.interfaces;

public interface OnUpdateDataToDbListener {

    void onUpdateDataToDb(float lastAltitude);
}
