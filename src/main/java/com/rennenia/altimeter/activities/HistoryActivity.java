/*
 * Shows the saved altitude history: once content is ready, a background AsyncTask reads entries,
 * measurements and notes from HistoryDataStore and splits the entries into runs that share a
 * session id. Each run becomes a HistorySession, and the sessions are rolled up into per-day and
 * then per-month summaries. When any entries exist, the main thread gives the RecyclerView the
 * adapter and a left-swipe handler that draws a delete background and removes swiped rows;
 * otherwise the no-data view is shown. The toolbar remove action asks for confirmation, then
 * deletes the adapter's selected ids from the store and from the adapter.
 */
package com.rennenia.altimeter.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.altimeter.R;

import shared.altimeter.core.adapters.HistoryAdapter;
import shared.altimeter.core.database.HistoryDataStore;
import shared.altimeter.core.model.DaySummary;
import shared.altimeter.core.model.HistoryEntry;
import shared.altimeter.core.model.HistorySession;
import shared.altimeter.core.model.MonthSummary;
import shared.tools.core.model.Measurement;
import shared.tools.core.model.Note;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

public class HistoryActivity extends BaseActivity  {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Each inner list is one run of consecutive entries with the same session id. It is recreated
     * in onPreExecute, filled on the background thread, and its inner lists are reversed in place
     * by buildSession.
     */
    private ArrayList<ArrayList<HistoryEntry>> entryGroups;
    private ArrayList<Measurement> measurements;
    /**
     * Written by doInBackground before buildMonths runs; buildSession filters this field directly
     * instead of taking notes as a parameter, so it must be assigned first.
     */
    private ArrayList<Note> notes;
    private TextView noDataView;
    private ProgressBar progressBar;
    private Dialog loadingDialog;
    private boolean deleting;


    /**
     * Folds one day's sessions into a DaySummary. The date is the first non-zero start time and
     * the duration is the sum of session durations. -9999 marks a bound not yet set, so the first
     * session's value is taken and later ones only widen the range: min/max of 120/300 and 90/250
     * give 90 and 300. An empty list gives date 0, duration 0 and both bounds -9999.
     */
    private DaySummary summarizeDay(ArrayList<HistorySession> daySessions) {
        int i;
        long dayDate = 0;
        long duration = 0;
        int minAlt = -9999;
        int maxAlt = -9999;
        for (i = 0; i < daySessions.size(); i++) {
            if (dayDate == 0) {
                dayDate = daySessions.get(i).getStartTime();
            }
            duration += (daySessions.get(i).getDuration());

            if (minAlt == -9999) {
                minAlt = daySessions.get(i).getMinAltitude();
            } else {
                if (daySessions.get(i).getMinAltitude() < minAlt) {
                    minAlt = daySessions.get(i).getMinAltitude();
                }
            }

            if (maxAlt == -9999) {
                maxAlt = daySessions.get(i).getMaxAltitude();
            } else {
                if (daySessions.get(i).getMaxAltitude() > maxAlt) {
                    maxAlt = daySessions.get(i).getMaxAltitude();
                }
            }


        }
        DaySummary ds = new DaySummary(dayDate,duration,minAlt,maxAlt,daySessions);
        return ds;
    }

