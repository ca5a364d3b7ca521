/*
 * Declares two no-argument callbacks, autopause and autostart, for implementers to react to.
 */
package com.rennenia.altimeter.interfaces;

public interface AutopauseCallbacks {

    void autopause();

    void autostart();
}
