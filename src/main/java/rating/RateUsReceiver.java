package rating;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Acts on the answer to the rate-us prompt: a rating opens the app's store page, a low rating
 * opens a feedback mail, and cancelling or dismissing leaves it at that.
 */
public class RateUsReceiver extends BroadcastReceiver {

    private final Activity activity;

    public RateUsReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (String.valueOf(intent.getAction())) {
            case "broadcast_rate_us_rated_clicked":
                open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                break;
            case "broadcast_rate_us_low_rate_clicked":
                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@support.example")));
                break;
            default:
                // cancelled or dismissed: nothing to open
                break;
        }
    }

    private void open(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