    /**
     * Reverses the group in place first, so the order used here, and left in entryGroups
     * afterwards, is the opposite of the loaded order. The group must be non-empty because get(0)
     * is read unconditionally; the grouping in doInBackground never produces an empty group.
     */
    private HistorySession buildSession(ArrayList<HistoryEntry> sessionEntries, ArrayList<Measurement> allMeasurements) {

        Collections.reverse(sessionEntries);
        HistorySession session;
        String sessionId = "";
        long startTime = 0;
        long lastStopTime = 0;
        LinkedList<Integer> entryIds = new LinkedList<>();
        int i;

        // finds min and max altitude:
        int minAlt = -9999;
        int maxAlt = -9999;
        for (Measurement measurement: allMeasurements) {
            // Counts only measurements whose session id matches ignoring case and whose altitude
            // is not the -9999.0 marker. The cast to int truncates toward zero, so 152.9 counts as
            // 152. A null-id group matches nothing and keeps both bounds at -9999.
            if (measurement.getSessionId() != null && measurement.getSessionId().equalsIgnoreCase(sessionEntries.get(0).getSessionId()) && measurement.getAltitude() != -9999.0) {
                if (minAlt == -9999 || (int) measurement.getAltitude() < (minAlt)) {
                    minAlt = (int)measurement.getAltitude();
                }

                if (maxAlt == -9999 || (int) measurement.getAltitude() > (maxAlt)) {
                    maxAlt = (int)measurement.getAltitude();
                }

            }
        }

        // summarizes entries info:
        for (i = 0; i < sessionEntries.size(); i++) {
            // sessionId ends as the last entry's id and startTime as the first non-zero entry
            // time. Within one group the ids differ at most in letter case, so measurements found
            // by either id are the same.
            HistoryEntry entry = sessionEntries.get(i);
            sessionId = entry.getSessionId();
            entryIds.add(sessionEntries.get(i).getId());
            if (startTime == 0) {
                startTime = entry.getTime();
            }
            if (entry.isRunning()) {
                if (lastStopTime != 0) {
                    long accTime = entry.getTime() - lastStopTime;
                    lastStopTime = 0;
                }

            } else {
                if (lastStopTime == 0) {
                    lastStopTime = entry.getTime();
                }

                if (i == sessionEntries.size() - 1) {
                    long accTime = entry.getTime() - lastStopTime;
                    lastStopTime = 0;
                }
            }
        }

        // Duration comes from the entry count, one minute per entry, not from timestamps: 5
        // entries give 5 × 60000 = 300000 ms.
        long duration = entryIds.size() * 1000 * 60;
        ArrayList<Measurement> sessionMeasurements = new ArrayList<>();
        ArrayList<Note> sessionNotes = new ArrayList<>();
        for (Measurement m: allMeasurements) {
            // Uses the same filter as the altitude pass, keyed by the sessionId found in the entry
            // loop.
            if (m.getSessionId()!=null && m.getSessionId().equalsIgnoreCase(sessionId) && m.getAltitude() != -9999.0) {
                sessionMeasurements.add(m);
            }
        }

        for (Note n: notes) {
            if (n.getSessionId()!=null && n.getSessionId().equalsIgnoreCase(sessionId)) {
                sessionNotes.add(n);
            }
        }

        session = new HistorySession(sessionId, entryIds, startTime, duration, minAlt, maxAlt, null);
        // The setters are called only when at least one measurement or note matched.
        if (sessionMeasurements.size()>0) session.setMeasurements(sessionMeasurements);
        if (sessionNotes.size()>0) session.setNotes(sessionNotes);
        return session;
    }

    /**
     * Splits sessions into DaySummary objects by calendar day in the default time zone, merging
     * only sessions that are adjacent in the list. A day that reappears after a different day
     * becomes a second summary. The all-zero year/month/day triple means no previous session; a
     * real day is never 0, so it can't match a real date.
     */
    private ArrayList<DaySummary> groupByDay(ArrayList<HistorySession> sessions) {
        int i;
        ArrayList<DaySummary> allSummaries = new ArrayList<>();
        ArrayList<HistorySession> daySessions = new ArrayList<>();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);
        int sessionYear = 0;
        int sessionMonth = 0;
        int sessionDay = 0;
        int previousYear = 0;
        int previousMonth = 0;
        int previousDay = 0;

        for(i = 0; i < sessions.size(); i++) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(sessions.get(i).getStartTime());
            sessionYear = cal.get(Calendar.YEAR);
            sessionMonth = cal.get(Calendar.MONTH);
            sessionDay = cal.get(Calendar.DAY_OF_MONTH);

