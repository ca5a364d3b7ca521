/*
 * Shows recorded altitude sessions as a month, day and session list, and exports them to GPX
 * files. HistoryFetchAsyncTask reads every table through AltimeterDbHelper on the serial executor
 * and splits the raw rows into per-session lists. getHistoryModelMonthsFromData then builds
 * single-session, day and month models, filtered by historyActivityType, and the result feeds a
 * fresh HistoryRecyclerAdapter and a swipe-to-remove helper. Export runs after a storage
 * permission check tied to request code 104, and GPXExporterAsyncTask passes its outcome back
 * through the shared status and extraMessage fields for showExportStatus.
 */
package com.rennenia.altimeter.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.AltimeterBaseActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.adapters.HistoryRecyclerAdapter;
import com.rennenia.altimeter.database.AltimeterDbHelper;
import com.rennenia.altimeter.dialogs.GpxExportDialog;
import com.rennenia.altimeter.models.ActivityTypeHistoryModel;
import com.rennenia.altimeter.models.DbInfoModel;
import com.rennenia.altimeter.models.GpxExportModel;
import com.rennenia.altimeter.models.HistoryModelDaySession;
import com.rennenia.altimeter.models.HistoryModelMonth;
import com.rennenia.altimeter.models.HistoryModelSingleSession;
import com.rennenia.altimeter.models.TimeDataModel;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;
import com.rennenia.altimeter.utils.GPXExporter;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.Settings;
import com.dranotia.exalocation.models.MapMarkerDbModel;
import com.dranotia.exalocation.models.MapRouteDbModel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The host activity must be a TabsActivity, for the toolbar, loader and remove item, and an
 * AltimeterBaseActivity, for the storage permission. Several methods cast getActivity() to these
 * without checking.
 */
public class MainHistoryFragment extends Fragment {

    @BindView(R.id.history_main_container)
    RelativeLayout mainContainer;

    /**
     * Inflated lazily by the first showFreeOverlay call and then reused, so the container never
     * holds more than one overlay added here.
     */
    private LinearLayout freeOverlayView;

    @BindView(R.id.history_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.history_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.no_data_tv)
    TextView noDataTv;

    /**
     * Diagnostic text built by exportToGpx when an export throws. showExportStatus reads it on the
     * main thread after the background step finishes.
     */
    private String extraMessage = "";

    private Unbinder unbinder;

    /**
     * One inner list of raw rows per session, filled by HistoryFetchAsyncTask.
     * createSingleSessionModel reverses each inner list in place.
     */
    private ArrayList<ArrayList<DbInfoModel>> dbInfoModels;
    private ArrayList<MapRouteDbModel> routeDbModels;

    private ArrayList<MapMarkerDbModel> markerDbModels;
    private ArrayList<TimeDataModel> timeDataModels;
    /**
     * The month, day and session tree last built by a fetch. exportToGpx walks it when exporting
     * everything.
     */
    private ArrayList<HistoryModelMonth> historyModelMonths;
    private ArrayList<ActivityTypeHistoryModel> activityTypeHistoryModels;

