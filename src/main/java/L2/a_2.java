/*
 * Keeps a private preferences file named from a persistence key, holds a publisher, and reports an
 * enabled flag that starts false and is read under the instance lock.
 */
package L2;

import com.google.firebase.events.Publisher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class a_2 {

    private final Context context;

    private final SharedPreferences preferences;

    private final Publisher publisher;

    private boolean enabled;

    public a_2(Context owner, String persistenceKey, Publisher listener) {
        context = deviceProtectedContext(owner);
        // One private file per persistenceKey under a fixed prefix.
        preferences = this.context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        publisher = listener;

        c();

        enabled = false;
    }

    /**
     * From API 24 the preferences are opened in device-protected storage, which can be read before
     * the user first unlocks the device. Below 24 the given context is used as is.
     */
    private static Context deviceProtectedContext(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return context;
        }

        return ContextCompat.createDeviceProtectedStorageContext(context);
    }

    private boolean c() {
        return false;
    }

    private boolean d() {
        return false;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }
}
