package com.rennenia.altimeter.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.rennenia.altimeter.receivers.AltimeterWidgetProvider;
import com.rennenia.applib.utils.IabHelper;
import com.rennenia.applib.utils.IabResult;
import com.rennenia.applib.utils.Inventory;
import com.rennenia.applib.utils.Purchase;
import com.rennenia.applib.utils.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

/**
 * The class is an easy to use implementation of Android In-app Billing API.
 */
public class BillingHelper {
    private final String TAG = "BillingHelper";
    private Context context;
    /**
     * Debug mode
     */
    private boolean debug;
    /**
     * Listener
     */
    private BillingListener listener;
    /**
     * Billing util class -> handles In-app Billing Service
     */
    private IabHelper iabHelper;
    /**
     * Public key passed to the billing helper
     */
    private String publicKey;
    /**
     * Unique purchase ID
     */
    private String skuFullVersion;
    /**
     * Is the service bound and prepared for launching purchase flow
     */
    protected boolean isSetup = true;
    /**
     * Google Play Billing service request code
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Counting trigger key for the Google Play Services prompt
     */
    public static String BILLING_NOT_SUPPORTED_TRIGGER = "billing_trigger";
    /**
     * Google Play Services result code
     */
    private int result_code;
    /**
     * Indicates whether the In-app Billing Service is supported
     */
    private boolean billing_supported = false;

