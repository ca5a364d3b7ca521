/*
 * Declares callbacks for the yes and no buttons of an error dialog.
 */
package com.rennenia.altimeter.interfaces;

public interface ErrorDialogCallbacks {

    void onErrorDialogYesClicked();
    void onErrorDialogNoClicked();
}
