/*
 * Robolectric tests for screens reached from the launcher: the activity type picker, GPX import
 * into the map, the profile weight in metric and imperial units, the help list, the shop and free
 * trial, the battery reminder, three dialogs shown straight from the activity, and the camera flow
 * that stamps the altitude on a photo and offers it for sharing. Each test that opens TabsActivity
 * starts the service first with AppHost.createService. Results of started activities are fed back
 * with receiveResult on the very intent the activity launched. Every test starts from a reset host
 * through AppHost.newProcess.
 */
package com.rennenia.altimeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.UnitsFormatter;
import com.rennenia.altimeter.views.PagerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import analytics.AnalyticsPrefs;
import app.gpx.io.AppPreferences;
import calories.CalorieTracker;
import dialogs.ActivityPagerDialog;
import dialogs.AppSettingsDialog;
import dialogs.ConfirmDialog;
import dialogs.InfoDialog;
import listeners.ConfirmListener;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void activityPickerChangesTheToolbarIconAndTheCalorieKind() {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        ImageView icon = activity.findViewById(R.id.activityIcon);

        // Tapping the activity type row shows the picker dialog; the idle lets it attach before it
        // is looked up by its tag.
        activity.findViewById(R.id.activity_type_layout).performClick();
        AppHost.idle();
        ActivityPagerDialog picker = (ActivityPagerDialog) activity.getSupportFragmentManager().findFragmentByTag("ActivityTypePickerDialog");
        PagerContainer pager = picker.getDialog().findViewById(R.id.pager_container);
        // Moving the pager to page 2 without animation is the whole choice, with no confirm
        // button. After the idle, the shared altitude data, the calorie tracker and the toolbar
        // icon must all show cycling.
        pager.getViewPager().setCurrentItem(2, false);
        AppHost.idle();

        assertEquals(AppPreferences.ActivityType.CYCLING, AltimeterData.getInstance().getActivityType());
        assertEquals(CalorieTracker.ActivityKind.CYCLING, CalorieTracker.forWeight(70).getActivityKind());
        // The icon is checked by the resource it was created from, which Robolectric's drawable
        // shadow records.
        assertEquals(R.drawable.icon_special_cycling_black, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void importedGpxFileOpensTheMapWithItsTrack() throws Exception {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        File gpx = new File(activity.getCacheDir(), "walk.gpx");
        // Two track points 90 minutes apart, at 1000 m and 1200 m, make a minimal track with a
        // known duration.
        try (FileWriter out = new FileWriter(gpx)) {
            out.write("<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>"
                    + "<trkpt lat=\"49.1\" lon=\"20.0\"><ele>1000</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
                    + "<trkpt lat=\"49.2\" lon=\"20.1\"><ele>1200</ele><time>2024-05-01T11:30:00Z</time></trkpt>"
                    + "</trkseg></trk></gpx>");
        }
        TabsActivityTest.drawerRow(activity, "Import GPX").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The drawer row starts a chooser that wraps a GET_CONTENT request, so the picked file
        // comes back as a content result to the launcher.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // any file may be picked: a .gpx file has no MIME type of its own
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Returning the file URI makes the launcher read the file and start HistoryMapActivity
        // with the track in a "routes_bundle" extra.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryMapActivity.class.getName(), map.getComponent().getClassName());
        Bundle routes = map.getBundleExtra("routes_bundle");
        // The track name is the file name without its .gpx extension.
        assertEquals("walk", routes.getString("name"));
        // The duration spans the first to the last point: 90 × 60 × 1000 = 5,400,000 ms, which the
        // map screen shows as "01:30:00".
        assertEquals(90 * 60 * 1000L, routes.getLong("duration"));

        HistoryMapActivity mapScreen = AppHost.launch(Robolectric.buildActivity(HistoryMapActivity.class, map));
        com.google.android.gms.maps.MapView mapView = mapScreen.findViewById(R.id.map_view);
        assertNotNull(mapView);
        assertEquals("01:30:00", ((android.widget.TextView) mapScreen.findViewById(R.id.track_duration_text)).getText().toString());
    }

    @Test
    public void profileWeightReachesTheCalorieTrackerInKilograms() {
        MyProfileActivity profile = AppHost.launch(MyProfileActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentByTag("Settings");
        EditTextPreference weight = fragment.findPreference("weight");
        // The weight is typed with a comma as the decimal separator, and the listener accepts it;
        // the check below expects 82.5 kg to reach the tracker.
        assertTrue(weight.callChangeListener("82,5"));
        weight.setText("82,5");
        assertEquals(82.5f, CalorieTracker.forWeight(Float.parseFloat(
                AnalyticsPrefs.getPreferences(profile).getString("weight", "70"))).getWeight(), 0.01f);
    }

    @Test
    public void imperialProfileWeightIsStoredAndTrackedInKilograms() {
        // Units value 1 is the imperial setting, so the profile offers the "weight_imperial" field
        // instead of "weight".
        AnalyticsPrefs.getPreferences(AppHost.app()).edit().putInt("units", 1).commit();
        MyProfileActivity profile = AppHost.launch(MyProfileActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentByTag("Settings");
        EditTextPreference weight = fragment.findPreference("weight_imperial");
        // no weight at all is refused, as in kilograms
        assertFalse(weight.callChangeListener("0"));
        // 220 lb is stored as kilograms under the metric key: 220 × 0.4536 ≈ 99.8, kept to one
        // decimal.
        assertTrue(weight.callChangeListener("220"));
        assertEquals("99.8", AnalyticsPrefs.getPreferences(profile).getString("weight", ""));
        assertEquals(99.8f, CalorieTracker.forWeight(99.8f).getWeight(), 0.01f);
    }

    @Test
    public void helpListsTheFeaturesAndEnergyOnlyWithPremium() {
        HelpActivity help = AppHost.launch(HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.help_list);
        // A free user gets 8 help rows; the ninth appears only with premium.
        assertEquals(8, list.getAdapter().getItemCount());

        AppPreferences.setTempPremiumVersion(help, true);
        // The activity is launched again so its list is built with the premium flag now set.
        help = AppHost.launch(HelpActivity.class);
        assertEquals(9, ((RecyclerView) help.findViewById(R.id.help_list)).getAdapter().getItemCount());
    }

    @Test
    public void shopStaysUnpaidAndTheFreeTrialGivesTemporaryPremium() {
        FullVersionShopActivity shop = AppHost.launch(FullVersionShopActivity.class);
        shop.findViewById(R.id.buy_button).performClick();
        AppHost.idle();
        // Pressing buy does not grant premium by itself; both premium checks stay false.
        assertFalse(AnalyticsPrefs.isPremium(shop));
        assertFalse(AppPreferences.hasPremiumVersion(shop));

        shop.findViewById(R.id.start_free_trial).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Accepting the trial offer finishes the shop, and waitFor polls because the temporary
        // premium flag may be set after the click returns.
        assertTrue(shop.isFinishing());
        assertTrue(AppHost.waitFor(() -> AppPreferences.isTempPremiumVersion(AppHost.app())));
    }

    @Test
    public void batteryReminderButtonOpensThePowerSaverHelp() {
        // Makes the battery optimisation settings intent resolvable before the launcher starts;
        // the visible-button check that follows depends on it.
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), new android.content.pm.ResolveInfo());
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        View button = activity.findViewById(R.id.power_save_button);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reminder dialog shows both the battery group and the don't-show-again box.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.batteryGroup).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dontShowAgainCheck).getVisibility());
    }

    @Test
    public void dialogsWithNoCallerOpenAndAnswer() {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        // The same arguments, a message and a request code, serve both AppSettingsDialog and
        // ConfirmDialog below.
        Bundle args = new Bundle();
        args.putString("message", "Allow the location");
        args.putInt("requestCode", 110);
        AppSettingsDialog settings = new AppSettingsDialog();
        settings.setArguments(args);
        // Shown straight from the activity's fragment manager with no target fragment, to check
        // that the dialog works without a caller.
        settings.show(activity.getSupportFragmentManager(), "settings");
        AppHost.idle();
        ((AlertDialog) settings.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The positive button opens this app's details page in system settings, addressed by a
        // "package:" URI.
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, since a captured local must be effectively final.
        boolean[] confirmed = new boolean[1];
        ConfirmDialog confirm = new ConfirmDialog();
        confirm.setArguments(args);
        confirm.setListener(new ConfirmListener() {
            public void onConfirm() {
                confirmed[0] = true;
            }

            public void onCancel() {
            }
        });
        confirm.show(activity.getSupportFragmentManager(), "confirm");
        AppHost.idle();
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(confirmed[0]);

        InfoDialog info = new InfoDialog();
        // InfoDialog is shown with no arguments at all and still displays the camera text.
        info.show(activity.getSupportFragmentManager(), "info");
        AppHost.idle();
        assertEquals(activity.getString(R.string.activity_camera),
                ((android.widget.TextView) info.getDialog().findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoGetsTheAltitudeStampAndIsOfferedForSharing() throws Exception {
        // The storage permission and a camera activity answering ACTION_IMAGE_CAPTURE let the
        // camera buttons start a capture intent that resolves.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.content.ComponentName cameraApp = new android.content.ComponentName("camera.app", "camera.app.Camera");
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(cameraApp);
        android.content.IntentFilter capture = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        AppHost.sendPressure(900f);
        // Waits until the pressure reading has produced a displayed average above -9000 before any
        // photo is taken.
        assertTrue(AppHost.waitFor(() -> AltitudesManager.getInstance().getDisplayedAverageAltitude() > -9000));

        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager_fragments)).setCurrentItem(1, false);
        AppHost.idle();
        activity.findViewById(R.id.cameraLayout).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The action button sends the pager back to page 0.
        activity.findViewById(R.id.actionButton).performClick();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager_fragments)).getCurrentItem());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture target path is kept in preferences under "photo_uri"; the test writes a
        // plain grey 400 × 300 PNG there in place of a camera shot.
        File shot = new File(AnalyticsPrefs.getPreferences(activity).getString("photo_uri", ""));
        Bitmap plain = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data makes the launcher read the file at that path, stamp it and show
        // it in a dialog; waitFor polls until that dialog has the photo view.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.photo_image) != null));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Bitmap stamped = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.photo_image)).getDrawable()).getBitmap();
        boolean marked = false;
        // Samples every second pixel in each direction and stops at the first whose red channel
        // differs from grey by more than 60. This shows that something was drawn onto the plain
        // image.
        for (int y = 0; y < stamped.getHeight() && !marked; y += 2) {
            for (int x = 0; x < stamped.getWidth() && !marked; x += 2) {
                marked = Math.abs(Color.red(stamped.getPixel(x, y)) - Color.red(Color.GRAY)) > 60;
            }
        }
        assertTrue(marked);
        // The positive button starts a chooser whose wrapped intent shares the image stream, with
        // text that contains the formatted altitude.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                new UnitsFormatter(activity).getFormattedAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude()).toString()));
    }
}