            if(!(previousYear == 0 && previousMonth == 0 && previousDay == 0)) {
                if(sessionYear != previousYear || sessionMonth != previousMonth || sessionDay != previousDay) {
                    DaySummary ds = summarizeDay(daySessions);
                    // The group being closed belongs to the previous date, so "today" is tested
                    // against previous*, not against the session that caused the split.
                    if(previousYear == currentYear && previousMonth == currentMonth && previousDay == currentDay) {
                        ds.markAsToday();
                    }
                    allSummaries.add(ds);
                    daySessions = new ArrayList<>();
                }
            }
            daySessions.add(sessions.get(i));
            previousYear = sessionYear;
            previousMonth = sessionMonth;
            previousDay = sessionDay;
        }

        // After the loop, session* still holds the last session's date, which is the date of the
        // open group. Two sessions on one day and one on the next give two summaries, holding two
        // sessions and one.
        if(daySessions.size() > 0) {
            DaySummary ds = summarizeDay(daySessions);
            if(sessionYear == currentYear && sessionMonth == currentMonth && sessionDay == currentDay) {
                ds.markAsToday();
            }
            allSummaries.add(ds);
            daySessions = new ArrayList<>();
        }
        return allSummaries;
    }

    /**
     * Builds one session per entry group in group order, then days, then months. Grouping is by
     * adjacency, so the order of entryGroups decides which sessions share a day or month.
     */
    private ArrayList<MonthSummary> buildMonths(ArrayList<ArrayList<HistoryEntry>> entryGroups, ArrayList<Measurement> measurements) {

        int i;
        ArrayList<HistorySession> allSessions = new ArrayList<>();
        for (i = 0; i < entryGroups.size(); i++) {
            HistorySession s = buildSession(entryGroups.get(i), measurements);
            allSessions.add(s);
        }
        ArrayList<DaySummary> daySummaries = groupByDay(allSessions);
        return groupByMonth(daySummaries);
    }

    private void clearSelection() {
        adapter.setSelectionMode(false);
    }

    /**
     * The date is the first non-zero day date and the duration sums the day durations. The flag
     * passed as false is changed only by groupByMonth's markAsCurrentMonth call.
     */
    private MonthSummary summarizeMonth(ArrayList<DaySummary> monthDays) {
        int i;
        long monthDate = 0;
        long duration = 0;

        for (i = 0; i < monthDays.size(); i++) {
            if (monthDate == 0) {
                monthDate = monthDays.get(i).getDate();
            }
            duration += (monthDays.get(i).getDuration());
        }
        MonthSummary ms = new MonthSummary(monthDate,duration,monthDays,false);
        return ms;
    }

    /**
     * Views are looked up before the task starts because onPreExecute shows progressBar and
     * onPostExecute may show noDataView.
     */
    private void loadHistory() {
        noDataView = (TextView) findViewById(R.id.no_data_tv);
        progressBar = (ProgressBar) findViewById(R.id.history_progress_bar);
        RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.history_main_container);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same adjacency grouping as groupByDay, keyed by year and month. January is month 0, so the
     * sentinel needs both year and month to be zero; year 0 never occurs for real timestamps.
     */
    private ArrayList<MonthSummary> groupByMonth(ArrayList<DaySummary> daySummaries) {

        int i;
        ArrayList<DaySummary> currentMonthDays = new ArrayList<>();
        ArrayList<MonthSummary> allMonthSummaries = new ArrayList<>();
        int sessionYear = 0;
        int sessionMonth = 0;
        int previousYear = 0;
        int previousMonth = 0;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);

        for(i = 0; i < daySummaries.size(); i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(daySummaries.get(i).getDate());
            sessionYear = cal.get(Calendar.YEAR);
            sessionMonth = cal.get(Calendar.MONTH);
            if(!(previousYear == 0 && previousMonth == 0)){
                if(sessionYear != previousYear || sessionMonth != previousMonth) {
                    MonthSummary ms = summarizeMonth(currentMonthDays);
                    if(previousYear == currentYear && previousMonth == currentMonth) {
                        ms.markAsCurrentMonth();
                    }
                    allMonthSummaries.add(ms);
                    currentMonthDays = new ArrayList<>();
                }
            }
            currentMonthDays.add(daySummaries.get(i));
            previousYear = sessionYear;
            previousMonth = sessionMonth;

        }
        if(currentMonthDays.size() > 0) {
            MonthSummary ms = summarizeMonth(currentMonthDays);
            if(sessionYear == currentYear && sessionMonth == currentMonth) {
                ms.markAsCurrentMonth();
            }
            allMonthSummaries.add(ms);
            currentMonthDays = new ArrayList<>();
        }
        return allMonthSummaries;
    }

    /**
     * The selected ids are read and deleted from the store before removeSelected runs on the
     * adapter; refresh then updates the list.
     */
    private void deleteAllEntries() {
        HistoryDataStore helper = new HistoryDataStore(this);
        helper.deleteEntries(adapter.getSelectedIds());
        adapter.removeSelected();
        adapter.refresh();
    }

    /**
     * Using ItemTouchHelper to enable swipe to delete:
     */
    private void attachSwipeHelper() {

        // Drag directions are 0 and only LEFT swipes are enabled. The drawables are created lazily
        // on the first draw, guarded by iconsReady.
        ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(0,  ItemTouchHelper.LEFT) {
            Drawable swipeBackground;
            Drawable deleteIcon;
            int iconMargin;
            boolean iconsReady;

            // SRC_ATOP tints only the icon's opaque pixels white. iconsReady is set last, so the
            // loading runs once per callback.
            private void initIcons() {
                swipeBackground = new ColorDrawable(Color.parseColor("#e74130"));
                deleteIcon = getResources().getDrawable(android.R.drawable.ic_menu_delete);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                iconMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                iconsReady = true;
            }

            // Returns 0 instead of the superclass result when the adapter is editable and
            // isSwipeBlocked holds for the viewHolder.f() value; otherwise the superclass decides.
            @Override
            public int f(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                int itemPosition = viewHolder.f();
                if(adapter.isEditable() && adapter.isSwipeBlocked(itemPosition)) {
                    return 0;
                }
                return super.f(recyclerView, viewHolder);
            }

            // Always returns false, consistent with the callback having no drag directions.
            @Override
            public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // Only EntryViewHolder rows react, and nothing happens unless the adapter is editable.
            // Selection mode is switched off and the toolbar menu cleared before refresh and
            // removeItem.
            @Override
            public void b(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                if (!(viewHolder instanceof HistoryAdapter.EntryViewHolder)) {
                    return;
                }
                int itemPosition = viewHolder.f();
                if(adapter.isEditable()) {
                    if (adapter.isSelectionMode()) {
                        adapter.setSelectionMode(false);
                    }
                    setMenuVisible(false);
                    adapter.refresh();
                    adapter.removeItem(itemPosition);
                }
            }

            // Draws only for EntryViewHolder rows whose viewHolder.f() is not NO_POSITION.
            @Override
            public void a(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder.f() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!(viewHolder instanceof HistoryAdapter.EntryViewHolder)) {
                    return;
                }
                View itemView = viewHolder.itemView;

                if(!iconsReady) {
                    initIcons();
                }
                // dX is negative for a left swipe, so the background spans from right + dX to
                // right: with right 1080 and dX −200 it covers 880 to 1080, the strip the row has
                // uncovered.
                swipeBackground.setBounds(itemView.getRight()+(int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                swipeBackground.draw(canvas);

                // The icon is placed as a square whose side is its intrinsic width and is centred
                // vertically. With a 144-px row at top 100 and a 48-px icon, the top is 100 + (144
                // − 48)/2 = 148 and the bottom is 196.
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicWidth();

                // Horizontally, the icon's right edge sits iconMargin in from the row's right
                // edge.
                int clearIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int clearIconRight = itemView.getRight() - iconMargin;
                int clearIconTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
                int clearIconBottom = clearIconTop + intrinsicHeight;

                deleteIcon.setBounds(clearIconLeft, clearIconTop, clearIconRight, clearIconBottom);
                deleteIcon.draw(canvas);

                super.a(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(itemTouchCallback);
        helper.attachToRecyclerView(recyclerView);

    }

    /**
     * The Boolean result says only whether any entries were loaded; it chooses between the list
     * and the no-data view.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<HistoryEntry> entries = new HistoryDataStore(getApplicationContext()).getEntries();
            measurements = new HistoryDataStore(getApplicationContext()).getMeasurements();
            notes = new HistoryDataStore(getApplicationContext()).getNotes();
            new HistoryDataStore(getApplicationContext()).getRoutes();
            // Groups consecutive entries: a new group starts when an id differs from the previous
            // group's id ignoring case, or is null. Ids A, a, B, A give [A, a], [B], [A]. Each
            // null-id entry becomes its own group, and no group is ever empty.
            if (entries.size() > 0) {
                String previousId = entries.get(0).getSessionId();
                ArrayList<HistoryEntry> newArray = new ArrayList<>();
                for (HistoryEntry e: entries) {
                    if (!newArray.isEmpty() && (e.getSessionId() == null || !e.getSessionId().equalsIgnoreCase(previousId))) {
                        entryGroups.add(newArray);
                        previousId = e.getSessionId();
                        newArray = new ArrayList<>();
                    }
                    newArray.add(e);
                }
                // The last open group is added after the loop.
                entryGroups.add(newArray);

                // build Months -> Days -> Sessions
                buildMonths(entryGroups, measurements);

                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success, the layout manager, adapter and swipe helper are attached on the main
            // thread; the progress bar is hidden in both outcomes.
            if (aBoolean) {
                recyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(mLayoutManager);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                recyclerView.setAdapter(adapter);
                attachSwipeHelper();
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Reset on the main thread before doInBackground fills it, so each load starts from an
            // empty list.
            entryGroups = new ArrayList<>();

        }
    }

    private void showActionMenu() {
        // Clears the current items before passing toolbar_history_menu to getToolbar().a.
        getToolbar().getMenu().clear();
        getToolbar().a(R.menu.toolbar_history_menu);
    }

    private void clearActionMenu() {
        getToolbar().getMenu().clear();
    }


    /**
     * Only the yes listener acts: it clears deleting, deletes the selected entries, clears the
     * toolbar menu and leaves selection mode. The no listener does nothing.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.a(getString(R.string.delete_confirmation));
        builder.c(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleting = false;
                deleteAllEntries();
                clearActionMenu();
                clearSelection();
            }
        });

        builder.a(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.c();
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.AppThemeAltimeter);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, as Android requires. The dialog is
        // not cancelable, so hideLoadingDialog is the only shown way to close it.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loader_layout);
        loadingDialog.show();
    }

    @Override
    public void onActivityResumed() {
        super.onActivityResumed();
        if (adapter != null) {
            // Passes 1 on resume and 0 on pause; the null check covers callbacks that arrive while
            // adapter is still null.
            adapter.setActivityState(1);
        }
    }

    @Override
    public void onActivityPaused() {
        super.onActivityPaused();
        if (adapter != null) {
            adapter.setActivityState(0);
        }
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        loadHistory();
    }

    @Override
    public void hideLoadingDialog() {
        // Errors from dismiss are swallowed and the field is nulled either way, so a repeated
        // call, or a call with no dialog, does nothing.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            loadingDialog = null;
        }
    }

    /**
     * Called with false from the swipe handler; true restores the history menu.
     */
    public void setMenuVisible(boolean on) {
        if (on) {
            showActionMenu();
        } else {
            clearActionMenu();
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup goes through initActivity with the layout and title; loading starts later, from
        // onContentReady.
        super.initActivity(savedInstanceState, R.layout.activity_history, getString(R.string.history), true, true, false, false, false, false, false, false, true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_remove is handled, by asking for confirmation; the superclass result is
        // returned for every item.
        switch(item.getItemId()) {
            case R.id.action_remove:
                confirmDelete();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
