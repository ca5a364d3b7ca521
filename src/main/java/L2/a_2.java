package L2;

import com.google.firebase.events.Publisher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class a_2 {

    private final Context a;

    private final SharedPreferences b;

    private final Publisher c;

    private boolean d;

    public a_2(Context owner, String persistenceKey, Publisher listener) {
        a = a(owner);
        // One file per persistenceKey under a fixed prefix; mode 0 is private.
        b = this.a.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, 0);
        c = listener;

        c();

        d = false;
    }

    private static Context a(Context context) {
        // Device-protected storage exists only from API 24; from there on the prefs stay readable
        // before the user unlocks.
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

    public synchronized boolean b() {
        return d;
    }
}