    /**
     * Listens for completion of the query inventory request
     */
    IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure nothing is changed and no listener callback runs, including
        // onFinishSynchronousConnection.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                if (debug) {
                    Log.d(TAG, "query inventory failed" + result.getMessage());
                }
            } else {
                // A null iabHelper means unbindService already ran, so a late result does not
                // touch the stored full-version flag.
                if (inventory.hasPurchase(skuFullVersion) && iabHelper != null) {
                    if (debug) {
                        Log.d(TAG, "query inventory has purchase");
                    }
                    // Purchase state 0 grants the full version. Any other state revokes it.
                    if (inventory.getPurchase(skuFullVersion).getPurchaseState() == 0) {
                        Settings.setFullVersion(context, true);
                        if (listener != null) {
                            listener.onPurchaseStateChange(skuFullVersion, true);
                        }
                    } else {
                        Settings.setFullVersion(context, false);
                        if (listener != null) {
                            listener.onPurchaseStateChange(skuFullVersion, false);
                        }
                    }
                } else if (iabHelper != null && context != null) {
                    if (debug) {
                        Log.d(TAG, "Don't have item");
                    }
                    Settings.setFullVersion(context, false);
                }
                // SKU details are forwarded whether or not the item is owned.
                if (inventory.hasDetails(skuFullVersion)) {
                    if (listener != null) {
                        listener.onObtainedSkuDetails(inventory.getSkuDetails(skuFullVersion));
                    }
                }
                if (debug) {
                    Log.d(TAG, "query inventory finished");
                }
                // This is reached only on the success path, so the argument is always true here.
                if (listener != null)
                    listener.onFinishSynchronousConnection(result.isSuccess());
            }
        }
    };
    /**
     * Listens for completion of the purchasing flow
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // purchase is dereferenced only after the failure check.
            if (result.isFailure()) {
                Log.d("AltimeterPremium", "Error while purchasing");
            } else if (purchase.getSku().equals(skuFullVersion)) {

                // The widget provider component follows the purchase state. DONT_KILL_APP keeps
                // the process alive while it is switched.
                if (purchase.getPurchaseState() == 0) {
                    Log.d("AltimeterPremium", "PURCHASEDg");
                    Settings.setFullVersion(context, true);
                    PackageManager pm = context.getPackageManager();
                    pm.setComponentEnabledSetting(
                            new ComponentName(context, AltimeterWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    if (listener != null) {
                        listener.onPurchaseStateChange(skuFullVersion, true);
                    }
                } else {
                    Log.d("AltimeterPremium", "CANCELED");
                    Settings.setFullVersion(context, false);
                    PackageManager pm = context.getPackageManager();
                    pm.setComponentEnabledSetting(
                            new ComponentName(context, AltimeterWidgetProvider.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    if (listener != null) {
                        listener.onPurchaseStateChange(skuFullVersion, false);
                    }
                }

                if (debug) {
                    Log.d(TAG, "The item is successfully purchased");
                }
            } else {
                Log.d("AltimeterPremium", "FAILED");
            }
        }
    };

    /**
     * The constructor only checks availability; binding waits for bindService. debug is still
     * false here because setDebug cannot run before construction.
     */
    public BillingHelper(Context context, String publicKey, String skuId, final BillingListener listener) {
        this.context = context;
        isSetup = true;
        skuFullVersion = skuId;
        this.publicKey = publicKey;
        this.listener = listener;
        // Check billing availability
        isBillingSupported();
        if (!billing_supported) {
            if (debug)
                Log.d(TAG, "Billing not supported!");
            return;
        }
    }

    public String getSkuFullVersion() {
        return skuFullVersion;
    }

    /**
     * Binds the In-app Billing service. Use onResume().
     */
    public void bindService() {
        if (!billing_supported) {
            if (debug)
                Log.d(TAG, "Billing not supported!");
            return;
        }
        if (debug && debug) {
            Log.d(TAG, "initGooglePlayBillingService()");
        }
        // Pair each call with unbindService, because every call replaces iabHelper with a new
        // instance.
        iabHelper = new IabHelper(context, publicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    if (debug)
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    // With isSetup false, unbindService drops the helper without calling dispose.
                    isSetup = false;
                    return;
                }
                isSetup = true;
                ArrayList<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(skuFullVersion);
                try {
                    // Passing true also fetches SKU details, which reach onObtainedSkuDetails.
                    iabHelper.queryInventoryAsync(true, additionalSkuList, queryFinishedListener);
                } catch (Exception npe) {
                    if (debug) {
                        Log.d(TAG, "Sth's null - query Inventory failed");
                    }
                }
            }
        });
    }

    /**
     * Disposes the In-app Billing service. Use onPause().
     */
    public void unbindService() {
        if (!billing_supported) {
            if (debug)
                Log.d(TAG, "Billing not supported!");
            return;
        }
        // dispose runs only after a successful setup. The reference is always cleared, so later
        // purchase attempts go through onRequestSynchronousConnection.
        if (iabHelper != null && isSetup)
            iabHelper.dispose();
        iabHelper = null;
    }

    /**
     * Lauches the purchase flow. It calls the onRequestSynchronousConnection() if needed.
     */
    public void launchPurchaseFlow() {
        if (!billing_supported) {
            if (debug)
                Log.d(TAG, "Billing not supported!");
            showBillingNotSupported();
            return;
        }
        // Before binding or after unbinding, the listener is asked to reconnect instead of a
        // purchase being launched.
        if (iabHelper == null) {
            if (listener != null) {
                listener.onRequestSynchronousConnection();
            }
            return;
        }
        try {
            // context must be an Activity. A failed cast or any error from the helper is swallowed
            // with no callback.
            iabHelper.launchPurchaseFlow((Activity) context, skuFullVersion, RC_REQUEST, purchaseFinishedListener, "kjghuig");
        } catch (Exception exc) {
        }
    }

    /**
     * Handles the purchase flow activity result.
     *
     * @param requestCode The requestCode.
     * @param resultCode  The resultCode.
     * @param data        The data.
     * @return the helper's result, false if the service is not bound
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no helper exists, so the caller handles the result itself.
        if (iabHelper == null)
            return false;
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes flagEndAsync() on to the helper class if it exists.
     */
    public void flagEndAsync() {
        if (iabHelper != null)
            iabHelper.flagEndAsync();
    }


    /**
     * Checks whether the billing service is supported. It supports Google Play Billing.
     *
     * @return boolean true if the billing is supported
     */
    public boolean isBillingSupported() {
        // A null context returns false and leaves billing_supported unchanged.
        if (context == null) {
            return false;
        }
        result_code = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);

        if (result_code == ConnectionResult.SUCCESS) {
            billing_supported = true;
        } else {

            if (result_code == ConnectionResult.SERVICE_MISSING || result_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result_code == ConnectionResult.SERVICE_DISABLED) {
                // The non-forced prompt appears only when countingTrigger returns true for this
                // key with the value 3.
                if (com.rennenia.applib.logic.Settings.countingTrigger(context, BILLING_NOT_SUPPORTED_TRIGGER, 3)) {
                    com.rennenia.applib.logic.Settings.updatePlay((Activity) context, false);
                }
            }
            billing_supported = false;
        }
        return billing_supported;
    }

    /**
     * Prompts to install or update Google Play Services if needed
     */
    private void showBillingNotSupported() {
        // The forced prompt covers only the missing, outdated and disabled codes. Other failure
        // codes show nothing.
        if (result_code == ConnectionResult.SERVICE_MISSING || result_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result_code == ConnectionResult.SERVICE_DISABLED) {
            com.rennenia.applib.logic.Settings.updatePlay((Activity) context, true);
        }
    }

    public void setDebug(boolean debug_mode) {
        this.debug = debug_mode;
    }

    /**
     * The interface allows to synchronize the activity with In-app Billing class.
     */
    public interface BillingListener {
        /**
         * Called when the purchase state of an item is known.
         *
         * @param purchasePaid boolean true if the item has been purchased
         */
        void onPurchaseStateChange(String itemId, boolean purchasePaid);

        /**
         * Called when the inventory query has finished.
         *
         * @param isSync true if the query succeeded
         */
        void onFinishSynchronousConnection(boolean isSync);

        /**
         * If the billing service is unbound then the activity needs to register some receivers to
         * continue the purchase flow.
         */
        void onRequestSynchronousConnection();

        void onObtainedSkuDetails(SkuDetails skuDetails);
    }
}
