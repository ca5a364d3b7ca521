/*
 * Turns connectivity broadcasts into cached wifi and mobile enabled and connected flags, then
 * reports them to every registered listener. onReceive refreshes the four flags; notifyState
 * copies them into the shared SensorRegistry network state and picks the callback. addListener
 * replays the cached state at once, so a new listener does not wait for a broadcast.
 */
package com.rennenia.altimeter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import location.SensorRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches wifi and mobile flags from the latest connectivity broadcast and pushes them into
 * SensorRegistry. Each listener then gets exactly one of three callbacks.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * A flag keeps its old value when a broadcast has no entry for that network type. All flags
     * start false, so a listener added before any broadcast gets networkUnavailable.
     */
    protected boolean mobileConnected;
    protected boolean wifiConnected;
    protected boolean mobileTurnedOn;
    protected boolean wifiTurnedOn;

    private List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Broadcasts without extras are ignored and leave the cached flags unchanged.
        if (intent == null || intent.getExtras() == null)
            return;

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = manager.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiTurnedOn = wifi.isWifiEnabled();
                wifiConnected = ni.isConnected();
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                String reason = ni.getReason();
                // Mobile counts as on unless it is DISCONNECTED and its reason is null or
                // dataDisabled: a disconnected network with reason dataDisabled gives false, one
                // with any other reason gives true.
                mobileTurnedOn = (ni.getState() != NetworkInfo.State.DISCONNECTED
                        || (reason != null && !ni.getReason().equals("dataDisabled")));
                mobileConnected = ni.isConnected();
            }
        }

        notifyStateToAll();
    }

    private void notifyStateToAll() {
        for (NetworkStateReceiverListener listener : listeners)
            notifyState(listener);
    }

    /**
     * The SensorRegistry flags are set again for every listener, not once per broadcast.
     */
    private void notifyState(NetworkStateReceiverListener listener) {
        if (listener == null)
            return;

        SensorRegistry.NetworkState networkState = SensorRegistry.getInstance().getNetworkState();
        networkState.getWifi().setEnabled(wifiTurnedOn);
        networkState.getWifi().setConnected(wifiConnected);
        networkState.getMobile().setEnabled(mobileTurnedOn);
        networkState.getMobile().setConnected(mobileConnected);

        // Being off outranks being disconnected, so with both radios off the connected flags are
        // not consulted.
        if (!mobileTurnedOn && !wifiTurnedOn) {
            listener.networkUnavailable();
            return;
        }

        if (!mobileConnected && !wifiConnected) {
            listener.networkDisconnected();
            return;
        }

        listener.networkAvailable();
    }


    /**
     * A listener added twice is notified twice per broadcast; a null one is stored but skipped by
     * notifyState.
     */
    public void addListener(NetworkStateReceiverListener l) {
        listeners.add(l);
        notifyState(l);
    }

    public void removeListener(NetworkStateReceiverListener l) {
        listeners.remove(l);
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();

        void networkDisconnected();
    }
}
