/*
 * Declares a single callback for the OK button of an info dialog.
 */
package com.rennenia.altimeter.interfaces;

public interface InfoDialogCallbacks {

	void onInfoDialogOkClicked();
}
