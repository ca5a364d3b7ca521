package screen;

import android.content.Context;

/**
 * Follows the screen: it goes idle when the screen is switched off and active when it comes back
 * on.
 */
public interface ScreenListener {
    void register(Context context);

    void unregister(Context context);

    boolean isRegistered();

    void onActive();

    void onIdle();
}
