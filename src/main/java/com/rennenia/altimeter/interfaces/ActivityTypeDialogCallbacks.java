/*
 * Declares callbacks for a changed activity type and a dismissed type dialog.
 */
package com.rennenia.altimeter.interfaces;

public interface ActivityTypeDialogCallbacks {

    void onActivityTypeChanged();

    void onActivityTypeDialogDismissed();
}
