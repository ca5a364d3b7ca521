/*
 * Shows the recorded altitude sessions as a list grouped by month, then day, then session, and
 * exports them as GPX. LoadHistoryTask reads altitude points, route points, markers, stored
 * durations, activity types and tracker data from AltimeterDatabase on a background thread. It
 * splits the altitude points into runs of one session id, builds a summary per run, keeps those
 * matching filter, and groups the survivors by day and then by month. onPostExecute then hands the
 * month list to a HistoryRecyclerAdapter and attaches swipe handling. An export request is stored
 * in pendingTrackName and pendingTracks by exportGpx and written either by ExportGpxTask to
 * external storage or, from API 23 on, by writeGpxTo to a stream the user picked. filterByActivity
 * switches on filter, so setFilter or setFilterAndLoad must run before a load.
 */
package app.altitude.map;

import com.rennenia.altimeter.adapters.HistoryRecyclerAdapter;

import com.rennenia.altimeter.models.TimeDataModel;
import com.rennenia.altimeter.models.ActivityTypeHistoryModel;
import com.rennenia.altimeter.models.HistoryModelSingleSession;
import model.AltimeterPoint;
import com.rennenia.altimeter.models.HistoryModelDaySession;
import com.rennenia.altimeter.models.GpxExportModel;
import com.rennenia.altimeter.models.HistoryModelMonth;
import altimeter.storage.AltimeterDatabase;
import track.LocationEvent;
import track.TrackPoint;

import app.gpx.io.AppPreferences;
import app.gpx.io.GpxFiles;
import com.rennenia.altimeter.utils.LogUtils;
import app.gpx.io.ViewColorUtils;

import dialogs.ShareFileDialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.BaseAltimeterActivity;
import com.rennenia.altimeter.activities.TabsActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Collection of routes are displayed inside of this {@Fragment}
 */
public class HistoryFragment extends Fragment {

    /**
     * Values for filter: ALL keeps every session, and each other value keeps only sessions whose
     * activity type is the AppPreferences.ActivityType of the same name.
     */
    public enum HistoryFilter { ALL, HIKING, RUNNING, CYCLING }

    /** Typy aktywności tras z bazy danych */
    private ArrayList notesData;

    /** Czasy trwania tras z bazy danych */
    private ArrayList timeData;

    /** Punkty lokalizacji tras z bazy danych */
    private ArrayList locationEvents;

    /** Punkty wysokości tras z bazy danych */
    private ArrayList routeInfos;

    /**
     * {@List} of {@MonthSummary}s
     * Wewnątrz są podsumowania dni, a w nich trasy {@ActivityTrack}
     */
    private ArrayList monthGroups;
    private RecyclerView recyclerView;
    /**
     * Created anew by every load that has something to show and null before the first such load,
     * which is why the toolbar long-press checks it before opening the menu.
     */
    private HistoryRecyclerAdapter adapter;
    /**
     * Kept so that the next load can detach the previous helper before it attaches a new one to
     * the same list.
     */
    private ItemTouchHelper itemTouchHelper;

    /** This flag indicates that recyclerView is on selection mode */
    private boolean selectionMode;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Result of the last GPX write, set by createGpxFile or writeGpxTo on a background thread and
     * read when the result dialog is built on the UI thread.
     */
    private GpxFiles.ExportResult exportStatus;
    /**
     * Failure report text, written only in the catch blocks of createGpxFile and writeGpxTo and
     * offered for e-mail only alongside a CANT_ACCESS result.
     */
    private String exportMessage = "";
    /**
     * Theme last applied by applyTheme; it starts null so that the first non-null theme read
     * counts as a change.
     */
    AppPreferences.ThemeMode theme = null;
    /**
     * Has no default value, so it must be set before any load reaches filterByActivity.
     */
    private HistoryFilter filter;
    /** Pending GPX export data stored while waiting for storage permission */
    String pendingTrackName = "";
    /**
     * Null means the whole loaded history; otherwise these are the route points of a single track.
     * Both pending fields are cleared after a write that ends without an exception.
     */
    ArrayList pendingTracks = null;
    /**
     * Only recoloured in AMOLED mode; the other theme branch leaves its background untouched.
     */
    private RelativeLayout rootLayout;

