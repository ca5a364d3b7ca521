package listeners;

import com.rennenia.altimeter.interfaces.ActivityTimeTickCallback;

/**
 * What an altimeter screen offers the parts it hosts: the recording time, the progress overlay
 * and the premium state.
 */
public interface AltimeterCallbacks extends ActivityTimeTickCallback {
    void onPurchasesUpdated();

    void onPremiumDialogRequested();

    void showProgress();

    void hideProgress();
}
