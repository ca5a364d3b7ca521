package callbacks;

import recognition.ActivityEvent;

/**
 * What the user is doing, as activity recognition detects it.
 */
public interface ActivityListener {
    void onUserActivityChanged(ActivityEvent event);
}
