/*
 * Before each test, seeds two sessions through the app's own database calls. Each test opens
 * History from TabsActivity's drawer and drives its list, popup menus, dialogs and activity
 * results, then checks the rows and the database. As the assertions show, with the current month
 * open, row 0 is the month header, row 1 is the day and row 2 is the session.
 */
package com.rennenia.altimeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.models.GpxImportModel;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;
import com.rennenia.altimeter.views.ExaV2GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import altimeter.storage.AltimeterDatabase;
import app.gpx.io.AppPreferences;
import app.gpx.io.GpxFiles;
import model.AltimeterPoint;
import track.LocationEvent;
import track.TrackPoint;

/**
 * Sessions written through the app's own database code, seen in the launcher's history.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private long now;

    @Before
    public void newProcess() {
        // Must run before record, so the rows go into the fresh database singleton and not one
        // left over from an earlier test.
        AppHost.newProcess();
        // the history groups by the wall clock
        now = System.currentTimeMillis();
        // today's hike with a route of five points, and a ride forty days ago
        record("session_2", now, AppPreferences.ActivityType.HIKING, 5);
        // Forty days back always lands in an earlier calendar month, because no month has more
        // than 31 days; so the ride sits under its own month header.
        record("session_1", now - 40 * DAY, AppPreferences.ActivityType.CYCLING, 3);
    }

    /**
     * Point i lies i minutes after start, 0.001° further north and 20 m higher. Five points
     * therefore climb from 1000 to 1080 m, and points × 60000 ms (300000 ms for five) becomes the
     * session time shown as 00:05:00.
     */
    private static void record(String session, long start, AppPreferences.ActivityType type, int points) {
        AltimeterDatabase db = AltimeterDatabase.getInstance(AppHost.app());
        for (int i = 0; i < points; i++) {
            db.insertAltimeterPoint(new AltimeterPoint(start + i * 60000, session, 49.2 + i * 0.001, 20.0, 1000 + i * 20, false));
            TrackPoint route = new TrackPoint(49.2 + i * 0.001, 20.0, start + i * 60000, 1000 + i * 20);
            route.setSessionId(session);
            db.insertRoute(route);
        }
        LocationEvent marker = new LocationEvent(49.2, 20.0, start, 1000);
        marker.setSessionId(session);
        db.insertMarker(marker);
        db.saveTime(session, points * 60000L);
        db.saveActivityType(session, type);
        db.saveTrackerData(new TrackerDataInfoDbModel(session, 8f, 5f, 720000, 150, 80f));
    }

    private static TabsActivity openHistory() {
        return openHistory(Robolectric.buildActivity(TabsActivity.class));
    }

    /**
     * The service must exist before launch, so the launcher's bind finds it. The list fills
     * asynchronously, so this waits until the adapter is set and at least one row is laid out.
     */
    private static TabsActivity openHistory(ActivityController<TabsActivity> controller) {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(controller);
        TabsActivityTest.drawerRow(activity, "History").performClick();
        AppHost.idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    private static View sessionRow(Activity activity) {
        // Index 2 is the session row below the open month header and day header.
        return list(activity).getChildAt(2).findViewById(R.id.list_row_history_session_container);
    }

    /** Picks an item of the popup menu the app has just shown. */
    private static void clickPopupItem(String title) {
        // The menu the app just showed is the latest popup window; its ListView may sit deep
        // inside the content, so findList searches for it.
        PopupWindow window = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView menu = findList(window.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, 0);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree holds
        // none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void sessionsAreListedByMonthAndDayWithTheirStatsAndFilteredByActivity() {
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class);
        TabsActivity activity = openHistory(controller);
        // this month and today open: month, day, the hike; the older month closed
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertEquals("00:05:00", ((TextView) list(activity).getChildAt(0).findViewById(R.id.list_row_history_month_duration_tv)).getText().toString());
        assertEquals("150", ((TextView) sessionRow(activity).findViewById(R.id.list_row_history_session_calories_tv)).getText().toString());
        assertTrue(((TextView) sessionRow(activity).findViewById(R.id.list_row_history_session_highest_altitude_tv)).getText().toString().contains("1"));

        shadowOf(activity).clickMenuItem(R.id.action_filter_cycling);
        // The cycling filter leaves only the older month's header; tapping it opens that month and
        // adds one row.
        assertTrue(AppHost.waitFor(() -> list(activity).getAdapter().getItemCount() == 1));
        list(activity).getChildAt(0).performClick();
        AppHost.idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // rebuilt, as after a setting changes, the history lists every activity again
        controller.recreate();
        // Reads through controller.get() because recreate replaces the activity; the old reference
        // would show the old list.
        assertTrue(AppHost.waitFor(() -> list(controller.get()).getAdapter() != null
                && list(controller.get()).getAdapter().getItemCount() == 4));
    }

    @Test
    public void aSessionIsDeletedFromItsRowAndSelectedSessionsAfterConfirming() {
        TabsActivity activity = openHistory();
        AltimeterDatabase db = AltimeterDatabase.getInstance(activity);

        sessionRow(activity).performLongClick();
        clickPopupItem("Select");
        shadowOf(activity).clickMenuItem(R.id.action_remove);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Only the ride's month header is left, and the database keeps just the ride's 3 route
        // points and one time record.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertTrue(db.getRoutes().size() == 3 && db.getTimeData().size() == 1);

        // Opening the older month and then its day puts the ride's row at index 2.
        list(activity).getChildAt(0).performClick();
        AppHost.idle();
        list(activity).getChildAt(1).performClick();
        AppHost.idle();
        View row = list(activity).getChildAt(2);
        row.findViewById(R.id.list_row_history_session_container).performLongClick();
        // Remove from the row's own menu deletes at once, with no confirmation, so the database
        // and the empty view can be checked right away.
        clickPopupItem("Remove");
        assertEquals(0, db.getAltimeterPoints().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void exportingTheHistoryOrOneSessionWritesTheirRoutesAndOffersTheFile() throws Exception {
        TabsActivity activity = openHistory();
        activity.getToolbar().performLongClick();
        clickPopupItem("Export history to GPX");
        // The app asks the system document picker for a target; the test answers with a file in
        // the cache directory.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());

        File target = new File(activity.getCacheDir(), "picked.gpx");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The export dialog appearing is the sign that the file has been written.
        assertTrue(AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GpxExportDialog") != null));
        ArrayList<GpxImportModel> tracks = GpxFiles.readTracksFromFile(target);
        // The hike's five points come first, then the ride's three.
        assertEquals(2, tracks.size());
        assertEquals(5, tracks.get(0).getMapRouteDbModels().size());
        assertEquals(3, tracks.get(1).getMapRouteDbModels().size());

        sessionRow(activity).performLongClick();
        clickPopupItem("Export to GPX");
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File single = new File(activity.getCacheDir(), "single.gpx");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(single)));
        // No dialog is awaited for a single session, so a non-empty file is the sign the export
        // finished.
        assertTrue(AppHost.waitFor(() -> single.length() > 0));
        assertEquals(5, GpxFiles.readTracksFromFile(single).get(0).getMapRouteDbModels().size());
    }

    @Test
    public void aSessionOpensItsProfileAndItsRouteOnTheMapOnlyWithPremium() {
        TabsActivity activity = openHistory();
        View row = list(activity).getChildAt(2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.history_free_overlay).getVisibility());
        // no ad loads here, so watching one unlocks nothing
        row.findViewById(R.id.history_free_overlay_watch_ad_btn).performClick();
        sessionRow(activity).performClick();
        // Runs the posted click handling; without premium, no screen is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the shop's free trial, from the drawer, opens the rows on screen at once
        TabsActivityTest.drawerRow(activity, activity.getString(2131886461)).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The shop is built from the intent TabsActivity asked a result for, so its result can be
        // handed back to the request that opened it.
        FullVersionShopActivity shop = AppHost.launch(Robolectric.buildActivity(FullVersionShopActivity.class, open));
        shop.findViewById(R.id.start_free_trial).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> AppPreferences.isTempPremiumVersion(AppHost.app())));
        shadowOf(activity).receiveResult(open, shadowOf(shop).getResultCode(), null);
        assertTrue(AppHost.waitFor(() -> list(activity).getChildAt(2).findViewById(R.id.history_free_overlay).getVisibility() != View.VISIBLE));
        sessionRow(activity).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());

        HistoryDetailsActivity screen = AppHost.launch(Robolectric.buildActivity(HistoryDetailsActivity.class, details));
        ExaV2GraphView graph = screen.findViewById(R.id.history_details_graph);
        // The five route points give five values, and the highest is 1000 + 4 × 20 = 1080.
        assertEquals(5, graph.getElevationValues().size());
        assertEquals(1080f, graph.getTopPoint(), 0.5f);
        // drawn from the start of the session
        assertEquals(1000f, graph.getElevationValues().get(0).getAltitude(), 0.5f);
        screen.findViewById(R.id.history_details_map_button).performClick();
        assertEquals(HistoryMapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