    /**
     * Zwraca widok który zawiera wszystkie aktywności i umożliwia nawigację po nich.
     * @return zwraca inflatowany plik xml z layoutem całego okna wynikowego aktywności
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds the views here; the data is loaded later from onActivityCreated,
        // once the host activity exists.
        View myView = (ViewGroup) inflater.inflate(R.layout.activity_view_history, container, false);
        rootLayout = (RelativeLayout) myView.findViewById(R.id.historyRootLayout);
        progressBar = myView.findViewById(R.id.progress);
        emptyView = myView.findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) myView.findViewById(R.id.recyclerview);

        return myView;
    }

    /**
     * Metoda z API która wywoła się po utworzeniu okna aktywności.
     * @param savedInstanceState - zapisany stan fragmentu.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts only once the activity exists, because loadHistory casts it to
        // TabsActivity to reach the toolbar.
        loadHistory(getView());
    }

    /**
     * Ładuje historie do widoku.
     */
    private void loadHistory(View v) {
        // The load runs on the shared AsyncTask pool and this call returns at once, so the toolbar
        // listener and theme below are set before the data arrives.
        new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (getActivity() != null) {
            // Assumes the host is a TabsActivity; each call replaces the toolbar's long-press
            // listener instead of adding a second one.
            View toolbar = ((TabsActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Until a load has built an adapter a long press does nothing, but it is
                        // still reported as handled.
                        if (adapter != null) {
                            showHistoryMenu(view);
                        }
                        return true;
                    }
                });
            }
        }
        // applyTheme returns early when the theme is unchanged, so repeated loads do not recolour
        // the views.
        applyTheme();
    }

    /**
     * Wczytuje historię z bazy danych w tle i grupuje ją po trasach, dniach i miesiącach.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {
        private long startedAt = 0;
        /**
         * Tracker data read together with the other lists and handed to the adapter unchanged.
         */
        private List loadedItems;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar may be null if the view has not been created, hence the check here
            // and again after loading.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            startedAt = System.currentTimeMillis();
        }

        /**
         * Load history data from database.
         * @return true, jeśli po filtrowaniu jest co pokazać
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // List of lists of AltimeterPoints, one per route. Each load groups into its own list,
            // so overlapping loads do not share one.
            ArrayList entryGroups = new ArrayList();
            try {
                // Every list is read in full on this background thread; routeInfos, locationEvents
                // and timeData are fields because buildActivitySummary and later exports read
                // them.
                ArrayList altitudePoints = AltimeterDatabase.getInstance(getContext()).getAltimeterPoints();
                AltimeterDatabase db = AltimeterDatabase.getInstance(getContext());
                routeInfos = db.getRoutes();
                locationEvents = db.getMarkers();
                timeData = db.getTimeData();
                notesData = db.getActivityTypes();
                loadedItems = db.getTrackerData();
                // With no altitude points at all the task returns false and the empty view is
                // shown.
                if (altitudePoints.size() > 0) {
                    boolean foundNameValue = true;
                    String nowTrackName = ((AltimeterPoint) altitudePoints.get(0)).getSessionId();
                    ArrayList activeList = new ArrayList();

                    // Points are split into runs of consecutive equal session ids in database
                    // order, so ids A, A, B, A give three groups [A, A], [B], [A]: the same
                    // session appearing twice apart becomes two summaries.
                    for (AltimeterPoint s : (ArrayList<AltimeterPoint>) altitudePoints) {
                        /** Seryjnie postępujemy aż napotkamy różne nazwy */
                        if (s.getSessionId() != null && s.getSessionId().equalsIgnoreCase(nowTrackName)) {
                            // Ids compare ignoring case; a point whose id is null never matches,
                            // so each such point ends up in a group of its own.
                            activeList.add(s);
                        } else {
                            // A change of id closes the current group and starts a new one holding
                            // this point.
                            entryGroups.add(activeList);
                            nowTrackName = s.getSessionId();
                            activeList = new ArrayList<>();
                            activeList.add(s);
                        }
                    }
                    // The group still open after the loop is added here, so entryGroups ends up
                    // with one list per run.
                    entryGroups.add(activeList);
                    /** Entry Groups zawierają AltimeterPoint(ów)'y pogrupowane po kolejnych trasach. */
                    monthGroups = filterByActivity(entryGroups, routeInfos, notesData);

                    // True only when at least one session passed the filter; onPostExecute picks
                    // the list or the empty view from this value.
                    if (monthGroups.size() > 0) foundNameValue = true;
                    else foundNameValue = false;

                    return foundNameValue;
                } else return false;
            } catch (Exception ex) {
                // Any exception while reading or grouping returns false, so the user sees the
                // empty view instead of a crash.
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Pokazuje wczytaną historię albo pusty widok.
         *
         * @param resultB czy jest co pokazać
         */
        @Override
        protected void onPostExecute(Boolean resultB) {
            super.onPostExecute(resultB);
            try {
                if (resultB) {
                    // A new layout manager and adapter are created on every successful load,
                    // replacing the previous ones on the same list.
                    LinearLayoutManager lnm = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(lnm);
                    DisplayMetrics dm = new DisplayMetrics();
                    // The screen height in pixels is read from the activity's default display and
                    // passed to the adapter.
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // The anonymous subclass sends the adapter's per-track export callback to
                    // exportGpx, so single-track exports go through the same permission and
                    // destination steps as a full export.
                    adapter = new HistoryRecyclerAdapter(getActivity(), monthGroups,
                            loadedItems, dm.heightPixels, recyclerView, HistoryFragment.this) {
                        @Override
                        public void onExportToGPX(String trackName, ArrayList tracks) {
                            exportGpx(trackName, tracks);
                        }
                    };

                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setAdapter(adapter);
                    // Swipe handling is attached only when there are rows to show;
                    // attachSwipeDelete detaches the helper from the previous load first.
                    attachSwipeDelete();
                } else {
                    // An empty result only hides the list; an adapter from an earlier load stays
                    // set on the hidden list.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The progress bar is hidden only when everything above has run; an exception
                // before this point leaves it visible.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                // Exceptions while building the list are printed and otherwise ignored.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Locking and unlocking only toggle the hide item on the host TabsActivity, and both assume
     * the host is of that type.
     */
    private void lockTabs() {
        ((TabsActivity) getActivity()).setHideItemVisible(true);
    }

    private void unlockTabs() {
        ((TabsActivity) getActivity()).setHideItemVisible(false);
    }

    /**
     * Dostosowuje kolory widoków do bieżącego motywu (np. AMOLED).
     */
    private void applyTheme() {
        // Only refresh background + adapter if theme changed and context available
        if (recyclerView == null) return;
        // The theme is read through the list's own context, and the later getContext check covers
        // the fragment being detached.
        Context ctx = recyclerView.getContext();
        AppPreferences.ThemeMode themeMode = AppPreferences.getTheme(ctx);
        // Returns when the theme is unchanged since the last call or there is no context, so
        // colours change only once per theme switch.
        if (themeMode == theme || getContext() == null) return;
        // The theme is recorded before colouring, so a second call with the same theme does
        // nothing.
        theme = themeMode;
        // Only the AMOLED branch sets the root layout background; switching back to another theme
        // changes the list and text colours but leaves the root as it was.
        if (themeMode == AppPreferences.ThemeMode.AMOLED) {
            rootLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.material_char_black));
            recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.material_char_black));
            emptyView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.material_1024));
        } else {
            recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.transparent_background));
            emptyView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.material_900));
        }
        // Rows are rebound so that the adapter can apply the new colours to its items.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tworzy nowy plik GPX w folderze 'Altimeter' pamięci zewnętrznej.
     * @param trackName - Nazwa utworu do eksportu pojedynczego pliku
     * @param tracks    - Utwory do eksportu; null oznacza eksport całej historii
     *
     * @return utworzony plik albo null
     */
    private File createGpxFile(String trackName, ArrayList tracks) {
        // Runs on ExportGpxTask's background thread; besides returning the file it sets
        // exportStatus and, on failure, exportMessage, which the task's onPostExecute reads.
        File file = null;
        // Read, write and execute flags for the failure report; this stays "---" when no file of
        // that name existed yet.
        String filePermission = "---";
        // Preset so that an exception before any GpxFiles call leaves the result at CANT_ACCESS.
        exportStatus = GpxFiles.ExportResult.CANT_ACCESS;
        try {
            // The folder sits at the root of external storage and is created on first use; the
            // result of mkdirs is not checked here.
            File folder = new File(Environment.getExternalStorageDirectory(), "Altimeter");
            // The file name below comes from the current date and time in the medium format of the
            // device locale, with '/', '.', ':' and spaces removed, so two exports within the same
            // second get the same name.
            if (!folder.exists()) folder.mkdirs();
            /** Nazwa pliku */
            String fileNamePath = "altimeter_gpx_"
                    + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()).replace("/", "")
                    .replace(".", "").replace(":", "").replace(" ", "")
                    + ".gpx";
            /** Stwórz plik */
            file = new File(folder, fileNamePath);

            /** Sprawdz pliki permisje */
            if (file.exists()) {
                // Permissions are probed only when a file of that name already exists, and only
                // for the failure report.
                filePermission = (file.canRead() ? "-r" : "--")
                        + (file.canWrite() ? "-w" : "--")
                        + (file.canExecute() ? "-x" : "--");
            }
            // Null tracks means the whole history as currently loaded. Only tracks that passed the
            // active filter are exported, each given by its route points and formatted start time.
            if (tracks == null) {

                // Every session of every loaded month and day becomes one GpxExportModel holding
                // its route points and its start time formatted as a medium date-time; null day or
                // session lists are skipped.
                ArrayList updatedHeadersData = new ArrayList();
                for (HistoryModelMonth m : (ArrayList<HistoryModelMonth>) monthGroups) {
                    if (m.getHistoryModelDaySessions() != null) {
                        for (HistoryModelDaySession d : (ArrayList<HistoryModelDaySession>) m.getHistoryModelDaySessions()) {
                            if (d.getHistoryModelSingleSessions() != null) {
                                for (HistoryModelSingleSession dn : (ArrayList<HistoryModelSingleSession>) d.getHistoryModelSingleSessions()) {
                                    Date dt = new Date();
                                    dt.setTime(dn.getTimestamp());
                                    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                                    String newDateStr = df.format(dt);

                                    GpxExportModel newData = new GpxExportModel(dn.getRouteDbModels(), newDateStr);
                                    updatedHeadersData.add(newData);

                                }
                            }
                        }
                    }
                }
                // The collected list is written by GpxFiles in one call, and its result becomes
                // exportStatus.
                exportStatus = GpxFiles.exportTracksToFile(getContext(), updatedHeadersData, file);
            } else {
                /** Eksportuj pojedyczy utwór */
                exportStatus = GpxFiles.exportSingleTrackToFile(getContext(), trackName, tracks, file);
            }

        } catch (Exception ex) {
            // The report gathers the file path, the permission flags, the exception message, the
            // app version and device data, so the CANT_ACCESS dialog can offer to e-mail it.
            ex.printStackTrace();
            exportMessage = "Problem exporting gpx file - all data from history tab";
            exportMessage += "\n--------------------------------------------------";
            exportMessage += "\nFile: " + (file == null ? "null" : file.getAbsolutePath());
            exportMessage += "\nFile perm: " + filePermission;
            exportMessage += "\nException: " + ex.getMessage();

            String ver;
            try {
                // The version lookup has its own try so that a failure there still leaves a
                // complete report.
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                ver = "v." + pInfo.versionName;
            } catch (Exception ex2) {
                ver = "Failed to load version of app";
            }

            exportMessage += "\n--------------------------------------------------";
            exportMessage += "\nAPP: " + getString(R.string.app_name) + " " + ver;
            exportMessage += "\nVersion: " + Build.VERSION.RELEASE;
            exportMessage += "\nModel: " + Build.MODEL;

            LogUtils.log("Export failed: " + ex.toString());
        }

        // Returns the File object even when writing failed, and null only when the failure came
        // before it was created.
        return file;
    }

    /**
     * Przerzedza punkty lokalizacji trasy, zostawiając punkty odległe o co najmniej 500 m.
     * @param trackName nazwa trasy
     * @param inputList punkty lokalizacji
     * @return przerzedzona lista punktów
     */
    private ArrayList thinWaypoints(String trackName, ArrayList inputList) {
        // nowKm is the distance covered along the track in metres, -1 before the first point, and
        // lastKmDone is that distance at the last kept point.
        float nowKm = -1, lastKmDone = 0;
        ArrayList newList = new ArrayList();
        LocationEvent lastSegment = null;
        // Output array reused for every Location.distanceBetween call, which puts the distance in
        // metres into index 0.
        float[] distance = new float[1];

        for (LocationEvent used : (ArrayList<LocationEvent>) inputList) {
            // Markers of other sessions neither add distance nor become the previous point.
            if (used.getSessionId() != null && used.getSessionId().equals(trackName)) {
                if (lastSegment != null) {
                    Location.distanceBetween(lastSegment.getLatitude(), lastSegment.getLongitude(),
                            used.getLatitude(), used.getLongitude(), distance);
                    nowKm += distance[0];
                }

                // The first matching marker is always kept; after it, a marker is kept once 500 m
                // have passed since the last kept one. Markers 300 m apart give totals of -1, 299,
                // 599 and 899, so the first and third are kept: 599 - 0 >= 500, then 899 - 599 <
                // 500.
                if (nowKm == -1 || nowKm - lastKmDone >= 500) {
                    newList.add(used);
                    // For the first marker nowKm is -1, so lastKmDone is set to 0 rather than a
                    // negative value.
                    lastKmDone = nowKm > 0 ? nowKm : 0;
                }
                lastSegment = used;
            }
        }
        return newList;
    }

    /**
     * Wyciąga trasy zgodnie z zaznaczonym tabem
     * @return Zwraca listę podsumowań miesięcy
     */
    private ArrayList filterByActivity(ArrayList daySummaryList, ArrayList routeList, ArrayList lapList) {
        // Builds one summary for each point group, keeps those allowed by filter and then groups
        // the survivors; grouping only merges neighbours, so it depends on the database order
        // being kept.
        ArrayList updated = new ArrayList();

        for (int i = 0; i < daySummaryList.size(); i++) {
            HistoryModelSingleSession summary = buildActivitySummary(((ArrayList) daySummaryList.get(i)),
                    routeList, lapList);

            // Sessions without a stored activity type are summarised as HIKING, so they appear
            // under ALL and HIKING only.
            switch (filter) {
                case ALL: updated.add(summary); break;
                case RUNNING:
                    if (summary.getActivityType() == AppPreferences.ActivityType.RUNNING) updated.add(summary);
                    break;
                case HIKING:
                    if (summary.getActivityType() == AppPreferences.ActivityType.HIKING) updated.add(summary);
                    break;
                case CYCLING:
                    if (summary.getActivityType() == AppPreferences.ActivityType.CYCLING) updated.add(summary);
                    break;
            }
        }

        // groupByDay turns sessions into day summaries, which groupByMonth then merges into
        // months; both merge only consecutive items with the same date fields.
        ArrayList formattedByMonths = groupByDay(updated);
        return groupByMonth(formattedByMonths);
    }

    /**
     * Takes the {@DaySummary} items and merges them into {@MonthSummary} items.
     */
    private ArrayList groupByMonth(ArrayList monthSummariesInput) {
        // monthDays collects the days of the month being built, and finalResults the finished
        // month summaries.
        ArrayList monthDays = new ArrayList(),
                finalResults = new ArrayList();

        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Today's year and month, used to open the current month by default.
        int yearTodayEndKeeper = (int) calendar.get(Calendar.YEAR);
        int monthTodayEndKeeper = (int) calendar.get(Calendar.MONTH);
        // Year and month of the previous day; both zero means no day has been seen yet.
        int yearTrails = 0, monthTrails = 0;

        for (int i = 0; i < monthSummariesInput.size(); i++) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(((HistoryModelDaySession) monthSummariesInput.get(i)).getTimestamp());

            int yearCurrentCus = (int) calendar.get(Calendar.YEAR),
                    monthCurrentCus = (int) calendar.get(Calendar.MONTH);

            // Czy to nie pierwszy element
            if (yearTrails != 0 || monthTrails != 0 || (yearTrails != 0 || monthTrails != 0)) {
                // samegroup
                if (yearCurrentCus == yearTrails && monthCurrentCus == monthTrails) {
                    // Dodaj do swojej grupy
                    monthDays.add((HistoryModelDaySession) monthSummariesInput.get(i));
                } else {
                    // Zamknij miesiąc i rozpocznij nowy
                    HistoryModelMonth gotMonth = buildMonthSummary(monthDays);
                    // A closed month is expanded when it is the current calendar month.
                    if (yearTrails == yearTodayEndKeeper && monthTrails == monthTodayEndKeeper) {
                        gotMonth.expand();
                    }
                    finalResults.add(gotMonth);
                    monthDays = new ArrayList();
                    monthDays.add((HistoryModelDaySession) monthSummariesInput.get(i));
                }
            } else {
                // The first day always starts the first month.
                monthDays.add((HistoryModelDaySession) monthSummariesInput.get(i));
            }

            // Updated after every day so the next comparison is made against this day's month.
            yearTrails = yearCurrentCus;
            monthTrails = monthCurrentCus;
        }



        // Closes the month still open after the loop; with no input this is skipped and the result
        // is empty. Days falling in months 5, 5 and 4 give two summaries, one of two days and one
        // of one day.
        if (monthDays.size() > 0) {

            HistoryModelMonth gotMonth = (HistoryModelMonth) buildMonthSummary(monthDays);
            if (yearTrails == yearTodayEndKeeper && monthTrails == monthTodayEndKeeper) {
                gotMonth.expand();
            }
            finalResults.add(gotMonth);
            monthDays = new ArrayList();
        }
        return finalResults;
    }

    /**
     * Takes all {@DaySummary} and merges them into {@MonthSummary}.
     * @return zwraca streszczenie tras danego miesiąca.
     */
    private HistoryModelMonth buildMonthSummary(ArrayList daySummaries) {
        // firstDateAdded takes the timestamp of the first day whose timestamp is non-zero, and
        // speedTotal adds up the durations of all days.
        long firstDateAdded = 0, speedTotal = 0;

        for (int i = 0; i < daySummaries.size(); i++) {
            if (firstDateAdded == 0) {
                firstDateAdded = ((HistoryModelDaySession) daySummaries.get(i)).getTimestamp();
            }
            speedTotal += ((HistoryModelDaySession) daySummaries.get(i)).getDuration();
        }

        // Months are created collapsed; groupByMonth expands the current one.
        return new HistoryModelMonth(firstDateAdded, speedTotal, daySummaries, false);
    }

    /**
     * Scala wszystkie {@ActivityTrack} do {@DaySummary}.
     * @return Zwraca listę podsumowań kolejnych dni.
     */
    private ArrayList groupByDay(ArrayList dayData) {
        // finalResults gets the finished day summaries, and displaysList holds the sessions of the
        // day being built.
        ArrayList finalResults = new ArrayList();
        ArrayList displaysList = new ArrayList();

        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Today's year, month and day, used to expand today's group by default.
        int yearTodayEndKeeper = (int) calendar.get(Calendar.YEAR);
        int monthTodayEndKeeper = (int) calendar.get(Calendar.MONTH);
        int dayTodayEndKeeper = (int) calendar.get(Calendar.DAY_OF_MONTH);
        int yearTrails = 0, yearCurrentCus = 0;
        int monthTrails = 0, monthCurrentCus = 0;
        int dayTrails = 0, dayCurrentCus = 0;

        for (int i = 0; i < dayData.size(); i++) {

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(((HistoryModelSingleSession) dayData.get(i)).getTimestamp());
            yearCurrentCus = (int) calendar.get(Calendar.YEAR);
            monthCurrentCus = (int) calendar.get(Calendar.MONTH);
            dayCurrentCus = (int) calendar.get(Calendar.DAY_OF_MONTH);

            // All three previous values start at zero, so the first session opens the first day
            // group.
            if (yearTrails == 0 && monthTrails == 0 && dayTrails == 0) {
        // Rozpocznij grupowanie
                displaysList.add((HistoryModelSingleSession) dayData.get(i));
            } else if (yearCurrentCus == yearTrails && monthCurrentCus == monthTrails && dayCurrentCus == dayTrails) {
        // samegroup
                displaysList.add((HistoryModelSingleSession) dayData.get(i));
            } else {
        // oddgroup.(different month/day/year)
                HistoryModelDaySession gotDay = buildDaySummary(displaysList);
                // The group being closed is expanded when its date is today.
                if (yearTrails == yearTodayEndKeeper && monthTrails == monthTodayEndKeeper && dayTrails == dayTodayEndKeeper) {
                    gotDay.expand();
                }
                // The session that broke the run starts the next group.
                finalResults.add(gotDay);
                displaysList = new ArrayList();
                displaysList.add((HistoryModelSingleSession) dayData.get(i));
            }

            yearTrails = yearCurrentCus;
            monthTrails = monthCurrentCus;
            dayTrails = dayCurrentCus;
        }



        if (displaysList.size() > 0) {

            HistoryModelDaySession gotDay = buildDaySummary(displaysList);
            // After the loop the current and previous date values are equal, so checking the
            // current ones here tests the date of the last group.
            if (yearCurrentCus == yearTodayEndKeeper && monthCurrentCus == monthTodayEndKeeper && dayCurrentCus == dayTodayEndKeeper) {
                gotDay.expand();
            }
            finalResults.add(gotDay);
            displaysList = new ArrayList();
        }
        return finalResults;
    }

    /**
     * Scala trasy {@ActivityTrack} jednego dnia w {@DaySummary}.
     * @return Reprezentacja danego dnia.
     */
    private HistoryModelDaySession buildDaySummary(ArrayList displaysList) {
        // Adds up session durations into minDurationAdded and takes the lowest and highest
        // altitudes across sessions, with -9999 marking no value yet. Sessions with ranges 100 to
        // 300 and 80 to 250 give a day from 80 to 300.
        long firstDateAdded = 0, minDurationAdded = 0;
        int smallestAddedDay = -9999, biggestAddedDay = -9999;

        for (int i = 0; i < displaysList.size(); i++) {
            if (firstDateAdded == 0) {
                firstDateAdded = ((HistoryModelSingleSession) displaysList.get(i)).getTimestamp();
            }
            minDurationAdded += ((HistoryModelSingleSession) displaysList.get(i)).getDuration();

            if (smallestAddedDay == -9999) {
                smallestAddedDay = ((HistoryModelSingleSession) displaysList.get(i)).getLowestAltitude();
            } else if (((HistoryModelSingleSession) displaysList.get(i)).getLowestAltitude() < smallestAddedDay) {
                smallestAddedDay = ((HistoryModelSingleSession) displaysList.get(i)).getLowestAltitude();
            }
            if (biggestAddedDay == -9999) {
                biggestAddedDay = ((HistoryModelSingleSession) displaysList.get(i)).getHighestAltitude();
            } else if (((HistoryModelSingleSession) displaysList.get(i)).getHighestAltitude() > biggestAddedDay) {
                biggestAddedDay = ((HistoryModelSingleSession) displaysList.get(i)).getHighestAltitude();
            }
        }

        // The day's timestamp is that of its first session with a non-zero timestamp.
        return new HistoryModelDaySession(firstDateAdded, minDurationAdded, smallestAddedDay, biggestAddedDay, displaysList);
    }

    /**
     * Scala punkty {@AltimeterPoint} jednej trasy w {@ActivityTrack}.
     * @param inputList punkty wysokości trasy
     * @param pointsalt punkty wysokości z bazy
     * @param activityRecords typy aktywności tras
     * @return podsumowanie trasy
     */
    private HistoryModelSingleSession buildActivitySummary(ArrayList inputList, ArrayList pointsalt, ArrayList activityRecords) {
        // Reverses the caller's group in place, so the points are processed in reverse database
        // order and get(0) is the last point read; every point in a group shares one id, ignoring
        // case.
        Collections.reverse(inputList);

        LinkedList lastList = new LinkedList();

        // min and max use -9999 for not set; when this session has route points they supply the
        // range, and otherwise the altimeter points do.
        int min = -9999, max = -9999;

        boolean ok = false;
        // pointsalt is the route list from the database; each matching altitude is cast to int
        // before comparing, so 120.7 and 98.2 give a minimum of 98 and a maximum of 120.
        for (TrackPoint tp : (ArrayList<TrackPoint>) pointsalt) {
            if (tp.getSessionId() != null && tp.getSessionId().equals(((AltimeterPoint) inputList.get(0)).getSessionId())) {
                ok = true;

                if (min == -9999) {
                    min = (int) tp.getAltitude();
                } else if ((int) tp.getAltitude() < min) {
                    min = (int) tp.getAltitude();
                }
                if (max == -9999) {
                    max = (int) tp.getAltitude();
                } else if ((int) tp.getAltitude() > max) {
                    max = (int) tp.getAltitude();
                }
            }
        }

        // Altimeter points are used only when no route point matched; points with altitude 0 are
        // skipped, so if every point is 0 both bounds stay -9999.
        if (!ok) {
            try {
                for (AltimeterPoint al : (ArrayList<AltimeterPoint>) inputList) {
                    if (al.getAltitude() == 0) continue;

                    if (min == -9999) {
                        min = al.getAltitude();
                    } else if (al.getAltitude() < min) {
                        min = al.getAltitude();
                    }
                    if (max == -9999) {
                        max = al.getAltitude();
                    } else if (al.getAltitude() > max) {
                        max = al.getAltitude();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        long durationTime = 0, startTime = 0;
        String nameUsed = "";

        // Every point's altitude goes into lastList in processing order, nameUsed takes the
        // session id, and startTime the first non-zero timestamp met, which after the reversal is
        // that of the last point in database order.
        for (int i = 0; i < inputList.size(); i++) {
            AltimeterPoint used = (AltimeterPoint) inputList.get(i);
            nameUsed = used.getSessionId();

            lastList.add((int) ((AltimeterPoint) inputList.get(i)).getAltitude());
            if (startTime == 0) startTime = used.getTimestamp();

            if (!used.isPause()) {
                if (durationTime == 0) durationTime = used.getTimestamp();
                if (i == inputList.size() - 1) {
                    if (used.getTimestamp() > durationTime) used.getTimestamp();
                    else used.getTimestamp();
                }
            } else {
                if (durationTime != 0) {
                    used.getTimestamp();
                    durationTime = 0;
                }
            }

        }

        // Domyślnie jedna minuta na punkt, chyba że baza zna czas trwania trasy
        long duration = lastList.size() * 60000;

        // The time of the first stored entry whose id equals the session name exactly replaces the
        // default of one minute per point; 45 points with no stored time give 45 × 60000 =
        // 2700000.
        for (TimeDataModel data : (ArrayList<TimeDataModel>) timeData) {
            if (data.getSessionId().equals(nameUsed)) {
                duration = data.getTime();
                break;
            }
        }

        // finalA gets this session's route points whose altitude is not -9999.0 and finalB its map
        // markers, both matched by name ignoring case.
        ArrayList finalA = new ArrayList();
        ArrayList finalB = new ArrayList();
        for (TrackPoint tp : (ArrayList<TrackPoint>) pointsalt) {
            if (tp.getSessionId() != null && tp.getSessionId().equalsIgnoreCase(nameUsed)) {
                if (tp.getAltitude() != -9999.0) finalA.add(tp);
            }
        }
        for (LocationEvent loc : (ArrayList<LocationEvent>) locationEvents) {
            if (loc.getSessionId() != null && loc.getSessionId().equalsIgnoreCase(nameUsed)) {
                finalB.add(loc);
            }
        }

        // Markers are thinned only when there are more than two of them and more than a tenth as
        // many as route points: 200 route points and 30 markers give 30 > 20, so they are reduced
        // to one about every 500 m.
        if (finalB.size() > 2) {
            if (finalB.size() > (finalA.size() / 10)) {
                finalB = thinWaypoints(nameUsed, (ArrayList<LocationEvent>) finalB);
            }
        }


        /*Typ aktywności*/
        AppPreferences.ActivityType usedType = null;

        // The last matching activity record wins, compared by exact id; with no match the session
        // counts as HIKING.
        for (ActivityTypeHistoryModel h : (ArrayList<ActivityTypeHistoryModel>) activityRecords) {
            if (h.getSessionId().equals(((AltimeterPoint) inputList.get(0)).getSessionId())) {
                usedType = h.getActivityType();
            }
        }
        if (usedType == null) usedType = AppPreferences.ActivityType.HIKING;

        // Route points and markers are attached to the summary only when at least one of each was
        // found.
        HistoryModelSingleSession finalAData = new HistoryModelSingleSession(nameUsed, lastList, startTime, duration, min, max, usedType);
        if (finalA.size() > 0) finalAData.setRouteDbModels(finalA);
        if (finalB.size() > 0) finalAData.setMapMarkerDbModels(finalB);

        return finalAData;
    }

    /**
     * Ustawia filtr typu aktywności bez przeładowania historii.
     * @param histroyFilter - nowy filtr
     */
    public void setFilter(HistoryFilter histroyFilter) {
        // Only stores the value; the list changes with the next load, such as reloadHistory or
        // refresh.
        this.filter = histroyFilter;
    }

    /**
     * Włącza lub wyłącza tryb zaznaczania i odpowiednio przełącza pasek aktywności.
     * @param selectionMode
     */
    public void setSelectionMode(boolean selectionMode) {
        // Entering selection mode locks the tabs and leaving it unlocks them; this requires the
        // host to be a TabsActivity.
        this.selectionMode = selectionMode;
        if (selectionMode) {
            lockTabs();
        } else {
            unlockTabs();
        }
    }



    /**
     * Requires an adapter, so it is only valid after a load that had sessions to show.
     */
    private void disableAdapterSelection() {
        adapter.setIsInChoiceMode(false);
    }

    // Usuwa zaznaczone sesje z bazy i odświeża listę
    private void clearHistory() {
        // Sessions are deleted from the database first, then dropped from the adapter and the list
        // is rebound; this requires an adapter.
        AltimeterDatabase.getInstance(getContext()).deleteSessions(adapter.getSelectedSessions());
        adapter.removeSelectedSessions();
        adapter.notifyDataSetChanged();
    }

    /**
     * Wymusza wyświetlanie ikon w menu podręcznym przez refleksję (pole mPopup).
     * @param ppm
     */
    private void forcePopupIcons(PopupMenu ppm) {
        // Looks up a field named mPopup among the fields declared on the menu's own class, and
        // calls setForceShowIcon(true) on its value through reflection; any failure is printed and
        // the menu is shown without forced icons.
        try {
            Field[] fields = ppm.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(ppm);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pokazuje pusty widok zamiast listy historii
     */
    public void showEmptyState() {
        // Only swaps visibility; the adapter and its data are left as they are.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Pyta o potwierdzenie usunięcia zaznaczonych sesji
     */
    public void confirmClearHistory() {
        // Only the positive button acts; the negative button just closes the dialog.
        ViewColorUtils.themedDialogBuilder(getContext())
                .setMessage(getString(R.string.history_dd_are_you_sure))
                .setPositiveButton(R.string.positive_delete_all_sessions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectionMode is set directly rather than through setSelectionMode, and
                        // unlockTabs further down covers the tab part.
                        selectionMode = false;
                        clearHistory();
                        unlockTabs();
                        disableAdapterSelection();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Wyzwala system pliku SAF od API 23. W innym przypadku zapisuje plik klasycznie w pamięci zewnętrznej.
     * Bez uprawnienia do pamięci najpierw o nie prosi.
     * @param trackName         Nazwa eksportowanej drogi. Ustawiona na puste w przypadku masowego eksportu
     * @param selectedTracks    Trasy do eksportu.
     *                          Ta wartość wynosi NULL, jeśli eksportowana jest cała historia.
     */
    public void exportGpx(String trackName, ArrayList selectedTracks) {
        // The request is stored before the permission check, so onRequestPermissionsResult can
        // replay it with the same values.
        pendingTrackName = trackName;
        pendingTracks = selectedTracks;
        // Request code 104 is the code onRequestPermissionsResult checks before replaying the
        // export.
        if (!((BaseAltimeterActivity) getActivity()).hasStoragePermission()) {
            ((BaseAltimeterActivity) getActivity()).requestStoragePermission(104);
            return;
        }

        // From API 23 on, the user picks a destination document; writeGpxTo reads the same pending
        // fields when it writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startCreateDocument();
        } else {
            // Below API 23 the file is written straight to external storage on the background
            // pool.
            new ExportGpxTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Eksportuje GPX do pliku w pamięci zewnętrznej w tle.
     */
    private class ExportGpxTask extends AsyncTask<Void, Void, File> {
        @Override
        protected void onPreExecute() {
            // Requires the host to be a TabsActivity, which shows and later hides the progress
            // indicator.
            super.onPreExecute();
            ((TabsActivity) getActivity()).showProgress();
        }

        @Override
        protected File doInBackground(Void... params) {
            // The pending fields are cleared after use, so a later export from showExportMenu
            // without a new request writes the whole history.
            File a = createGpxFile(pendingTrackName, pendingTracks);
            pendingTrackName = "";
            pendingTracks = null;
            return a;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            ((TabsActivity) getActivity()).hideProgress();
            // Reads the exportStatus and exportMessage fields written by createGpxFile on the
            // background thread.
            showFileExportResult(exportStatus, exportMessage, file);
        }
    }

    /**
     * Pokazuje wynik eksportu GPX do pliku.
     */
    private void showFileExportResult(GpxFiles.ExportResult exportStatus, final String exportMessageContent, final File file) {
        // SUCCESS with a file opens the share dialog and returns; SUCCESS without a file falls
        // through to the EMPTY message; any other status keeps the generic error text.
        String msg = getString(R.string.export_error);
        switch (exportStatus) {
            case SUCCESS:
                // Pokaż okno udostępniania zamiast komunikatu
                if (file != null) {
                    showGpxDialogForFile(file);
                    return;
                }
                // bez pliku: komunikat jak dla pustego eksportu
            case EMPTY: msg = getString(R.string.export_gpx_empty); break;
            case CANT_ACCESS: msg = getString(R.string.gpx_export_problems); break;
            default: break;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getContext());
        builder.setMessage(msg)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        // The e-mail button is added only for CANT_ACCESS with a non-null report, and it puts the
        // report into the mail body sent through the system chooser.
        if (exportStatus == GpxFiles.ExportResult.CANT_ACCESS && exportMessageContent != null) {
            builder.setNegativeButton(R.string.send_by_email, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});

                    String subject = "Altimeter: Export gpx file error";
                    String email_send = exportMessageContent;
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, email_send);

                    try {
                        // When no app can take the chooser intent a toast is shown instead.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        builder.create().show();
    }

    /**
     * Zapisuje GPX do strumienia pliku wybranego przez użytkownika oraz kopię w cache
     * i pokazuje wynik.
     *
     * @param uri strumień docelowego pliku.
     */
    public void writeGpxTo(final OutputStream uri) {
        // Each call starts its own single-thread executor; the request is written to the given
        // stream and to a copy in the cache "db" folder, and the result is shown on the UI thread.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Null pendingTracks means the whole loaded history, collected the same way as
                    // in createGpxFile.
                    if (pendingTracks == null) {

                        ArrayList updatedHeadersData = new ArrayList();
                        for (HistoryModelMonth m : (ArrayList<HistoryModelMonth>) monthGroups) {
                            if (m.getHistoryModelDaySessions() != null) {
                                for (HistoryModelDaySession d : (ArrayList<HistoryModelDaySession>) m.getHistoryModelDaySessions()) {
                                    if (d.getHistoryModelSingleSessions() != null) {
                                        for (HistoryModelSingleSession dn : (ArrayList<HistoryModelSingleSession>) d.getHistoryModelSingleSessions()) {
                                            Date dt = new Date();
                                            dt.setTime(dn.getTimestamp());
                                            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                                            String newDateStr = df.format(dt);

                                            GpxExportModel newData = new GpxExportModel(dn.getRouteDbModels(), newDateStr);
                                            updatedHeadersData.add(newData);

                                        }
                                    }
                                }
                            }
                        }


                        final String fileNamePath = "altimeter_gpx_"
                                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()).replace("/", "")
                                .replace(".", "").replace(":", "").replace(" ", "")
                                + ".gpx";

                        // The copy goes into a "db" folder in the app's cache; a failed mkdirs is
                        // only logged and the writes still run.
                        File folder = new File(getActivity().getCacheDir(), "db");
                        if (!folder.exists()) {
                            if (!folder.mkdirs()) {
                                Log.d("ScopedStorage", "Error while creating folder");
                            }
                        }

                        final File file = new File(folder, fileNamePath);

                        // The picked stream gets the GPX first, then a copy goes to the cache "db"
                        // folder for sharing. The copy's status is shown unless the stream failed.
                        GpxFiles.ExportResult streamStatus = GpxFiles.exportTracksToStream(getContext(), updatedHeadersData, uri);
                        exportStatus = GpxFiles.exportTracksToFile(getContext(), updatedHeadersData, file);
                        if (streamStatus != GpxFiles.ExportResult.SUCCESS) exportStatus = streamStatus;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache copy is turned into a content Uri through the app's
                                // FileProvider, which the share dialog receives on success.
                                Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                        "com.dranotia.altimeter.altimeterprovider",
                                        file);
                                showUriExportResult(exportStatus, exportMessage, contentUri);
                            }
                        });
                    } else {
                        final String fileNamePath = "altimeter_gpx_"
                                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()).replace("/", "")
                                .replace(".", "").replace(":", "").replace(" ", "")
                                + ".gpx";

                        File folder = new File(getActivity().getCacheDir(), "db");
                        if (!folder.exists()) {
                            if (!folder.mkdirs()) {
                                Log.d("ScopedStorage", "Error while creating folder");
                            }
                        }

                        final File file = new File(folder, fileNamePath);

                        // The single track is written with the stored name and points, first to
                        // the stream and then to the cache copy.
                        Context used = getContext();
                        GpxFiles.ExportResult streamStatus = GpxFiles.exportSingleTrackToStream(used, pendingTrackName, pendingTracks, uri);
                        exportStatus = GpxFiles.exportSingleTrackToFile(used, pendingTrackName, pendingTracks, file);
                        // A failed stream write takes precedence over the cache copy's result, as
                        // in the whole-history branch.
                        if (streamStatus != GpxFiles.ExportResult.SUCCESS) exportStatus = streamStatus;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                        "com.dranotia.altimeter.altimeterprovider",
                                        file);
                                showUriExportResult(exportStatus, exportMessage, contentUri);
                            }
                        });
                    }

                    // Cleared only when both writes ended without an exception; after a failure
                    // the pending request stays in place.
                    pendingTrackName = "";
                    pendingTracks = null;
                } catch (Exception ex) {

                    // exportStatus is left unchanged here; the dialog below is given CANT_ACCESS
                    // directly.
                    ex.printStackTrace();
                    // On failure the report text is prepared here and shown in the result dialog.
                    exportMessage = "Problem exporting gpx file - all data from history tab";
                    exportMessage += "\n--------------------------------------------------";
                    exportMessage += "\nException: " + ex.getMessage();

                    String ver;
                    try {
                        PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                        ver = "v." + pInfo.versionName;
                    } catch (Exception ex2) {
                        ver = "Failed to load version of app";
                    }

                    exportMessage += "\n--------------------------------------------------";
                    exportMessage += "\nAPP: " + getString(R.string.app_name) + " " + ver;
                    exportMessage += "\nVersion: " + Build.VERSION.RELEASE;
                    exportMessage += "\nModel: " + Build.MODEL;

                    LogUtils.log("Export failed: " + ex.toString());
                    // The report is copied into a final local so the UI runnable shows this text
                    // even if the field is written again.
                    final String report = exportMessage;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Always CANT_ACCESS with the report and no Uri, so the dialog offers
                            // to e-mail it.
                            showUriExportResult(GpxFiles.ExportResult.CANT_ACCESS, report, null);
                        }
                    });
                }

            }
        });
    }

    /**
     *     Pokazuje okno udostępniania wyeksportowanego pliku {@ShareFileDialogFragment}.
     */
    private void showGpxDialogForFile(File file) {
        // The share dialog gets the file as a Serializable argument under the key "file".
        ShareFileDialogFragment dialog = new ShareFileDialogFragment();


        Bundle args = new Bundle();
        args.putSerializable("file", file);
        dialog.setArguments(args);

        dialog.show(getActivity().getSupportFragmentManager(), "GpxExportDialog");
    }

    /**
     * Jak wyżej, ale dla pliku wskazanego przez Uri.
     */
    private void showUriExportResult(GpxFiles.ExportResult exportStatus, final String s, Uri file) {
        // Same rules as showFileExportResult, except that success with a Uri opens the share
        // dialog through setShareUri.
        String msg = getString(R.string.export_error);
        switch (exportStatus) {
            case SUCCESS:
                // Pokaż widok udostępniania zamiast podsumowania
                if (file != null) {
                    showGpxDialogForUri(file);
                    return;
                }
                // bez pliku: komunikat jak dla pustego eksportu
            case EMPTY:
                msg = getString(R.string.export_gpx_empty);
                break;
            case CANT_ACCESS:
                msg = getString(R.string.gpx_export_problems);
                break;
            default:
                break;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getContext());
        builder.setMessage(msg)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        // The e-mail option is offered only for CANT_ACCESS with a non-null report.
        if (exportStatus == GpxFiles.ExportResult.CANT_ACCESS && s != null) {
            builder.setNegativeButton(R.string.send_by_email, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});

                    String subject = "Altimeter: Export gpx file error";
                    String email_send = s;
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, email_send);

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        builder.create().show();
    }


    /**
     * Pokazuje okno udostępniania dla pliku wskazanego przez Uri **/
    private void showGpxDialogForUri(Uri uri) {
        ShareFileDialogFragment dialog = new ShareFileDialogFragment();
        // The Uri is set directly on the dialog instead of through its arguments.
        dialog.setShareUri(uri);

        dialog.show(getActivity().getSupportFragmentManager(), "GpxExportDialog");
    }

    /**
     * Pokazuje menu historii z opcją eksportu całej historii do GPX.
     * Ikony w menu są wymuszane przez #forcePopupIcons
     */
    private void showHistoryMenu(final View v) {
        // Icons are forced before the menu is inflated, and the click listener is set after show.
        PopupMenu popup = ViewColorUtils.wrapWithTheme(v);
        forcePopupIcons(popup);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.context_history_action_bar, popup.getMenu());

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_export_history_to_file: {
                        // An empty name with null tracks asks for the whole loaded history,
                        // through the same permission and destination steps as a single track.
                        exportGpx("", null);
                    }
                    // The export case falls through to this branch, so every item click returns
                    // false.
                    default:
                        return false;
                }
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
    }

    /**
     * Pokazuje menu eksportu GPX.
     * @param v Widok, przy którym pojawia się menu
     */
    public void showExportMenu(final View v) {
        // The menu is themed from the given view and its icons are forced before inflating.
        PopupMenu popup = ViewColorUtils.wrapWithTheme(v);
        forcePopupIcons(popup);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.context_history_export_action_bar, popup.getMenu());

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Unlike showHistoryMenu this goes around exportGpx: there is no permission
                    // check and no new pending request, so whatever is pending is exported, or the
                    // whole history when nothing is.
                    case R.id.action_export_history_to_file:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startCreateDocument();
                        } else {
                            new ExportGpxTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    default:
                        return false;
                }
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
    }

    /**
     *     Podłącza obsługę przesuwania wierszy w lewo, z czerwonym tłem pod wierszem.
     */
    private void attachSwipeDelete() {
        // Swipe to the left only; dragging is off, with zero drag flags and onMove returning
        // false.
        ItemTouchHelper.SimpleCallback usedSwipe = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {

            Drawable background;
            Drawable xMark; // swipe label drawable
            int xMarkMargin; // swipe label icon margin
            // The drawables are created on the first draw rather than with the callback.
            boolean initiated; // whether drawables are initialized

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // used for up and down movements
                return false;
            }

            /**
             * Wyłącza przesuwanie zaznaczonych wierszy w trybie zaznaczania.
             */
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The adapter position of the row the helper asks about.
                int pos = viewHolder.getAdapterPosition();
                // With undo on, rows that are already pending removal get no movement flags, so they
                // cannot be swiped.
                if (adapter.isUndoOn() && adapter.isPendingRemoval(pos)) {
                    // A pending row is not swiped again
                    return 0;
                }
                // Other rows fall back to the left swipe flag given to the constructor.
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            /**
             * Obsługuje przesunięcie wiersza trasy.
             * {@param direction} - kierunek przesunięcia
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Only session rows react to a swipe; every other row type is ignored.
                if (!(viewHolder instanceof HistoryRecyclerAdapter.SessionViewHolder)) {
                    return;
                }

                int pos = viewHolder.getAdapterPosition();
                // With undo off a finished swipe changes nothing here. With it, selection mode is
                // left and the swiped row waits for removal with its undo.
                if (adapter.isUndoOn()) {
                    if (adapter.isInChoiceMode()) {
                        adapter.setIsInChoiceMode(false);
                    }
                    // Leaving selection mode here also unlocks the tabs, and the rebind clears any
                    // choice markers before the row is marked.
                    setSelectionMode(false);
                    adapter.notifyDataSetChanged();
                    // The row is marked for removal only after selection mode is left and the list
                    // rebound.
                    adapter.pendingRemoval(pos);
                }
            }

            // xMarkMargin is the history_buttons_size dimension converted to pixels.
            private void initDrawables() {
                this.background = new ColorDrawable(Color.parseColor("#e74130"));
                this.xMark = new ColorDrawable(0);
                this.xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                this.xMarkMargin = (int) HistoryFragment.this.getResources().getDimension(R.dimen.history_buttons_size);
                this.initiated = true;
            }

            /**
             * Rysuje czerwone tło i znacznik pod przesuwanym wierszem.
             * @param c płótno do rysowania
             * @param recyclerView lista
             * @param viewHolder przesuwany wiersz
             * @param dX poziome przesunięcie wiersza
             * @param dY pionowe przesunięcie wiersza
             * @param actionState typ interakcji (ACTION_STATE_DRAG albo ACTION_STATE_SWIPE)
             * @param isCurrentlyActive true, jeśli użytkownik wciąż trzyma wiersz
             */
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;
                int marker = viewHolder.getAdapterPosition();

                // -1 is RecyclerView.NO_POSITION: the row is no longer bound to an item, so
                // nothing is drawn under it.
                if (marker == -1 ){
                    return;
                }

                  /*Checking ViewType*/
                if (!(viewHolder instanceof HistoryRecyclerAdapter.SessionViewHolder)) {
                    return;
                }

                // The drawables are built once, on the first draw of a session row.
                if (!this.initiated) {
                    this.initDrawables();
                }

                /*Rysuj czerwone tło*/
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // The background spans from the row's right edge back by dX, which is negative on
                // a left swipe; a row whose right edge is at 1080 swiped by dX = -200 gets a
                // background from 880 to 1080.
                background.draw(c);

                /*Rysuj znacznik wyśrodkowany w pionie przy prawej krawędzi*/
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                // The mark sits xMarkMargin in from the row's right edge and is centred vertically
                // in the row.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;

                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
                xMark.draw(c);

                // super then moves the row itself by dX, on top of what was drawn beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        /*Podłącz obsługę przesuwania do listy*/
        // Each load attaches anew, so the helper of the previous load is detached first.
        if (itemTouchHelper != null) {
            // Detaching the old helper stops two helpers from handling swipes on the same list
            // after a reload.
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(usedSwipe);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Ponownie wczytuje historię w tle.
     */
    public void reloadHistory() {
        // Reloads with the current filter, without touching the toolbar listener or the theme,
        // unlike refresh.
        new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Odśwież HistoryFragment kontent asynchronicznie.
     */
    public void refresh() {
        // Skips when the fragment is not attached or has no view, since loadHistory needs the
        // activity and the views.
        if (!isAdded() || getView() == null) return;
        loadHistory(getView());
    }

    /**
     * Przekazuje adapterowi jednostki zapisane w ustawieniach.
     */
    public void loadUnits() {
        // Reads the int preference "units", 0 when unset, and requires a loaded adapter.
        adapter.setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0));
    }

    /**
     * Launch SAF document picker for user-chosen GPX save location.
     */
    public void startCreateDocument() {
        String fileNamePath = "altimeter_gpx_"
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()).replace("/", "")
                .replace(".", "").replace(":", "").replace(" ", "")
                + ".gpx";
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_TITLE, fileNamePath);
        getActivity().startActivityForResult(i, 1645);
    }

    public void setFilterAndLoad(HistoryFilter filter) {
        // The new filter applies to the load started right after it.
        this.filter = filter;
        new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        // Removes the toolbar long-press listener set in loadHistory, since it refers back to this
        // fragment.
        if (getActivity() != null) {
            View toolbar = ((TabsActivity) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setOnLongClickListener(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recolours the views when the theme changed while the fragment was not in front.
        applyTheme();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored export is replayed only for code 104 with the first result granted; a denial
        // leaves the pending request stored.
        if (requestCode == 104){
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                exportGpx(pendingTrackName, pendingTracks);
            }
        }
    }
}