    /**
     * Recreated by each fetch that finds data and stays null until then. updateUnits and the
     * removal paths assume it is set, while the toolbar long-press checks for null.
     */
    private HistoryRecyclerAdapter historyRecyclerAdapter;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Filter applied while building the month tree. It must be set before a fetch runs, because a
     * switch on a null enum throws NullPointerException, and the fetch task catches that and shows
     * no data.
     */
    private HistoryActivityType historyActivityType;
    private boolean isInChoiceMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_history, container, false);
        // ButterKnife fills the @BindView fields from rootView. The Unbinder it returns is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ((TabsActivity) getActivity()).getToolbar().setOnLongClickListener(null);
        super.onDestroyView();
        // Unbinding after super releases the bound views once the view hierarchy is torn down.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are set up here rather than in onCreateView because initWidgets needs
        // getActivity() to be a TabsActivity with its toolbar ready.
        initWidgets(getView());
    }

    /**
     * Places a full-width overlay band inside mainContainer. For example, height 300 and marginTop
     * 120 give a band 300 px tall whose top edge sits 120 px below the container's top.
     */
    public void showFreeOverlay(int height, final int marginTop) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.topMargin = marginTop;
        // The first call inflates and adds the view; later calls only resize the same view and
        // make it visible again.
        if (freeOverlayView != null) {
            freeOverlayView.setLayoutParams(params);
            freeOverlayView.setVisibility(View.VISIBLE);

        } else {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            freeOverlayView = (LinearLayout) inflater.inflate(R.layout.view_history_overlay_free, mainContainer, false);
            freeOverlayView.setLayoutParams(params);
            mainContainer.addView(freeOverlayView);
        }
    }

    private void initWidgets(View view) {
        // The fetch and any later refetches from changeActivityType share the serial executor, so
        // they run one after another and never fill the shared lists at the same time.
        new HistoryFetchAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        try {
            ((TabsActivity) getActivity()).getToolbar().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The popup is offered only once a fetch has found data and built the adapter;
                    // before that, a long-press is consumed and does nothing.
                    if (historyRecyclerAdapter != null) {
                        showExportToGpxPopup(v);
                    }
                    return true;
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        noDataTv.setVisibility(View.VISIBLE);
    }

    public void updateUnits() {
        // Reads the integer "units" preference, defaulting to 0, and hands it to the adapter. The
        // adapter must already exist, which means a fetch found data.
        historyRecyclerAdapter.setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0));
    }

    /**
     * Keeps the fragment's flag in step with the toolbar: true shows the remove item, false hides
     * it.
     */
    public void setIsInChoiceMode(boolean b) {
        isInChoiceMode = b;

        if (b) {
            showActionModeToolbar();
        } else {
            showNormalToolbar();
        }
    }

    /**
     * Stores the filter and rebuilds the whole list from the database. setHistoryActivityType
     * below only stores it for the next fetch.
     */
    public void changeActivityType(HistoryActivityType historyActivityType) {
        this.historyActivityType = historyActivityType;
        new HistoryFetchAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void setHistoryActivityType(HistoryActivityType historyActivityType) {
        this.historyActivityType = historyActivityType;
    }

    public void showRemoveItemsConfirmationDialog() {

        new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                .setMessage(getString(R.string.delete_confirmation))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read and deleted before cancelSelections takes the
                        // adapter out of choice mode, so the sessions being removed are the ones
                        // the user picked.
                        isInChoiceMode = false;
                        removeSessions();
                        showNormalToolbar();
                        cancelSelections();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Starts the export task directly with whatever name and models are pending. When none are
     * pending, models is null and exportToGpx exports every session in the tree. No storage
     * permission check is made on this path.
     */
    public void exportAllToGpx(View v) {
        Context wrapper = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        // Called before inflating so the menu items are shown with their icons where the
        // reflection succeeds.
        setForceShowIcon(popupMenu);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.history_all_popup_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_export_to_gpx:
                        new GPXExporterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
                // Returning false leaves the click unconsumed by this listener, and the popup
                // still closes on selection.
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });

    }

    private void showNormalToolbar() {
        ((TabsActivity) getActivity()).showHideHistoryRemoveItem(false);
    }

    private void showActionModeToolbar() {
        ((TabsActivity) getActivity()).showHideHistoryRemoveItem(true);
    }

    private void removeSessions() {
        // Deletes the selected sessions from the database first, then drops them from the
        // adapter's data and redraws the whole list.
        new AltimeterDbHelper(getContext()).removeSessions(historyRecyclerAdapter.getSelectedSessions());
        historyRecyclerAdapter.removeSelectedSessions();
        historyRecyclerAdapter.notifyDataSetChanged();
    }

    private void cancelSelections() {
        historyRecyclerAdapter.setIsInChoiceMode(false);
    }

    /**
     * Attaches a left-swipe handler that marks session rows for pending removal and paints a red
     * band behind the row as it slides.
     */
    private void setupItemTouchHelper() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // These drawables and the margin are created on the first draw of a session row,
            // because they need resources from an attached fragment.
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.parseColor("#e74130"));
                xMark = new ColorDrawable(0);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            // not used, we don't want to move the items up-down
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // A row already marked for removal while undo is on returns 0 directions, so it
                // cannot be swiped a second time.
                int position = viewHolder.getAdapterPosition();

                if (historyRecyclerAdapter.isUndoOn() && historyRecyclerAdapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Only session rows react to a swipe. A swipe on any other row type, or while undo
                // is off, changes nothing here.
                if (viewHolder instanceof HistoryRecyclerAdapter.SessionViewHolder) {
                    int swipedPosition = viewHolder.getAdapterPosition();

                    boolean undoOn = historyRecyclerAdapter.isUndoOn();
                    if (undoOn) {
                        // Choice mode is left in both the adapter and the toolbar before marking
                        // the row, so a pending removal never mixes with a multi-select.
                        if (historyRecyclerAdapter.isInChoiceMode()) {
                            historyRecyclerAdapter.setIsInChoiceMode(false);
                        }
                        setIsInChoiceMode(false);
                        historyRecyclerAdapter.notifyDataSetChanged();
                        historyRecyclerAdapter.pendingRemoval(swipedPosition);
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // An adapter position of -1 means the holder is no longer bound to a data item, so
                // nothing is drawn for it.
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }
                if (viewHolder instanceof HistoryRecyclerAdapter.SessionViewHolder) {

                    if (!initiated) {
                        init();
                    }

                    // draw red background
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    background.draw(c);

                    // draw x mark
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = xMark.getIntrinsicWidth();
                    int intrinsicHeight = xMark.getIntrinsicWidth();

                    // The mark sits right-aligned, xMarkMargin in from the row's right edge, and
                    // is centred vertically on the row's height.
                    int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - xMarkMargin;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    xMark.draw(c);

                    // The default drawing, which translates the row by dX, runs only for session
                    // rows, so other row types are not moved by the helper.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

            }

        };
        // Each fetch builds a new adapter and calls this method again. The old helper is detached
        // first, otherwise two helpers would handle gestures on the same list.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Turns the grouped raw rows into the month tree. Each inner list becomes one session model,
     * which is kept only if it matches historyActivityType, and the kept sessions are then grouped
     * into day and month models.
     */
    private ArrayList<HistoryModelMonth> getHistoryModelMonthsFromData(ArrayList<ArrayList<DbInfoModel>> dbInfoModels, ArrayList<MapRouteDbModel> routeDbModels, ArrayList<ActivityTypeHistoryModel> activityTypeHistoryModels) {
        ArrayList<HistoryModelSingleSession> singleSessions = new ArrayList<>();
        for (int i = 0; i < dbInfoModels.size(); i++) {
            ArrayList<DbInfoModel> internalList = dbInfoModels.get(i);
            HistoryModelSingleSession historyModelSingleSession = createSingleSessionModel(internalList, routeDbModels, activityTypeHistoryModels);

            switch (historyActivityType) {
                case ALL:
                    singleSessions.add(historyModelSingleSession);
                    break;
                case HIKING:
                    if (historyModelSingleSession.getActivityType() == Settings.ActivityType.HIKING) {
                        singleSessions.add(historyModelSingleSession);
                    }
                    break;
                case RUNNING:
                    if (historyModelSingleSession.getActivityType() == Settings.ActivityType.RUNNING) {
                        singleSessions.add(historyModelSingleSession);
                    }
                    break;
                case CYCLING:
                    if (historyModelSingleSession.getActivityType() == Settings.ActivityType.CYCLING) {
                        singleSessions.add(historyModelSingleSession);
                    }
                    break;
            }
        }

        ArrayList<HistoryModelDaySession> daySessions = createDaySessionModels(singleSessions);
        ArrayList<HistoryModelMonth> historyModelMonths = createMonthSessionModels(daySessions);
        return historyModelMonths;
    }

    /**
     * Builds one session from its raw rows. The altitude range comes from the session's route
     * points when any exist, and otherwise from the raw rows; -9999 marks a range end that is
     * still unset.
     */
    private HistoryModelSingleSession createSingleSessionModel(ArrayList<DbInfoModel> internalList, ArrayList<MapRouteDbModel> routeDbModels, ArrayList<ActivityTypeHistoryModel> activityTypeHistoryModels) {
        long timestamp = 0, duration = 0, startTimestamp = 0;
        int lowestAltitude = -9999, highestAltitude = -9999;
        // This reverses the caller's list in place, so the loops below and every get(0) lookup see
        // the rows in the opposite order from getData. The copy held in dbInfoModels is changed as
        // well.
        Collections.reverse(internalList);
        LinkedList<Integer> altitudeValues = new LinkedList<>();
        String sessionId = "";

        boolean hasAnyRoute = false;
        for (MapRouteDbModel routeDbModel : routeDbModels) {
            // Route points are matched to the session with a case-sensitive equals here, but the
            // route list collected further down uses equalsIgnoreCase. Altitudes are cast to int,
            // so points at 120.7, 95.2 and 140.0 give a lowest of 95 and a highest of 140.
            if (routeDbModel.getSessionId().equals(internalList.get(0).getSessionId())) {
                hasAnyRoute = true;
                if (lowestAltitude == -9999) {
                    lowestAltitude = (int) routeDbModel.getAltitude();
                } else if ((int) routeDbModel.getAltitude() < lowestAltitude) {
                    lowestAltitude = (int) routeDbModel.getAltitude();
                }
                if (highestAltitude == -9999) {
                    highestAltitude = (int) routeDbModel.getAltitude();
                } else if ((int) routeDbModel.getAltitude() > highestAltitude) {
                    highestAltitude = (int) routeDbModel.getAltitude();
                }
            }
        }

        if (!hasAnyRoute) {
            try {
                for (DbInfoModel dbInfoModel : internalList) {
                    // Rows whose altitude is 0 are left out of the range. If every row is 0, both
                    // ends stay at -9999.
                    if (dbInfoModel.getAltitude() != 0) {
                        if (lowestAltitude == -9999) {
                            lowestAltitude = dbInfoModel.getAltitude();
                        } else if (dbInfoModel.getAltitude() < lowestAltitude) {
                            lowestAltitude = dbInfoModel.getAltitude();
                        }
                        if (highestAltitude == -9999) {
                            highestAltitude = dbInfoModel.getAltitude();
                        } else if (dbInfoModel.getAltitude() > highestAltitude) {
                            highestAltitude = dbInfoModel.getAltitude();
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        // The session id and start timestamp are taken from this pass: the id from the last row
        // visited and the timestamp from the first row with a nonzero timestamp. Every row's
        // altitude is also collected, zeros included.
        for (int i = 0; i < internalList.size(); i++) {
            DbInfoModel dbInfoModel = internalList.get(i);
            sessionId = dbInfoModel.getSessionId();
            altitudeValues.add(internalList.get(i).getAltitude());

            if (timestamp == 0) {
                timestamp = dbInfoModel.getTimestamp();
            }
            if (dbInfoModel.isPause()) {
                if (startTimestamp != 0) {
                    duration += (dbInfoModel.getTimestamp() - startTimestamp);
                    startTimestamp = 0;
                }
            } else {
                if (startTimestamp == 0) {
                    startTimestamp = dbInfoModel.getTimestamp();
                }
                if (i == internalList.size() - 1) {
                    if (dbInfoModel.getTimestamp() > startTimestamp) {
                        duration += (dbInfoModel.getTimestamp() - startTimestamp);
                    } else
                        duration += (startTimestamp - dbInfoModel.getTimestamp());
                }
            }
        }

        // The final duration counts one minute per raw row in int arithmetic, so 45 rows give
        // 2,700,000 ms; the product stays exact up to 35,791 rows. A time-data entry with the same
        // session id replaces it, and the first match found is used.
        duration = altitudeValues.size() * 1000 * 60;
        for (TimeDataModel timeDataModel : timeDataModels) {
            if (timeDataModel.getSessionId().equals(sessionId)) {
                duration = timeDataModel.getTime();
                break;
            }
        }

        ArrayList<MapRouteDbModel> mapRouteDbModels = new ArrayList<>();
        ArrayList<MapMarkerDbModel> mapMarkerDbModels = new ArrayList<>();
        for (MapRouteDbModel dbModel : routeDbModels) {
            if (dbModel.getSessionId() != null && dbModel.getSessionId().equalsIgnoreCase(sessionId)) {
                // Route points stored with the -9999 altitude marker are left out of the route
                // list kept on the session.
                if (dbModel.getAltitude() != -9999) {
                    mapRouteDbModels.add(dbModel);
                }
            }
        }
        for (MapMarkerDbModel dbModel : markerDbModels) {
            if (dbModel.getSessionId() != null && dbModel.getSessionId().equalsIgnoreCase(sessionId)) {
                mapMarkerDbModels.add(dbModel);
            }
        }

        Settings.ActivityType activityType = null;
        // The loop does not stop at a match, so when a session has several entries the last one
        // decides the type. A session with no entry is treated as hiking.
        for (ActivityTypeHistoryModel activityTypeHistoryModel : activityTypeHistoryModels) {
            if (activityTypeHistoryModel.getSessionId().equals(internalList.get(0).getSessionId())) {
                activityType = activityTypeHistoryModel.getActivityType();
            }
        }

        if (activityType == null) activityType = Settings.ActivityType.HIKING;

        HistoryModelSingleSession historyModelSingleSession = new HistoryModelSingleSession(sessionId, altitudeValues, timestamp, duration, lowestAltitude, highestAltitude, activityType);
        if (mapRouteDbModels.size() > 0) {
            historyModelSingleSession.setRouteDbModels(mapRouteDbModels);
        }
        if (mapMarkerDbModels.size() > 0) {
            historyModelSingleSession.setMapMarkerDbModels(mapMarkerDbModels);
        }

        return historyModelSingleSession;
    }

    /**
     * Groups adjacent sessions that share a calendar date in the device's time zone. Sessions only
     * share a group when they are next to each other, so dates 5, 5, 4 give two groups, [5, 5] and
     * [4]. A group dated today is created expanded.
     */
    private ArrayList<HistoryModelDaySession> createDaySessionModels(ArrayList<HistoryModelSingleSession> singleSessions) {
        ArrayList<HistoryModelDaySession> daySessions = new ArrayList<>();
        ArrayList<HistoryModelSingleSession> singleSessionsInDay = new ArrayList<>();
        int previousYear = 0, previousMonth = 0, previousDay = 0;
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int year = 0, month = 0, day = 0;
        for (int i = 0; i < singleSessions.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(singleSessions.get(i).getTimestamp());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            // All three values at 0 mark the first session, since no real timestamp gives year 0.
            if (previousYear == 0 && previousMonth == 0 && previousDay == 0) {
                previousYear = year;
                previousMonth = month;
                previousDay = day;
                singleSessionsInDay.add(singleSessions.get(i));
            } else {
                if (year != previousYear || month != previousMonth || day != previousDay) {
                    // A date change closes the running group, and the previous date decides
                    // whether that group is today's.
                    HistoryModelDaySession daySession = createDaySession(singleSessionsInDay);
                    if (previousYear == currentYear && previousMonth == currentMonth && previousDay == currentDay) {
                        daySession.expand();
                    }
                    daySessions.add(daySession);
                    singleSessionsInDay = new ArrayList<>();
                    singleSessionsInDay.add(singleSessions.get(i));
                } else {
                    singleSessionsInDay.add(singleSessions.get(i));
                }
                previousYear = year;
                previousMonth = month;
                previousDay = day;
            }
        }
        // Flushes the last open group. Its date is the date of the last session in the loop, which
        // is the same as the previous values at this point. An empty input adds nothing and
        // returns an empty list.
        if (singleSessionsInDay.size() > 0) {
            HistoryModelDaySession daySession = createDaySession(singleSessionsInDay);
            if (year == currentYear && month == currentMonth && day == currentDay) {
                daySession.expand();
            }
            daySessions.add(daySession);
            singleSessionsInDay = new ArrayList<>();
        }

        return daySessions;
    }

    /**
     * Summarises one day. The timestamp comes from the first session with a nonzero timestamp, the
     * duration is the sum, for example 30 min plus 45 min gives 75 min, and the altitudes give the
     * minimum lowest and maximum highest, with -9999 as the unset marker.
     */
    private HistoryModelDaySession createDaySession(ArrayList<HistoryModelSingleSession> singleSessionsInDay) {
        long timestamp = 0, duration = 0;
        int lowestAltitude = -9999, highestAltitude = -9999;
        for (int i = 0; i < singleSessionsInDay.size(); i++) {
            if (timestamp == 0) {
                timestamp = singleSessionsInDay.get(i).getTimestamp();
            }
            duration += singleSessionsInDay.get(i).getDuration();
            if (lowestAltitude == -9999) {
                lowestAltitude = singleSessionsInDay.get(i).getLowestAltitude();
            } else if (singleSessionsInDay.get(i).getLowestAltitude() < lowestAltitude) {
                lowestAltitude = singleSessionsInDay.get(i).getLowestAltitude();
            }
            if (highestAltitude == -9999) {
                highestAltitude = singleSessionsInDay.get(i).getHighestAltitude();
            } else if (singleSessionsInDay.get(i).getHighestAltitude() > highestAltitude) {
                highestAltitude = singleSessionsInDay.get(i).getHighestAltitude();
            }
        }
        HistoryModelDaySession daySession = new HistoryModelDaySession(timestamp, duration, lowestAltitude, highestAltitude, singleSessionsInDay);
        return daySession;
    }

    /**
     * Groups adjacent day models by year and month in the same way that days are grouped. The
     * group for the current month is created expanded.
     */
    private ArrayList<HistoryModelMonth> createMonthSessionModels(ArrayList<HistoryModelDaySession> daySessions) {
        ArrayList<HistoryModelDaySession> daySessionsInMonth = new ArrayList<>();
        ArrayList<HistoryModelMonth> monthSessions = new ArrayList<>();
        int previousYear = 0, previousMonth = 0;
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int month = 0, year = 0;
        for (int i = 0; i < daySessions.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(daySessions.get(i).getTimestamp());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);

            // Both values at 0 mark the first day. January is month 0, but no real timestamp gives
            // year 0, so the pair still works as a marker.
            if (previousMonth == 0 && previousYear == 0) {
                previousMonth = month;
                previousYear = year;
                daySessionsInMonth.add(daySessions.get(i));
            } else {
                if (year != previousYear || month != previousMonth) {
                    HistoryModelMonth monthSession = createMonthSession(daySessionsInMonth);
                    if (previousYear == currentYear && previousMonth == currentMonth) {
                        monthSession.expand();
                    }
                    monthSessions.add(monthSession);
                    daySessionsInMonth = new ArrayList<>();
                    daySessionsInMonth.add(daySessions.get(i));
                } else {
                    daySessionsInMonth.add(daySessions.get(i));
                }
                previousMonth = month;
                previousYear = year;
            }
        }
        if (daySessionsInMonth.size() > 0) {
            HistoryModelMonth monthSession = createMonthSession(daySessionsInMonth);
            if (year == currentYear && month == currentMonth) {
                monthSession.expand();
            }
            monthSessions.add(monthSession);
            daySessionsInMonth = new ArrayList<>();
        }
        return monthSessions;
    }

    /**
     * A month takes the first nonzero day timestamp and the sum of its day durations. Altitudes
     * are not carried up to this level.
     */
    private HistoryModelMonth createMonthSession(ArrayList<HistoryModelDaySession> daySessionsInMonth) {
        long timestamp = 0, duration = 0;
        for (int i = 0; i < daySessionsInMonth.size(); i++) {
            if (timestamp == 0) {
                timestamp = daySessionsInMonth.get(i).getTimestamp();
            }
            duration += daySessionsInMonth.get(i).getDuration();
        }
        HistoryModelMonth monthSession = new HistoryModelMonth(timestamp, duration, daySessionsInMonth, false);
        return monthSession;
    }

    /**
     * Filter values for the history list. ALL keeps every session, and each other value keeps only
     * sessions whose activity type has the same name.
     */
    public enum HistoryActivityType {
        ALL,
        HIKING,
        RUNNING,
        CYCLING
    }


    /**
     * Looks up PopupMenu's declared field named "mPopup" by reflection and calls
     * setForceShowIcon(true) on the helper object it holds, so menu icons are drawn. Any failure
     * along the way is printed, and the menu then shows with the default icon handling.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] mFields = popupMenu.getClass().getDeclaredFields();
            for (Field field : mFields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> popupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method mMethods = popupHelper.getMethod("setForceShowIcon", boolean.class);
                    mMethods.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Export requested but not yet run. These fields carry the request across the storage
     * permission dialog and are cleared by the export task once the file has been written.
     */
    String nameWaitingForExport = "";
    ArrayList<MapRouteDbModel> modelsWaitingForExprot = null;

    private void showExportToGpxPopup(final View v) {
        Context wrapper = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
        final PopupMenu popupMenu = new PopupMenu(wrapper, v);
        setForceShowIcon(popupMenu);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.export_all_to_gpx_popup_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_export_to_gpx:
                        // An empty name and null models make exportToGpx export every session in
                        // the current tree.
                        startGPXExport("", null);
                        break;
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
    }

    /**
     * Stores the request first so that onRequestPermissionsResult can repeat it with the same
     * arguments once access is granted.
     */
    public void startGPXExport(String name, ArrayList<MapRouteDbModel> models) {
        nameWaitingForExport = name;
        modelsWaitingForExprot = models;
        if (((AltimeterBaseActivity) getActivity()).hasStoragePermission()) {
            new GPXExporterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ((AltimeterBaseActivity) getActivity()).requestWriteStoragePermission(104);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 104) {
            // A denied or cancelled request leaves the pending export stored but does not run it.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGPXExport(nameWaitingForExport, modelsWaitingForExprot);
            }
        }
    }

    /**
     * Written by exportToGpx on the background thread and read in onPostExecute after it. It
     * starts each export as CANT_ACCESS, so any exception leaves that value.
     */
    private GPXExporter.ExportGPXStatus status;

    /**
     * Writes a GPX file in an "Altimeter" folder on external storage, named after the current date
     * and time. It returns the file object even when writing failed, and the outcome is reported
     * only through status.
     */
    private File exportToGpx(String name, ArrayList<MapRouteDbModel> models) {
        File gpxFile = null;
        status = GPXExporter.ExportGPXStatus.CANT_ACCESS;
        File root = null;
        String fileName = "";
        String filePermissions = "---";
        try {
            root = new File(Environment.getExternalStorageDirectory(), "Altimeter");
            if (!root.exists()) {
                root.mkdirs();
            }
            fileName = "altimeter_gpx_" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()) + ".gpx";
            gpxFile = new File(root, fileName);
            if (gpxFile.exists()) {
                // Built only for a file that already exists. For example, a file that can be read
                // and written but not executed gives "-r-w--"; otherwise the value stays "---".
                filePermissions = (gpxFile.canRead() ? "-r" : "--") + (gpxFile.canWrite() ? "-w" : "--") + (gpxFile.canExecute() ? "-x" : "--");
            }

            // With no models given, every session in the tree becomes one track, named by its
            // start time in the default medium date and time format.
            if (models == null) {
                ArrayList<GpxExportModel> mapRouteDbModelsArray = new ArrayList<>();
                for (HistoryModelMonth historyModelMonth : historyModelMonths) {
                    if (historyModelMonth.getHistoryModelDaySessions() != null) {
                        for (HistoryModelDaySession historyModelDaySession : historyModelMonth.getHistoryModelDaySessions()) {
                            if (historyModelDaySession.getHistoryModelSingleSessions() != null) {
                                for (HistoryModelSingleSession historyModelSingleSession : historyModelDaySession.getHistoryModelSingleSessions()) {
                                    Date date = new Date();
                                    date.setTime(historyModelSingleSession.getTimestamp());
                                    String trackName = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
                                    GpxExportModel gpxExportModel = new GpxExportModel(historyModelSingleSession.getRouteDbModels(), trackName);
                                    mapRouteDbModelsArray.add(gpxExportModel);
                                }
                            }
                        }
                    }
                }
                status = GPXExporter.exportAllToGpx(mapRouteDbModelsArray, gpxFile);
            } else {
                status = GPXExporter.exportToGpx(name, models, gpxFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Collects diagnostic text for the error-info button: the file path, the permission
            // string, the exception message, the app version, the OS release and the device model.
            extraMessage = "Problem exporting gpx file - all data from history tab";
            extraMessage += "\n--------------------------------------------------";
            extraMessage += "\nFile: " + (gpxFile == null ? "null" : gpxFile.getAbsolutePath());
            extraMessage += "\nFile perm: " + filePermissions;
            extraMessage += "\nException: " + e.getMessage();

            String versionName = "Failed to load version of app";
            try {
                // If the version lookup fails, the fallback text set just above stays in the
                // message.
                versionName = "v." + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (Exception exc) {
            }
            extraMessage += "\n--------------------------------------------------" +
                    "\nAPP: " + getString(R.string.app_name) + " " + versionName +
                    "\nVersion: " + Build.VERSION.RELEASE +
                    "\nModel: " + Build.MODEL;
            LogUtils.log("Export failed: " + e.toString());
        }

        return gpxFile;
    }

    private void showGpxExportDialog(File gpxFile) {
        GpxExportDialog dialog = new GpxExportDialog();
        Bundle args = new Bundle();
        args.putSerializable("file", gpxFile);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), "GpxExportDialog");
    }

    /**
     * SUCCESS with a file opens the export dialog and returns. SUCCESS with a null file falls
     * through to the EMPTY message, and any other status keeps the generic failure message.
     */
    private void showExportStatus(GPXExporter.ExportGPXStatus status, final String extraMessage, File gpxFile) {
        String message = getString(R.string.gpx_failed_to_export);
        switch (status) {
            case SUCCESS:
                if (gpxFile != null) {
                    showGpxExportDialog(gpxFile);
                    return;
                }
            case EMPTY:
                message = getString(R.string.file_empty);
                break;
            case CANT_ACCESS:
                message = getString(R.string.cant_access_file);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // The error-info button is added only for CANT_ACCESS, and it offers the diagnostic text
        // for sending by e-mail.
        if (status == GPXExporter.ExportGPXStatus.CANT_ACCESS && extraMessage != null) {
            builder.setNegativeButton(R.string.error_info, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                    mailIntent.setType("message/rfc822");
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"errors@app-support.example"});
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Altimeter: Export gpx file error");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, extraMessage);
                    try {
                        // When no app can handle the send intent, startActivity throws, and a
                        // toast is shown instead.
                        startActivity(Intent.createChooser(mailIntent, "Send mail..."));
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        builder.create().show();
    }

    /**
     * Shows the activity's loader, runs exportToGpx off the main thread with the pending request,
     * then hides the loader and reports the result. It runs on the thread pool, not on the serial
     * executor used by the fetch.
     */
    private class GPXExporterAsyncTask extends AsyncTask<Void, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((TabsActivity) getActivity()).showLoader();
        }

        @Override
        protected File doInBackground(Void... voids) {
            File exportedFile = exportToGpx(nameWaitingForExport, modelsWaitingForExprot);
            // The request is cleared here, so a later exportAllToGpx call with nothing pending
            // exports everything.
            nameWaitingForExport = "";
            modelsWaitingForExprot = null;
            return exportedFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            ((TabsActivity) getActivity()).hideLoader();
            showExportStatus(status, extraMessage, file);
        }
    }

    /**
     * Reloads all history data and rebuilds the list. It returns true only when at least one month
     * model comes out of the current filter.
     */
    private class HistoryFetchAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

        private List<TrackerDataInfoDbModel> trackerDataInfoDbModelList;
        long startTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dbInfoModels is reset at the start of the background step, which then fills it.
            progressBar.setVisibility(View.VISIBLE);
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                dbInfoModels = new ArrayList<>();
                ArrayList<DbInfoModel> allModels = new AltimeterDbHelper(getContext()).getData();
                AltimeterDbHelper dbHelper = new AltimeterDbHelper(getContext());
                routeDbModels = dbHelper.getRoutes();
                markerDbModels = dbHelper.getMarkers();
                timeDataModels = dbHelper.getTimeData();
                activityTypeHistoryModels = dbHelper.getActivityTypesList();
                trackerDataInfoDbModelList = dbHelper.getTrackerDataData();

                // Rows are split wherever the session id changes, compared case-insensitively, so
                // ids A, A, B, b, C give [A, A], [B, b], [C]. A null session id always closes the
                // current group.
                if (allModels.size() > 0) {
                    String currentSessionId = allModels.get(0).getSessionId();
                    ArrayList<DbInfoModel> internalList = new ArrayList<>();
                    for (DbInfoModel model : allModels) {
                        if (model.getSessionId() == null || !model.getSessionId().equalsIgnoreCase(currentSessionId)) {
                            dbInfoModels.add(internalList);
                            currentSessionId = model.getSessionId();
                            internalList = new ArrayList<>();
                            internalList.add(model);
                        } else {
                            internalList.add(model);
                        }
                    }
                    dbInfoModels.add(internalList);
                    // Any exception while reading or building the tree is printed, and the task
                    // then returns false, so the no-data text is shown.
                    historyModelMonths = getHistoryModelMonthsFromData(dbInfoModels, routeDbModels, activityTypeHistoryModels);
                    return historyModelMonths.size() > 0;
                } else {
                    return false;
                }

            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean anyData) {
            super.onPostExecute(anyData);

            try {
                if (anyData) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The adapter's export callback is routed through startGPXExport, so
                    // single-route exports go through the same permission check as the full
                    // export.
                    historyRecyclerAdapter = new HistoryRecyclerAdapter(getActivity(), historyModelMonths, trackerDataInfoDbModelList, metrics.heightPixels, recyclerView, MainHistoryFragment.this) {
                        @Override
                        public void onExportToGPX(String name, ArrayList<MapRouteDbModel> models) {
                            startGPXExport(name, models);
                        }
                    };
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataTv.setVisibility(View.GONE);

                    recyclerView.setAdapter(historyRecyclerAdapter);
                    // Called after the adapter is set because the swipe callbacks read
                    // historyRecyclerAdapter.
                    setupItemTouchHelper();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDataTv.setVisibility(View.VISIBLE);
                }
                // The progress bar is hidden on both outcomes, but an exception earlier in this
                // block skips this line and leaves it visible.
                progressBar.setVisibility(View.GONE);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
}
