/*
 * Static helper that builds a NotificationChannel from an id, a display name and an importance
 * level; the NotificationChannel class needs API level 26 or later.
 */
package app.notify;

import android.app.NotificationChannel;

public abstract class NotificationUtils
{
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance)
    {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
