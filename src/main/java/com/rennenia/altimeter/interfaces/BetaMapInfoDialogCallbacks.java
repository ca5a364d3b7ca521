/*
 * Declares two no-argument callbacks for the beta map dialog closing and about to close.
 */
package com.rennenia.altimeter.interfaces;

public interface BetaMapInfoDialogCallbacks {

	void onBetaMapClose();

	void onBetaMapAboutToClose();
}
