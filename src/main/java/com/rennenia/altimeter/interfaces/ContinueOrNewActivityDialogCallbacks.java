/*
 * Declares callbacks for choosing to continue the current activity or start a new one.
 */
package com.rennenia.altimeter.interfaces;

public interface ContinueOrNewActivityDialogCallbacks {

    void onContinuneActivityClicked();
    void onStartNewActvitiyClicked();
}
