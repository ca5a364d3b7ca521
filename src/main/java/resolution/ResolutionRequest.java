package resolution;

import android.content.Intent;

/**
 * What the user has to do before GPS can work: the settings screen to open.
 */
public class ResolutionRequest {
    private final Intent intent;

    public ResolutionRequest(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
