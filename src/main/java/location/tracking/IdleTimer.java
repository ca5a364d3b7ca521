/*
 * Tracks whether the user has gone idle. A Handler message fires after a timeout and switches to
 * idle, while interaction or a screen-active event switches back and restarts the timeout.
 * updateState reads three preferences and takes the timeout from a resource table. It registers
 * the screen listener or schedules the timeout only when told the caller is resumed. onResume and
 * onPause re-arm and drop them. Each change of the idle state is reported once to the
 * IdleListener.
 */
package location.tracking;

import screen.ScreenListener;
import screen.ScreenReceiver;

import com.rennenia.altimeter.R;

import app.gpx.io.AppPreferences;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class IdleTimer {

    /**
     * The `what` code of the only message this handler sends. handleMessage ignores any other
     * code.
     */
    private final int idleMessage = 2;
    private final Handler handler;
    private final Handler.Callback callback = (msg -> handleMessage(msg));

    private boolean isEnabled;
    private boolean isCharging;
    private boolean isIdle;
    private long timeoutMillis;

    private final IdleListener idleListener;
    private final int[] timeoutTable;

    /**
     * Screen events drive the same transitions as the timer, but only when a listener was given.
     */
    private final ScreenListener screenListener = new ScreenReceiver() {
        @Override
        public void onActive() {
            if(idleListener != null){
                becomeActive();
            }
        }

        @Override
        public void onIdle() {
            if(idleListener != null){
                becomeIdle();
            }
        }
    };

    public IdleTimer(Context context, IdleListener listener) {
        handler = new Handler(callback);
        idleListener = listener;
        timeoutTable = context.getResources().getIntArray(R.array.timeout_table);

        // The constructor passes isResumed false, so it only loads settings. Nothing is registered
        // or scheduled until updateState(.., true) or onResume.
        updateState(context, false);
    }

    private void becomeIdle() {
        if (!isIdle()) {
            isIdle = true;

            if (idleListener != null) {
                idleListener.onIdle();
            }

            // Once idle, any pending timeout is dropped, since the screen may have gone idle
            // before the timer fired.
            handler.removeMessages(idleMessage);
        }
    }

    private void becomeActive() {
        if (isIdle()) {
            isIdle = false;

            if (idleListener != null) {
                idleListener.onActive();  // callback
            }

            if (isEnabled) {
                // reset idle timer
                scheduleIdle();
            }
        }
    }

    /**
     * Returning true tells the Handler the message was consumed.
     */
    private boolean handleMessage(Message message) {
        if (message.what == idleMessage) {
            becomeIdle();
            return true;
        }

        return false;
    }

    private void scheduleIdle() {
        // Removing first keeps at most one pending timeout, so each call restarts the countdown
        // from now.
        handler.removeMessages(idleMessage);
        handler.sendEmptyMessageDelayed(idleMessage, timeoutMillis);
    }

    private void cancelIdle() {
        handler.removeMessages(idleMessage);
    }

    public void updateState(Context context, boolean isResumed) {
        // isCharging holds the shouldAutopause preference and is what gates the screen listener.
        isCharging = AppPreferences.shouldAutopause(context);
        isEnabled = AppPreferences.isCustomAutopauseEnabled(context);
        timeoutMillis = getTimeoutFor(AppPreferences.getCustomAutopauseType(context));

        /* only register the screen listener when its preference is on
         * and we are resumed */
        if (isResumed && isCharging && !screenListener.isRegistered()) {
            screenListener.register(context);

        } else if (! isCharging && screenListener.isRegistered()) {
            /* otherwise, unregister it */
            screenListener.unregister(context);
        }

        /* only schedule a new idle task
         * when the custom autopause is enabled and we are resumed */
        if (isResumed && isEnabled && ! handler.hasMessages(idleMessage)) {
            scheduleIdle();

        } else if (! isEnabled && handler.hasMessages(idleMessage)) {
            /* and if it's disabled, cancel the idle task */
            cancelIdle();
        }
    }

    public long getTimeoutFor(int idlePosition) {
        // Index 0, an index past the end, or a missing table gives Integer.MAX_VALUE ms, about
        // 24.8 days. For example, position 2 with a 5-entry table returns entry 2.
        if (idlePosition > 0 && timeoutTable != null && idlePosition < timeoutTable.length) {
            return timeoutTable[idlePosition];
        }

        return Integer.MAX_VALUE;
    }

    public boolean isIdle() {
        return isIdle;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public void onInteraction() {
        if (isEnabled()) {
            // reset idle timer
            scheduleIdle();
            becomeActive();
        }
    }

    public void onResume(Context context) {
        if (isCharging()) {
            screenListener.register(context);
        }

        if (isEnabled()) {
            scheduleIdle();
        }
    }

    public void onPause(Context context) {
        if (screenListener.isRegistered()) {
            screenListener.unregister(context);
        }

        // Pausing cancels the timeout but leaves isIdle as it was.
        handler.removeMessages(idleMessage);
    }

    public interface IdleListener {
        void onIdle();
        void onActive();
    }
}
