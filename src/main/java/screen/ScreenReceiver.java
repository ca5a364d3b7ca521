/*
 * Turns screen-off broadcasts into onIdle and screen-on broadcasts into onActive. Subclasses
 * supply both. register and unregister keep a flag that callers can check before unregistering.
 */
package screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A ScreenListener on the screen-off and screen-on broadcasts.
 */
public abstract class ScreenReceiver extends BroadcastReceiver implements ScreenListener {

    /**
     * Reflects only this object's own register and unregister calls.
     */
    private boolean registered;

    @Override
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(this, filter);
        registered = true;
    }

    @Override
    public void unregister(Context context) {
        // Context throws IllegalArgumentException for a receiver that is not registered, and then
        // the flag stays as it was.
        context.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onIdle();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            onActive();
        }
    }
}
