/*
 * Presents stored history as one flat RecyclerView list built from a tree of months, days and
 * single sessions. A month's days appear only while the month is expanded, and a day's sessions
 * only while the day is expanded. The counting, view-type and lookup methods all walk the tree in
 * the same order, which is how a flat position maps to one node. Session rows show figures,
 * tinting and a purchase or ad overlay for users without premium or an active one-hour ad grant,
 * and they launch details, map and share screens. A long-press menu offers details,
 * multi-selection, export and deletion, and deletion updates both the database and the shared
 * month list.
 */
package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.FullVersionShopActivity;
import com.rennenia.altimeter.activities.HistoryDetailsActivity;
import com.rennenia.altimeter.activities.HistoryMapActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import altimeter.storage.AltimeterDatabase;
import app.altitude.map.HistoryFragment;
import com.rennenia.altimeter.models.HistoryModelDaySession;
import com.rennenia.altimeter.models.HistoryModelMonth;
import com.rennenia.altimeter.models.HistoryModelSingleSession;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;
import com.rennenia.altimeter.utils.AltimeterData;
import app.gpx.io.GpxFiles;
import com.rennenia.altimeter.utils.LogUtils;
import app.gpx.io.AppPreferences;
import app.gpx.io.ImageTransitionHelper;
import com.rennenia.altimeter.networking.NetworkHelper;
import com.rennenia.altimeter.utils.UnitsFormatter;
import track.LocationEvent;
import track.TrackPoint;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The adapter keeps the month list it was given, and getHistoryModelMonths returns that same list.
 * Expand flags, selection flags and removals made here are therefore visible to the caller, and
 * the caller's changes are visible here. Structural changes end in notifyDataSetChanged because
 * one toggle can shift the flat positions of every later row.
 */
public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.MainViewHolder> {

    /**
     * Units preference read from the "units" key at construction, 0 when absent, and replaced by
     * setUnit.
     */
    private int unit;
    /**
     * Starts true in the constructor and is only read and written through isUndoOn and setUndoOn.
     */
    private boolean undoOn;
    /**
     * True while a temporary premium grant is active. It is set at construction when the stored
     * grant time is under an hour old, and again after an ad grants one. It unlocks details and
     * removes the overlay exactly as a purchase does.
     */
    private boolean temporaryPremium;
    /**
     * While true, tapping a session row or its chart button toggles selection instead of opening
     * the details screen.
     */
    private boolean isInChoiceMode;
    /**
     * Screenshot image view of the row that last opened details, used as the shared element of the
     * scene transition.
     */
    private ImageView sharedView;
    private RelativeLayout mainLayout;
    private long sharedViewPosition;
    private Context context;
    private ArrayList<HistoryModelMonth> historyModelMonths;
    /**
     * Session ids of the selected rows. The list is replaced by a fresh empty one after each
     * removal and whenever choice mode is switched off.
     */
    private ArrayList<String> selectedSessions;
    /**
     * Sessions whose rows are drawn in the undo/delete state instead of their figures. Membership
     * is tested with the model's equals, and entries leave on undo, delete or remove.
     */
    private List<HistoryModelSingleSession> itemsPendingRemoval;

    private Handler handler = new Handler(); // hanlder for running delayed runnables
    private HashMap<HistoryModelSingleSession, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal if need be
    private final int PENDING_REMOVAL_TIMEOUT = 3000;
    private ImageTransitionHelper transitionsHelper;
    private int previousSharedLayoutColor;

    /**
     * Wall-clock time at which the rewarded video opened, compared with the close time to decide
     * whether the grant is given.
     */
    private long rewardedAdStartTime;
    private String extraMessage = "";
    private GpxFiles.ExportResult status;

    /**
     * Snapshot taken by a row's long-click listener just before the popup opens. The menu handler
     * runs later and uses it to know which row, model, tracker figures and displayed time it acts
     * on.
     */
    private int longClickedPosition;
    private SessionViewHolder longClickedSessionHolder;
    private HistoryModelSingleSession longClickedSessionModel;
    private TrackerDataInfoDbModel longClickedTrackerModel;
    private String longClickedRouteName;

    /**
     * Receives the empty-state switch and selection-mode changes made by this adapter.
     */
    private HistoryFragment historyFragment;
    /**
     * Fetched again on every playVideoAd call; the listener callbacks show the loaded ad through
     * this field.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Per-session tracker figures, searched by session id with a linear scan each time a session
     * row is bound in its normal state.
     */
    private List<TrackerDataInfoDbModel> trackerDataInfoDbModels;
    private int screenHeight;
    /**
     * Free-overlay height in pixels, shared by all rows. The value 0 means not measured yet; the
     * first laid-out row with visible overlay buttons fixes it to that row's content height.
     */
    private int overlayHeight;

    private RecyclerView recyclerView;

    private SharedPreferences prefs;

    /**
     * Keeps references to the caller's lists and views rather than copies. For the grant check,
     * the stored start time defaults to 0, so without a stored grant the difference is huge and
     * the flag stays false. A grant stored 20 minutes ago gives 1,200,000 ms, which is under
     * 3,600,000, so the flag is set. The transition helper exists only on Lollipop and later, and
     * each use of it sits behind the same SDK check.
     */
    public HistoryRecyclerAdapter(Context context, ArrayList<HistoryModelMonth> historyModelMonths,
                                  List<TrackerDataInfoDbModel> trackerDataInfoDbModels, int screenHeight,
                                  RecyclerView recyclerView, HistoryFragment historyFragment) {

        this.context = context;

        this.historyModelMonths = historyModelMonths;
        this.trackerDataInfoDbModels = trackerDataInfoDbModels;
        this.screenHeight = screenHeight;
        this.recyclerView = recyclerView;
        this.historyFragment = historyFragment;

        if (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("temporary_premium_start_time", 0) < 3600000) { // 1 hour
            temporaryPremium = true;
        }

        selectedSessions = new ArrayList<>();

        itemsPendingRemoval = new ArrayList<>();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        unit = prefs.getInt("units", 0);

        undoOn = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            transitionsHelper = new ImageTransitionHelper();
        }
    }

    /**
     * Changing units alters every formatted value, so the whole list is rebound instead of single
     * rows.
     */
    public void setUnit(int unit) {
        this.unit = unit;
        notifyDataSetChanged();
    }

    /**
     * Common base type so onCreateViewHolder can return any of the three row holders; it adds no
     * behaviour of its own.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holder for a month header row; its container is the click target that expands or collapses
     * the month.
     */
    public class MonthViewHolder extends MainViewHolder {
        public RelativeLayout container;

        public TextView monthNameTv;
        public TextView durationTv;
        public TextView distanceTv;

        public Button expandCollapseBtn;

        public MonthViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.list_row_history_month_container);

            monthNameTv = (TextView) view.findViewById(R.id.list_row_history_month_name_tv);
            durationTv = (TextView) view.findViewById(R.id.list_row_history_month_duration_tv);
            distanceTv = (TextView) view.findViewById(R.id.list_row_history_month_distance_tv);

            expandCollapseBtn = (Button) view.findViewById(R.id.list_row_history_month_expand_collapse_btn);
        }
    }

    /**
     * Holder for a day header row, laid out like the month holder, with its container as the
     * toggle target.
     */
    public class DayViewHolder extends MainViewHolder {
        private RelativeLayout container;

        public TextView dateTv;
        public TextView durationTv;
        public TextView distanceTv;

        public Button expandCollapseBtn;

        public DayViewHolder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.list_row_history_day_container);
            dateTv = (TextView) view.findViewById(R.id.list_row_history_day_date_tv);
            durationTv = (TextView) view.findViewById(R.id.list_row_history_day_duration_tv);
            distanceTv = (TextView) view.findViewById(R.id.list_row_history_day_distance_tv);

            expandCollapseBtn = (Button) view.findViewById(R.id.list_row_history_day_expand_collapse_btn);
        }
    }

    /**
     * Holder for one session row. The row stacks a content container over a background view
     * holding the undo and delete controls. A free overlay that can cover the content is stacked
     * on top, with buy and watch-ad buttons.
     */
    public class SessionViewHolder extends MainViewHolder {

        public RelativeLayout backgroundView;
        public TextView undoTv;
        public Button deleteBtn;
        public View bottomDivider;
        public RelativeLayout sharedElement;
        public ImageView screenshotView;
        public LinearLayout overlayCompareLayout;

        public ImageView activityTypeImgView;
        public LinearLayout container;
        public TextView dateTv;
        public TextView durationTv;
        public TextView distanceTv;
        public TextView caloriesTv;
        public TextView paceTv;
        public TextView avgSpeedTv;
        public TextView elevGainTv;
        public TextView highestAltitudeTv;
        public TextView lowestAltitudeTv;
        public ImageView arrowUpImgView;
        public ImageView arrowDownImgView;

        public ImageButton shareBtn;
        public ImageButton mapBtn;
        public ImageButton chartBtn;

        public RelativeLayout freeOverlay;
        public TextView freeOverlayTv;
        public LinearLayout freeOverlayContent;
        public Button buyPremiumBtn;
        public Button watchAdBtn;

        public SessionViewHolder(View view) {
            super(view);

            backgroundView = (RelativeLayout) view.findViewById(R.id.list_row_history_session_background_view);
            undoTv = (TextView) view.findViewById(R.id.list_row_history_session_undo_tv);
            deleteBtn = (Button) view.findViewById(R.id.list_row_history_session_delete_btn);
            bottomDivider = view.findViewById(R.id.list_row_history_bottom_divider);
            sharedElement = (RelativeLayout) view.findViewById(R.id.list_row_history_session_inside_container);
            screenshotView = (ImageView) view.findViewById(R.id.history_screenshot_view);
            overlayCompareLayout = (LinearLayout) view.findViewById(R.id.history_bottom_layout);

            activityTypeImgView = (ImageView) view.findViewById(R.id.list_row_history_session_ico_img_view);
            container = (LinearLayout) view.findViewById(R.id.list_row_history_session_container);
            dateTv = (TextView) view.findViewById(R.id.list_row_history_session_date_tv);
            durationTv = (TextView) view.findViewById(R.id.list_row_history_session_duration_tv);
            distanceTv = (TextView) view.findViewById(R.id.list_row_history_session_distance_tv);
            caloriesTv = (TextView) view.findViewById(R.id.list_row_history_session_calories_tv);
            paceTv = (TextView) view.findViewById(R.id.list_row_history_session_pace_tv);
            avgSpeedTv = (TextView) view.findViewById(R.id.list_row_history_session_avg_speed_tv);
            elevGainTv = (TextView) view.findViewById(R.id.list_row_history_session_elev_gain_tv);
            highestAltitudeTv = (TextView) view.findViewById(R.id.list_row_history_session_highest_altitude_tv);
            lowestAltitudeTv = (TextView) view.findViewById(R.id.list_row_history_session_lowest_altitude_tv);
            arrowUpImgView = (ImageView) view.findViewById(R.id.arrow_up);
            arrowDownImgView = (ImageView) view.findViewById(R.id.arrow_down);
            shareBtn = (ImageButton) view.findViewById(R.id.history_session_share_button);
            mapBtn = (ImageButton) view.findViewById(R.id.history_session_map_button);
            chartBtn = (ImageButton) view.findViewById(R.id.history_session_chart_button);

            freeOverlay = (RelativeLayout) view.findViewById(R.id.history_free_overlay);
            freeOverlayTv = (TextView) view.findViewById(R.id.history_free_overlay_tv);
            freeOverlayContent = (LinearLayout) view.findViewById(R.id.history_free_overlay_content);
            buyPremiumBtn = (Button) view.findViewById(R.id.history_free_overlay_buy_premium_btn);
            watchAdBtn = (Button) view.findViewById(R.id.history_free_overlay_watch_ad_btn);
        }

        /**
         * The content that is hidden while the session is pending removal.
         */
        public View getSwipableView() {
            return container;
        }

        /**
         * Shown in place of the content while the session is pending removal.
         */
        public View getBackgroundView() {
            return backgroundView;
        }
    }

    /**
     * Row kinds. Their ordinals are the int view types handed to RecyclerView, so reordering the
     * constants changes the mapping in both directions.
     */
    public enum ViewType {
        MONTH, DAY, SESSION
    }

    /**
     * Turns the int view type back into the enum through values(). This works only because
     * getItemViewType returns ordinals of this same enum; an out-of-range type would throw
     * ArrayIndexOutOfBoundsException. Each kind inflates its own layout without attaching it to
     * the parent, as RecyclerView requires.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewType type = ViewType.values()[viewType];
        MainViewHolder holder = null;
        switch (type) {
            case MONTH: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_row_history_month, parent, false);
                holder = new MonthViewHolder(view);
                break;
            }
            case DAY: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_row_history_day, parent, false);
                holder = new DayViewHolder(view);
                break;
            }
            case SESSION: {
                View view = LayoutInflater.from(context).inflate(R.layout.list_row_history_session_new, parent, false);
                holder = new SessionViewHolder(view);
                break;
            }
        }
        return holder;
    }

    /**
     * Dispatches on the holder's view type and resolves the model by walking the tree again. The
     * bind therefore reflects the tree's expand state and contents at bind time, not at creation
     * time.
     */
    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {

        if (holder.getItemViewType() == ViewType.MONTH.ordinal()) {
            MonthViewHolder monthViewHolder = (MonthViewHolder) holder;
            setupMonthView(monthViewHolder, getMonthModelFromPosition(position));
        } else if (holder.getItemViewType() == ViewType.DAY.ordinal()) {
            DayViewHolder dayViewHolder = (DayViewHolder) holder;
            HistoryModelDaySession historyModelDaySession = getDayModelFromPosition(position);
            setupDayView(dayViewHolder, historyModelDaySession);
        } else if (holder.getItemViewType() == ViewType.SESSION.ordinal()) {
            final SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
            HistoryModelSingleSession historyModelSingleSession = getSessionModelFromPosition(position);
            setupSessionView(sessionViewHolder, historyModelSingleSession, position);
        }

    }

    @Override
    public void onViewAttachedToWindow(MainViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == ViewType.SESSION.ordinal()) {
            final SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
            setupOverlay(sessionViewHolder);
        }
    }

    /**
     * Counts rows by walking the tree: one per month, one per day of an expanded month, and one
     * per session of an expanded day inside an expanded month. Example: month A is expanded with
     * day d1 expanded (two sessions) and day d2 collapsed, then month B is collapsed. That gives
     * A, d1, s1, s2, d2, B, which is 6 rows at positions 0 to 5. Sessions of d2 and all of B's
     * days add nothing.
     */
    @Override
    public int getItemCount() {
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // only if day is expanded
                            counter++; // add always when there is a single session
                        }
                    }
                }
            }
        }
        return counter;
    }

    /**
     * Walks the tree in the same order as getItemCount, checking the running counter before each
     * increment. In the example above, position 0 is MONTH, 1 is DAY, 2 and 3 are SESSION, 4 is
     * DAY and 5 is MONTH.
     */
    @Override
    public int getItemViewType(int position) {
        // check which type of content occupies this position
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            if (position == counter) {
                return HistoryRecyclerAdapter.ViewType.MONTH.ordinal();
            }
            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    if (position == counter) {
                        return HistoryRecyclerAdapter.ViewType.DAY.ordinal();
                    }
                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // only if day is expanded
                            if (position == counter) {
                                return HistoryRecyclerAdapter.ViewType.SESSION.ordinal();
                            }
                            counter++; // add always when there is a single session
                        }
                    }
                }
            }
        }
        // A position past the last row falls through to MONTH rather than throwing.
        return HistoryRecyclerAdapter.ViewType.MONTH.ordinal();
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    /**
     * Marks the session at a flat position as pending and rebinds only that row, which then shows
     * its background view. A session that is already pending is left alone, so a second call
     * neither duplicates the entry nor redraws.
     */
    public void pendingRemoval(int position) {
        final HistoryModelSingleSession item = getSessionModelFromPosition(position);
        if (!itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
        }
    }

    /**
     * Answers by looking up the session at the position. For a header position the lookup yields
     * null, and null is what gets searched for in the pending list.
     */
    public boolean isPendingRemoval(int position) {
        HistoryModelSingleSession item = getSessionModelFromPosition(position);
        return itemsPendingRemoval.contains(item);
    }

    /**
     * Deletes the session from the database first, then from the in-memory tree by reference
     * identity. A day that becomes empty is pruned, and then its month if that becomes empty too.
     * When no months remain, the fragment switches to its empty state. Selection is reset and the
     * whole list rebound, since a removal shifts every following position.
     */
    public void remove(HistoryModelSingleSession item) {
        AltimeterDatabase.getInstance(context).deleteSession(item.getSessionId());

        if (itemsPendingRemoval.contains(item)) {
            itemsPendingRemoval.remove(item);
        }

        // Explicit iterators are used because removing inside a for-each loop would throw
        // ConcurrentModificationException; each level's iterator removes from its own list.
        Iterator<HistoryModelMonth> monthIterator = historyModelMonths.iterator();
        while (monthIterator.hasNext()) {
            HistoryModelMonth historyModelMonth = monthIterator.next();
            Iterator<HistoryModelDaySession> daySessionIterator = historyModelMonth.getHistoryModelDaySessions().iterator();
            while (daySessionIterator.hasNext()) {
                HistoryModelDaySession historyModelDaySession = daySessionIterator.next();
                Iterator<HistoryModelSingleSession> singleSessionIterator = historyModelDaySession.getHistoryModelSingleSessions().iterator();
                while (singleSessionIterator.hasNext()) {
                    HistoryModelSingleSession historyModelSingleSession = singleSessionIterator.next();
                    // Identity comparison: only this exact model instance is removed, even when
                    // another instance carries the same session id.
                    if (historyModelSingleSession == item) {
                        singleSessionIterator.remove();

                        // Example: if the removed session was the only one on its day, and that
                        // day the only one in its month, both the day and the month disappear, so
                        // the month header row vanishes too.
                        if (historyModelDaySession.getHistoryModelSingleSessions().size() == 0) {
                            daySessionIterator.remove();
                            if (historyModelMonth.getHistoryModelDaySessions().size() == 0) {
                                monthIterator.remove();
                            }
                        }
                    }
                }
            }
        }

        if (historyModelMonths.size() == 0) {
            historyFragment.showEmptyState();
        }

        selectedSessions = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Leaves choice mode and tells the fragment to leave selection mode. The selected ids and the
     * models' selected flags are not touched here.
     */
    public void quitChoiceMode() {
        isInChoiceMode = false;
        historyFragment.setSelectionMode(false);
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles until the field is replaced
     * with a new list.
     */
    public ArrayList<String> getSelectedSessions() {
        return selectedSessions;
    }

    /**
     * Removes from the in-memory tree every session whose id matches a selected id, ignoring case,
     * and prunes empty days and months as remove does. Null sessions and null ids never match, and
     * the database is not touched here. Any exception is caught, printed and reported with a short
     * toast. The selection is reset only when the walk completes.
     */
    public void removeSelectedSessions() {
        try {
            Iterator<HistoryModelMonth> monthIterator = historyModelMonths.iterator();
            while (monthIterator.hasNext()) {
                HistoryModelMonth historyModelMonth = monthIterator.next();
                Iterator<HistoryModelDaySession> daySessionIterator = historyModelMonth.getHistoryModelDaySessions().iterator();
                while (daySessionIterator.hasNext()) {
                    HistoryModelDaySession historyModelDaySession = daySessionIterator.next();
                    Iterator<HistoryModelSingleSession> singleSessionIterator = historyModelDaySession.getHistoryModelSingleSessions().iterator();
                    while (singleSessionIterator.hasNext()) {
                        HistoryModelSingleSession historyModelSingleSession = singleSessionIterator.next();
                        // Each session is compared with every selected id, so the work grows with
                        // the number of sessions times the number of selected ids.
                        for (String sessionId : selectedSessions) {
                            if (historyModelSingleSession != null) {
                                if (historyModelSingleSession.getSessionId() != null) {
                                    if (historyModelSingleSession.getSessionId().equalsIgnoreCase(sessionId)) {
                                        singleSessionIterator.remove();

                                        if (historyModelDaySession.getHistoryModelSingleSessions().size() == 0) {
                                            daySessionIterator.remove();
                                            if (historyModelMonth.getHistoryModelDaySessions().size() == 0) {
                                                monthIterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            selectedSessions = new ArrayList<>();

            if (historyModelMonths.size() == 0) {
                historyFragment.showEmptyState();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            Toast.makeText(context, context.getString(R.string.unknown_error_while_removing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the given model instance from whichever day list holds it, matching by identity.
     * Unlike remove, empty days and months are kept, the database is not touched and no rebind is
     * requested. Only the selection list is reset.
     */
    public void removeSingleSession(HistoryModelSingleSession session) {
        for (HistoryModelMonth historyModelMonth : historyModelMonths) {
            for (HistoryModelDaySession historyModelDaySession : historyModelMonth.getHistoryModelDaySessions()) {
                Iterator<HistoryModelSingleSession> singleSessionIterator = historyModelDaySession.getHistoryModelSingleSessions().iterator();
                while (singleSessionIterator.hasNext()) {
                    HistoryModelSingleSession historyModelSingleSession = singleSessionIterator.next();
                    if (historyModelSingleSession == session) {
                        singleSessionIterator.remove();
                    }
                }
            }
        }
        selectedSessions = new ArrayList<>();
    }

    public boolean isInChoiceMode() {
        return isInChoiceMode;
    }

    /**
     * Turning choice mode off clears both the id list and the selected flags on the models;
     * turning it on changes only the flag.
     */
    public void setIsInChoiceMode(boolean isInChoiceMode) {
        this.isInChoiceMode = isInChoiceMode;

        if (!isInChoiceMode) {
            selectedSessions = new ArrayList<>();
            clearSelection();
        }
    }

    /**
     * Binds a month header. The label is the month_names entry at the Calendar.MONTH index (0 to
     * 11), plus the year of the month's timestamp in the default time zone. Duration and distance
     * are summed over every session of the month, whether or not the month or its days are
     * expanded.
     */
    private void setupMonthView(MonthViewHolder viewHolder, final HistoryModelMonth historyModelMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(historyModelMonth.getTimestamp());
        String monthString = context.getResources().getStringArray(R.array.month_names)[calendar.get(Calendar.MONTH)] +
                " " + calendar.get(Calendar.YEAR);

        long duration = 0;
        for (int i = 0; i < historyModelMonth.getHistoryModelDaySessions().size(); i++) {
            for (int j = 0; j < historyModelMonth.getHistoryModelDaySessions().get(i).getHistoryModelSingleSessions().size(); j++) {
                duration += historyModelMonth.getHistoryModelDaySessions().get(i).getHistoryModelSingleSessions().get(j).getDuration();
            }
        }

        // Sessions with a null or empty route add no distance. The summed value is in metres, as
        // returned by Location.distanceBetween, and is handed to the formatter.
        float distance = 0;
        for (HistoryModelDaySession historyModelDaySession : historyModelMonth.getHistoryModelDaySessions()) {
            for (HistoryModelSingleSession singleSession : historyModelDaySession.getHistoryModelSingleSessions()) {
                if (singleSession.getRouteDbModels() != null) {
                    if (singleSession.getRouteDbModels().size() > 0) {
                        distance += getDistanceTraveled(singleSession.getRouteDbModels());
                    }
                }
            }
        }

        UnitsFormatter formatter = new UnitsFormatter(context);
        viewHolder.distanceTv.setText(formatter.getFormattedDistance(distance));

        // Formats milliseconds as hours:minutes:seconds by subtracting whole hours from total
        // minutes and whole minutes from total seconds. Example: 3,725,000 ms gives 1 h, 62 - 60 =
        // 2 min and 3,725 - 3,720 = 5 s, so "01:02:05". Hours do not wrap, so 90,000,000 ms prints
        // "25:00:00".
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );

        viewHolder.monthNameTv.setText(monthString);
        viewHolder.durationTv.setText(hms);

        if (historyModelMonth.isExpanded()) {
            viewHolder.expandCollapseBtn.setBackgroundResource(R.drawable.collapse);
        } else {
            viewHolder.expandCollapseBtn.setBackgroundResource(R.drawable.expand);
        }

        // Toggling changes how many rows follow this header, so the whole list is rebound rather
        // than this row alone.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyModelMonth.isExpanded()) {
                    historyModelMonth.collapse();
                } else {
                    historyModelMonth.expand();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds a day header like a month header, but totals only this day's sessions and shows the
     * date in the locale's short date style.
     */
    private void setupDayView(DayViewHolder viewHolder, final HistoryModelDaySession historyModelDaySession) {

        Date date = new Date();
        date.setTime(historyModelDaySession.getTimestamp());

        long duration = 0;
        for (int i = 0; i < historyModelDaySession.getHistoryModelSingleSessions().size(); i++) {
            duration += historyModelDaySession.getHistoryModelSingleSessions().get(i).getDuration();
        }

        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );

        viewHolder.dateTv.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(date));
        viewHolder.durationTv.setText(hms);

        float distance = 0;
        for (HistoryModelSingleSession singleSession : historyModelDaySession.getHistoryModelSingleSessions()) {
            if (singleSession.getRouteDbModels() != null) {
                if (singleSession.getRouteDbModels().size() > 0) {
                    distance += getDistanceTraveled(singleSession.getRouteDbModels());
                }
            }
        }

        UnitsFormatter formatter = new UnitsFormatter(context);
        viewHolder.distanceTv.setText(formatter.getFormattedDistance(distance));

        if (historyModelDaySession.isExpanded()) {
            viewHolder.expandCollapseBtn.setBackgroundResource(R.drawable.collapse);
        } else {
            viewHolder.expandCollapseBtn.setBackgroundResource(R.drawable.expand);
        }

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyModelDaySession.isExpanded()) {
                    historyModelDaySession.collapse();
                    // When a day collapses, each of its sessions is flagged to animate before the
                    // rebind that removes their rows.
                    for (HistoryModelSingleSession session : historyModelDaySession.getHistoryModelSingleSessions()) {
                        session.setAnimate(true);
                    }
                } else {
                    historyModelDaySession.expand();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sums straight-line distances between consecutive track points in list order, in metres. With
     * fewer than two points the result is 0. With points P0, P1 and P2 it is d(P0,P1) + d(P1,P2).
     */
    private float getDistanceTraveled(ArrayList<TrackPoint> mapRouteDbModels) {
        float distanceTraveled = 0.0f;

        for (int i = 0; i < mapRouteDbModels.size(); i++) {
            TrackPoint routeDbModel = mapRouteDbModels.get(i);
            if (i > 0) {
                TrackPoint previousRouteDbModel = mapRouteDbModels.get(i - 1);
                distanceTraveled += getDistanceBetweenPositions(previousRouteDbModel.getLatitude(),
                        previousRouteDbModel.getLongitude(),
                        routeDbModel.getLatitude(),
                        routeDbModel.getLongitude());
            }
        }

        return distanceTraveled;
    }

    /**
     * Estimates how much distance traveled between two given geographical positions
     *
     * @param firstLatitude  of first position
     * @param firstLongitude of first position
     * @param lastLatitude   of last position
     * @param lastLongitude  of last position
     * @return estimated distance traveled
     */
    private float getDistanceBetweenPositions(double firstLatitude, double firstLongitude, double lastLatitude, double lastLongitude) {
        // distanceBetween writes its result into the array instead of returning it; index 0 holds
        // the distance in metres.
        float distance[] = new float[1];
        Location.distanceBetween(firstLatitude, firstLongitude, lastLatitude, lastLongitude, distance);
        return distance[0];
    }

    /**
     * Returns the first tracker model whose session id equals the given id. It returns null when
     * none matches or when the given id is null, and models with a null id are skipped.
     */
    private TrackerDataInfoDbModel getTrackerDataInfoDbModel(String sessionId) {
        TrackerDataInfoDbModel result = null;
        for (TrackerDataInfoDbModel dbModel : trackerDataInfoDbModels) {
            if (dbModel.getSessionId() != null) {
                if (dbModel.getSessionId().equals(sessionId)) {
                    result = dbModel;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the given size. The view is measured with
     * EXACTLY specs for that size, laid out at the origin, and its drawing cache is painted onto
     * the bitmap. Because measure and layout run on the live view, its bounds are set to those
     * values. A zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap drawToBitmap(Context context, View view, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        final View layout = view;
        layout.setDrawingCacheEnabled(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        canvas.drawBitmap(layout.getDrawingCache(), 0, 0, new Paint());

        return bmp;
    }

    private void setupOverlay(final SessionViewHolder viewHolder) {
    }

    /**
     * Binds a session row in this order: icon tint, free overlay, then either the figures and
     * click handlers or, while pending removal, the background view. The undo and delete handlers
     * are attached in both states.
     */
    private void setupSessionView(final SessionViewHolder viewHolder, final HistoryModelSingleSession historyModelSingleSession, final int position) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Each row gets a transition name unique to its flat position, so the details screen
            // can match the shared screenshot view by name.
            viewHolder.screenshotView.setTransitionName("history_data_img" + position);
        }

        final UnitsFormatter unitsFormatter = new UnitsFormatter(context);

        // The BLACK_OLD theme tints the action buttons and altitude arrows with
        // ChartColorStrokeOld; every other theme uses ColorAccent. Both are applied with MULTIPLY
        // over the icons.
        if (AppPreferences.getTheme(context) == AppPreferences.ThemeMode.BLACK_OLD) {
            viewHolder.shareBtn.setColorFilter(ContextCompat.getColor(context, R.color.ChartColorStrokeOld), PorterDuff.Mode.MULTIPLY);
            viewHolder.mapBtn.setColorFilter(ContextCompat.getColor(context, R.color.ChartColorStrokeOld), PorterDuff.Mode.MULTIPLY);
            viewHolder.chartBtn.setColorFilter(ContextCompat.getColor(context, R.color.ChartColorStrokeOld), PorterDuff.Mode.MULTIPLY);
            viewHolder.arrowUpImgView.setColorFilter(ContextCompat.getColor(context, R.color.ChartColorStrokeOld), PorterDuff.Mode.MULTIPLY);
            viewHolder.arrowDownImgView.setColorFilter(ContextCompat.getColor(context, R.color.ChartColorStrokeOld), PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.shareBtn.setColorFilter(ContextCompat.getColor(context, R.color.ColorAccent), PorterDuff.Mode.MULTIPLY);
            viewHolder.mapBtn.setColorFilter(ContextCompat.getColor(context, R.color.ColorAccent), PorterDuff.Mode.MULTIPLY);
            viewHolder.chartBtn.setColorFilter(ContextCompat.getColor(context, R.color.ColorAccent), PorterDuff.Mode.MULTIPLY);
            viewHolder.arrowUpImgView.setColorFilter(ContextCompat.getColor(context, R.color.ColorAccent), PorterDuff.Mode.MULTIPLY);
            viewHolder.arrowDownImgView.setColorFilter(ContextCompat.getColor(context, R.color.ColorAccent), PorterDuff.Mode.MULTIPLY);
        }

        // The overlay covers every session row unless premium is bought or a temporary grant is
        // active. Its buttons appear only on the row chosen by checkIfShowFreeOverlayButtons. On
        // other rows they stay INVISIBLE and still take up their space.
        if (!AppPreferences.hasPremiumVersion(context) && !temporaryPremium) {
            if (checkIfShowFreeOverlayButtons(position)) {
                viewHolder.freeOverlayContent.setVisibility(View.VISIBLE);

                // The overlay height is unknown until a row has been laid out. The first such row
                // therefore waits for its global layout pass, reads its content container's height
                // once and stores it for every later row.
                if (overlayHeight == 0) {
                    ViewTreeObserver vto = viewHolder.itemView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener unregisters itself first, so the resize happens once
                            // per registration rather than on every later layout pass.
                            viewHolder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Checked again because another row's listener may have stored the
                            // height while this one was waiting.
                            if (overlayHeight == 0) {
                                overlayHeight = viewHolder.container.getHeight();
                            }
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.freeOverlay.getLayoutParams();
                            params.height = overlayHeight;
                            viewHolder.freeOverlay.setLayoutParams(params);
                        }
                    });
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.freeOverlay.getLayoutParams();
                    params.height = overlayHeight;
                    viewHolder.freeOverlay.setLayoutParams(params);
                }
            } else {
                viewHolder.freeOverlayContent.setVisibility(View.INVISIBLE);
            }
            viewHolder.freeOverlay.setVisibility(View.VISIBLE);
            // Clearing the transformation method on both buttons shows their text exactly as set,
            // without the all-caps transformation a button style may apply.
            viewHolder.watchAdBtn.setTransformationMethod(null);
            viewHolder.buyPremiumBtn.setTransformationMethod(null);
            // Without a network connection the watch-ad button is removed and the buy button's
            // weight is set to 1, so it takes the space.
            if (!NetworkHelper.getInstance(context).checkIfConnected()) {
                viewHolder.watchAdBtn.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.buyPremiumBtn.getLayoutParams();
                params.weight = 1.0f;
                viewHolder.buyPremiumBtn.setLayoutParams(params);
            }
            // Buy opens the shop screen. Watch-ad starts the rewarded video flow, which on success
            // sets the temporary grant and rebinds every row.
            viewHolder.watchAdBtn.setText(unitsFormatter.getFreeOverlayWatchAdText());
            viewHolder.buyPremiumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, FullVersionShopActivity.class));
                }
            });
            viewHolder.watchAdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideoAd();
                }
            });
        } else {
            viewHolder.freeOverlay.setVisibility(View.GONE);
        }

        // Normal state: content shown, background hidden. Membership in itemsPendingRemoval
        // decides which of the two states a row is drawn in on every bind.
        if (!itemsPendingRemoval.contains(historyModelSingleSession)) {
            viewHolder.getSwipableView().setVisibility(View.VISIBLE);
            viewHolder.getBackgroundView().setVisibility(View.GONE);
            Date date = new Date();
            date.setTime(historyModelSingleSession.getTimestamp());
            long duration = historyModelSingleSession.getDuration();

            String hms = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );

            // Only the three listed activity types set an icon. For any other type, the image view
            // keeps whatever a recycled row left in it.
            switch (historyModelSingleSession.getActivityType()) {
                case HIKING:
                    viewHolder.activityTypeImgView.setImageResource(R.drawable.ic_activity_hiking);
                    break;
                case RUNNING:
                    viewHolder.activityTypeImgView.setImageResource(R.drawable.ic_activity_running);
                    break;
                case CYCLING:
                    viewHolder.activityTypeImgView.setImageResource(R.drawable.ic_activity_cycling);
                    break;
            }

            // The day header carries the date, so the session row shows only the time of day, in
            // the locale's medium time style.
            viewHolder.dateTv.setText(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date));
            viewHolder.durationTv.setText(hms);

            float distance = 0;
            if (historyModelSingleSession.getRouteDbModels() != null) {
                if (historyModelSingleSession.getRouteDbModels().size() > 0) {
                    distance += getDistanceTraveled(historyModelSingleSession.getRouteDbModels());
                }
            }

            viewHolder.distanceTv.setText(unitsFormatter.getFormattedDistance(distance));

            // Calories, pace, average speed and elevation gain come from the tracker model;
            // without one, each field shows the nd string.
            final TrackerDataInfoDbModel trackerDataInfoDbModel = getTrackerDataInfoDbModel(historyModelSingleSession.getSessionId());
            if (trackerDataInfoDbModel != null) {
                viewHolder.caloriesTv.setText("" + trackerDataInfoDbModel.getBurnedCalories());
                viewHolder.paceTv.setText(unitsFormatter.formatPace(context, trackerDataInfoDbModel.getPace()));
                viewHolder.avgSpeedTv.setText(unitsFormatter.getFormattedSpeed(trackerDataInfoDbModel.getAvgSpeed()));
                viewHolder.elevGainTv.setText(unitsFormatter.getFormattedAltitudeWithoutAmsl(trackerDataInfoDbModel.getElevationGain()));
            } else {
                viewHolder.caloriesTv.setText(context.getString(R.string.nd));
                viewHolder.paceTv.setText(context.getString(R.string.nd));
                viewHolder.avgSpeedTv.setText(context.getString(R.string.nd));
                viewHolder.elevGainTv.setText(context.getString(R.string.nd));
            }

            // A stored value of -9999 is shown as a dash instead of being formatted; the lowest
            // altitude below follows the same rule.
            if (historyModelSingleSession.getHighestAltitude() == -9999) {
                viewHolder.highestAltitudeTv.setText("-");
            } else {
                viewHolder.highestAltitudeTv.setText(unitsFormatter.getFormattedAltitude(historyModelSingleSession.getHighestAltitude()));
            }

            if (historyModelSingleSession.getLowestAltitude() == -9999) {
                viewHolder.lowestAltitudeTv.setText("-");
            } else {
                viewHolder.lowestAltitudeTv.setText(unitsFormatter.getFormattedAltitude(historyModelSingleSession.getLowestAltitude()));
            }


            // Selected rows get one fixed highlight colour. Other rows alternate two theme colours
            // by the parity of the flat position, which counts header rows too, so sessions on
            // either side of a day header can share a colour.
            if (historyModelSingleSession.isSelected()) {
                viewHolder.container.setBackgroundColor(Color.parseColor("#a7ddf7"));
            } else {
                if (position % 2 == 0) {
                    viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.HistoryLighterColor));
                } else {
                    viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.HistoryDarkerColor));
                }
            }

            // Share sends the same text the details screen receives as share_string, through a
            // chooser.
            viewHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareData(historyModelSingleSession, trackerDataInfoDbModel);
                }
            });

            // In choice mode the chart button toggles selection exactly like tapping the row.
            // Otherwise it opens the details screen by the same steps as showDetails, but without
            // showDetails' premium check.
            viewHolder.chartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isInChoiceMode) {
                        if (historyModelSingleSession.isSelected()) {
                            historyModelSingleSession.unselect();
                            selectedSessions.remove(historyModelSingleSession.getSessionId());
                            if (selectedSessions.size() == 0) {
                                quitChoiceMode();
                            }
                        } else {
                            // The session being recorded now, identified by the id held in
                            // AltimeterData, cannot be selected.
                            if (!historyModelSingleSession.getSessionId().equals(AltimeterData.getInstance().getSessionId())) { // check if it's not current session
                                historyModelSingleSession.select();
                                selectedSessions.add(historyModelSingleSession.getSessionId());
                            }
                        }
                    } else {
                        final RelativeLayout sharedLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.list_row_history_session_inside_container);
                        previousSharedLayoutColor = getBackgroundColor(viewHolder.container);
                        // The three buttons are hidden before the screenshot is taken, so they are
                        // missing from the captured image; the delayed runnable shows them again.
                        viewHolder.chartBtn.setVisibility(View.INVISIBLE);
                        viewHolder.mapBtn.setVisibility(View.INVISIBLE);
                        viewHolder.shareBtn.setVisibility(View.INVISIBLE);
                        final Bitmap screenshot = drawToBitmap(context, sharedLayout, sharedLayout.getWidth(), sharedLayout.getHeight());
                        sharedView = (ImageView) viewHolder.itemView.findViewById(R.id.history_screenshot_view);

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            transitionsHelper.setImageView(sharedView);
                        }

                        sharedViewPosition = position;

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            sharedView.setImageBitmap(screenshot);
                        }
                        // A new Handler bound to the current thread runs the launch 10 ms later,
                        // after this click handler has returned.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    Intent i = new Intent(context, HistoryDetailsActivity.class);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // The screenshot travels as PNG bytes in the intent extras;
                                    // PNG is lossless, so the quality value 100 has no effect.
                                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    i.putExtra("transition_name", sharedView.getTransitionName());
                                    i.putExtra("image", byteArray);
                                    i.putExtra("chart_values", getChartValuesArrayList(historyModelSingleSession.getAltitudeValues()));
                                    i.putExtra("session_id", historyModelSingleSession.getSessionId());
                                    Bundle gpsBundle = new Bundle();
                                    gpsBundle.putLong("duration", historyModelSingleSession.getDuration());
                                    gpsBundle.putParcelableArrayList("markers", historyModelSingleSession.getMapMarkerDbModels());
                                    gpsBundle.putString("name", viewHolder.dateTv.getText().toString());
                                    i.putExtra("routes_bundle", gpsBundle);
                                    // Route points do not go into the intent; they are handed over
                                    // through the static DataHolder before the activity starts.
                                    HistoryDetailsActivity.DataHolder.setMapRouteDbModels(historyModelSingleSession.getRouteDbModels());
                                    i.putExtra("share_string", getShareString(historyModelSingleSession, trackerDataInfoDbModel));
                                    // On Lollipop and later the screenshot view is animated into
                                    // the details screen under its transition name, and the row's
                                    // shared-element layout is then hidden. The helper's listener
                                    // is removed before being added, so repeated launches leave a
                                    // single registration.
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(((TabsActivity) context), sharedView, sharedView.getTransitionName());
                                    mainLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.history_session_shared_element);
                                    transitionsHelper.setMainLayout(mainLayout);
                                    context.startActivity(i, transitionActivityOptions.toBundle());
                                    mainLayout.setVisibility(View.INVISIBLE);
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        ((TabsActivity) context).getWindow().getSharedElementExitTransition().removeListener(transitionsHelper.getTransitionListener());
                                    }
                                    ((TabsActivity) context).getWindow().getSharedElementExitTransition().addListener(transitionsHelper.getTransitionListener());
                                } else {
                                    Intent i = new Intent(context, HistoryDetailsActivity.class);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byteArray = stream.toByteArray();
                                    i.putExtra("image", byteArray);
                                    i.putExtra("chart_values", getChartValuesArrayList(historyModelSingleSession.getAltitudeValues()));
                                    i.putExtra("session_id", historyModelSingleSession.getSessionId());
                                    Bundle gpsBundle = new Bundle();
                                    gpsBundle.putLong("duration", historyModelSingleSession.getDuration());
                                    gpsBundle.putParcelableArrayList("markers", historyModelSingleSession.getMapMarkerDbModels());
                                    gpsBundle.putString("name", viewHolder.dateTv.getText().toString());
                                    i.putExtra("routes_bundle", gpsBundle);
                                    HistoryDetailsActivity.DataHolder.setMapRouteDbModels(historyModelSingleSession.getRouteDbModels());
                                    i.putExtra("share_string", getShareString(historyModelSingleSession, trackerDataInfoDbModel));
                                    context.startActivity(i);
                                }
                                // Restores the hidden buttons. The map button returns only for a
                                // non-empty route, matching the bind-time rule. The shared
                                // element's background is cleared to fully transparent.
                                viewHolder.chartBtn.setVisibility(View.VISIBLE);
                                if (historyModelSingleSession.getRouteDbModels() != null) {
                                    if (historyModelSingleSession.getRouteDbModels().size() > 0) {
                                        viewHolder.mapBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        viewHolder.mapBtn.setVisibility(View.GONE);
                                    }
                                } else {
                                    viewHolder.mapBtn.setVisibility(View.GONE);
                                }
                                viewHolder.shareBtn.setVisibility(View.VISIBLE);
                                viewHolder.sharedElement.setBackgroundColor(0x00000000);
                            }
                        }, 10);
                    }
                }
            });

            // hasMap is true only for a non-empty route; the map button and its handler are set up
            // only in that case.
            boolean hasMap = false;
            if (historyModelSingleSession.getRouteDbModels() != null) {
                if (historyModelSingleSession.getRouteDbModels().size() > 0) {
                    hasMap = true;
                }
            }

            if (hasMap) {
                viewHolder.mapBtn.setVisibility(View.VISIBLE);
                // The map screen receives duration and markers in a bundle, and the route through
                // HistoryMapActivity.DataHolder.
                viewHolder.mapBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, HistoryMapActivity.class);
                        Bundle gpsBundle = new Bundle();
                        gpsBundle.putLong("duration", historyModelSingleSession.getDuration());
                        gpsBundle.putParcelableArrayList("markers", historyModelSingleSession.getMapMarkerDbModels());
                        intent.putExtra("routes_bundle", gpsBundle);
                        HistoryMapActivity.DataHolder.setMapRouteDbModels(historyModelSingleSession.getRouteDbModels());
                        context.startActivity(intent);
                    }
                });
            } else {
                viewHolder.mapBtn.setVisibility(View.GONE);
            }

            // An expanded session hides its bottom divider, and a collapsed one shows it.
            if (historyModelSingleSession.isExpanded()) {
                viewHolder.bottomDivider.setVisibility(View.GONE);
                if (!hasMap) {
                    viewHolder.mapBtn.setVisibility(View.GONE);
                }
            } else {
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            }

            // A long click records everything the popup's handler needs, because the menu choice
            // arrives later and cannot reach this bind's locals. Returning true consumes the
            // event, so the ordinary click does not also fire.
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickedSessionHolder = viewHolder;
                    longClickedPosition = position;
                    longClickedSessionModel = historyModelSingleSession;
                    longClickedTrackerModel = trackerDataInfoDbModel;
                    longClickedRouteName = viewHolder.dateTv.getText().toString();

                    showPopup(view);

                    return true;
                }
            });

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselecting the last selected session ends choice mode on its own. Outside
                    // choice mode a tap goes to showDetails, which does nothing without premium or
                    // an active grant.
                    if (isInChoiceMode) {
                        if (historyModelSingleSession.isSelected()) {
                            historyModelSingleSession.unselect();
                            selectedSessions.remove(historyModelSingleSession.getSessionId());
                            if (selectedSessions.size() == 0) {
                                quitChoiceMode();
                            }
                        } else {
                            if (!historyModelSingleSession.getSessionId().equals(AltimeterData.getInstance().getSessionId())) { // check if it's not current session
                                historyModelSingleSession.select();
                                selectedSessions.add(historyModelSingleSession.getSessionId());
                            }
                        }
                    } else {
                        showDetails(viewHolder, position, historyModelSingleSession, trackerDataInfoDbModel);
                    }
                }
            });
        } else {
            // Pending state: the background with undo and delete replaces the content.
            viewHolder.getSwipableView().setVisibility(View.GONE);
            viewHolder.getBackgroundView().setVisibility(View.VISIBLE);
        }

        // Undo cancels a scheduled removal if one is stored for this session, takes the session
        // off the pending list, and rebinds the row at the position captured when it was bound.
        // Any exception is printed and swallowed.
        viewHolder.undoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Runnable pendingRemovalRunnable = pendingRunnables.get(historyModelSingleSession);
                    pendingRunnables.remove(historyModelSingleSession);
                    if (pendingRemovalRunnable != null)
                        handler.removeCallbacks(pendingRemovalRunnable);
                    itemsPendingRemoval.remove(historyModelSingleSession);
                    // this will rebind the row in "normal" state
                    notifyItemChanged(position);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });

        // Delete refuses the session being recorded, showing an information dialog instead. For
        // any other session it cancels a scheduled removal and removes the session at once through
        // remove, which also deletes it from the database.
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (historyModelSingleSession.getSessionId().equals(AltimeterData.getInstance().getSessionId())) { // check if it's not current session
                        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                                .setMessage(context.getString(R.string.current_session))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        Runnable pendingRemovalRunnable = pendingRunnables.get(historyModelSingleSession);
                        pendingRunnables.remove(historyModelSingleSession);
                        if (pendingRemovalRunnable != null)
                            handler.removeCallbacks(pendingRemovalRunnable);
                        itemsPendingRemoval.remove(historyModelSingleSession);
                        remove(historyModelSingleSession);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the details screen with a shared-element screenshot, but only for premium users or
     * while a temporary grant is active; otherwise nothing happens. It hides the buttons, captures
     * the inner container, launches 10 ms later, and then restores the buttons.
     */
    private void showDetails(final SessionViewHolder viewHolder, long position,
                             final HistoryModelSingleSession historyModelSingleSession,
                             final TrackerDataInfoDbModel trackerDataInfoDbModel) {

        if (AppPreferences.hasPremiumVersion(context) || temporaryPremium) {
            final RelativeLayout sharedLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.list_row_history_session_inside_container);
            previousSharedLayoutColor = getBackgroundColor(viewHolder.container);
            viewHolder.chartBtn.setVisibility(View.INVISIBLE);
            viewHolder.mapBtn.setVisibility(View.INVISIBLE);
            viewHolder.shareBtn.setVisibility(View.INVISIBLE);
            // The inner container must already be laid out. Its current width and height size the
            // bitmap, and a zero size makes bitmap creation throw.
            final Bitmap screenshot = drawToBitmap(context, sharedLayout, sharedLayout.getWidth(), sharedLayout.getHeight());
            sharedView = (ImageView) viewHolder.itemView.findViewById(R.id.history_screenshot_view);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                transitionsHelper.setImageView(sharedView);
            }

            sharedViewPosition = position;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                sharedView.setImageBitmap(screenshot);
            }
            // A new Handler bound to the calling thread runs the launch 10 ms later, by which time
            // this method has returned.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Intent i = new Intent(context, HistoryDetailsActivity.class);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        i.putExtra("transition_name", sharedView.getTransitionName());
                        i.putExtra("image", byteArray);
                        i.putExtra("chart_values", getChartValuesArrayList(historyModelSingleSession.getAltitudeValues()));
                        i.putExtra("session_id", historyModelSingleSession.getSessionId());
                        Bundle gpsBundle = new Bundle();
                        gpsBundle.putLong("duration", historyModelSingleSession.getDuration());
                        gpsBundle.putParcelableArrayList("markers", historyModelSingleSession.getMapMarkerDbModels());
                        gpsBundle.putString("name", viewHolder.dateTv.getText().toString());
                        i.putExtra("routes_bundle", gpsBundle);
                        // The static DataHolder must be filled before startActivity, because the
                        // details screen reads the route from there rather than from the intent.
                        HistoryDetailsActivity.DataHolder.setMapRouteDbModels(historyModelSingleSession.getRouteDbModels());
                        i.putExtra("share_string", getShareString(historyModelSingleSession, trackerDataInfoDbModel));
                        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(((TabsActivity) context), sharedView, sharedView.getTransitionName());
                        mainLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.history_session_shared_element);
                        transitionsHelper.setMainLayout(mainLayout);
                        context.startActivity(i, transitionActivityOptions.toBundle());
                        mainLayout.setVisibility(View.INVISIBLE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            ((TabsActivity) context).getWindow().getSharedElementExitTransition().removeListener(transitionsHelper.getTransitionListener());
                        }
                        ((TabsActivity) context).getWindow().getSharedElementExitTransition().addListener(transitionsHelper.getTransitionListener());
                    } else {
                        // Before Lollipop there is no scene transition: the same extras, minus the
                        // transition name, are sent and the activity starts normally.
                        Intent i = new Intent(context, HistoryDetailsActivity.class);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        i.putExtra("image", byteArray);
                        i.putExtra("chart_values", getChartValuesArrayList(historyModelSingleSession.getAltitudeValues()));
                        i.putExtra("session_id", historyModelSingleSession.getSessionId());
                        Bundle gpsBundle = new Bundle();
                        gpsBundle.putLong("duration", historyModelSingleSession.getDuration());
                        gpsBundle.putParcelableArrayList("markers", historyModelSingleSession.getMapMarkerDbModels());
                        gpsBundle.putString("name", viewHolder.dateTv.getText().toString());
                        i.putExtra("routes_bundle", gpsBundle);
                        HistoryDetailsActivity.DataHolder.setMapRouteDbModels(historyModelSingleSession.getRouteDbModels());
                        i.putExtra("share_string", getShareString(historyModelSingleSession, trackerDataInfoDbModel));
                        context.startActivity(i);
                    }
                    viewHolder.chartBtn.setVisibility(View.VISIBLE);
                    if (historyModelSingleSession.getRouteDbModels() != null) {
                        if (historyModelSingleSession.getRouteDbModels().size() > 0) {
                            viewHolder.mapBtn.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.mapBtn.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.mapBtn.setVisibility(View.GONE);
                    }
                    viewHolder.shareBtn.setVisibility(View.VISIBLE);
                    viewHolder.sharedElement.setBackgroundColor(0x00000000);
                }
            }, 10);
        }
    }

    /**
     * Shows the session context menu under a themed context wrapper. The menu handler acts on the
     * longClicked fields set by the long-click listener, so those must be filled before this is
     * called.
     */
    private void showPopup(View v) {
        Context wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        // Icons are forced visible through reflection before inflation; if that fails, the menu
        // still shows, just without icons.
        setForceShowIcon(popupMenu);

        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.history_popup_menu, popupMenu.getMenu());

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_show_details: {
                        // Takes the same path as a plain tap outside choice mode, premium check
                        // included.
                        showDetails(longClickedSessionHolder, longClickedPosition, longClickedSessionModel, longClickedTrackerModel);
                        break;
                    }
                    // Choice mode starts with the long-clicked session; taps then add or drop
                    // others, and the toolbar's remove item deletes them.
                    case R.id.menu_select: {
                        // Choice mode is switched on before the click is simulated, so the
                        // container's listener takes the selection branch instead of opening
                        // details. The full rebind then draws the highlight.
                        setIsInChoiceMode(true);
                        historyFragment.setSelectionMode(true);
                        longClickedSessionHolder.container.performClick();
                        notifyDataSetChanged();
                        break;
                    }
                    case R.id.menu_export_to_gpx: {
                        // Exports the long-clicked session's route under the time text shown in
                        // its row.
                        onExportToGPX(longClickedRouteName, longClickedSessionModel.getRouteDbModels());
                        break;
                    }
                    case R.id.menu_remove: {
                        try {
                            // Same rule as the row's delete button: the live session is refused,
                            // and any other session is removed from the list and the database
                            // immediately.
                            if (longClickedSessionModel != null) {
                                if (longClickedSessionModel.getSessionId().equals(AltimeterData.getInstance().getSessionId())) { // check if it's not current session
                                    new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                                            .setMessage(context.getString(R.string.current_session))
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else {
                                    Runnable pendingRemovalRunnable = pendingRunnables.get(longClickedSessionModel);
                                    pendingRunnables.remove(longClickedSessionModel);
                                    if (pendingRemovalRunnable != null)
                                        handler.removeCallbacks(pendingRemovalRunnable);
                                    itemsPendingRemoval.remove(longClickedSessionModel);
                                    remove(longClickedSessionModel);
                                }
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false reports the menu item as not handled to the popup menu.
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
     * Returns the shared month list itself, not a copy.
     */
    public ArrayList<HistoryModelMonth> getHistoryModelMonths() {
        return historyModelMonths;
    }

    /**
     * Uses reflection to reach the popup's private mPopup helper and call its
     * setForceShowIcon(true). Any Throwable, such as a missing field or method, is caught and
     * printed, and icons then stay hidden.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] mFields = popupMenu.getClass().getDeclaredFields();
            for (Field field : mFields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> popupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method mMethods = popupHelper.getMethod("setForceShowIcon", new Class[]{boolean.class});
                    mMethods.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showWatchAdFreeHistoryDialog() {
        if (NetworkHelper.getInstance(context).checkIfConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setView(R.layout.dialog_error);
            final AlertDialog dialog = builder
                    .setPositiveButton(context.getString(R.string.watch_ad), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playVideoAd();
                        }
                    })
                    .setNeutralButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.buy_premium), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            context.startActivity(new Intent(context, FullVersionShopActivity.class));
                        }
                    }).show();

            ((TextView) dialog.findViewById(R.id.dialog_error_tv)).setText(context.getString(R.string.do_you_want_to_view_full_history));

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.ColorAccent));
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.ColorAccent));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.ColorAccent));
                }
            });

            try {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.ColorAccent));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.ColorAccent));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.ColorAccent));
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } else {
            context.startActivity(new Intent(context, FullVersionShopActivity.class));
        }
    }

    /**
     * Loads a rewarded video. Progress is shown, the ad is requested with the ad unit id from
     * resources, and the listener shows it once loaded. The grant is decided when the ad closes,
     * not in onRewarded, which only logs. A failed load hides progress and falls back to
     * showInterstitial. The context must be a TabsActivity, because the casts outside try blocks
     * would throw otherwise.
     */
    private void playVideoAd() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Hiding progress and showing the ad share one try, so a cast or show failure only
                // prints the exception.
                try {
                    (((TabsActivity) context)).hideProgress();
                    rewardedVideoAd.show();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Viewing time is measured from when the ad opened.
                rewardedAdStartTime = System.currentTimeMillis();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Example: an ad opened at t and closed at t + 2,500 ms gives no grant. Closing at
                // t + 3,000 ms or later stores now as the grant start, so the constructor's
                // one-hour check counts from this moment, and every row is rebound so the overlays
                // disappear.
                if (System.currentTimeMillis() - rewardedAdStartTime >= 3000) { // check if the ad was watch at least 3 sec
                    // commit writes synchronously, so the grant time is stored before the flag is
                    // set and rows are rebound.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
                    temporaryPremium = true;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                LogUtils.log("Reward type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                LogUtils.log("FAILED TO LOAD: " + i);
                try {
                    (((TabsActivity) context)).hideProgress();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                // The interstitial fallback has its own try, so it still runs when hiding progress
                // failed.
                try {
                    showInterstitial();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
        ((TabsActivity) context).showProgress();
        rewardedVideoAd.loadAd(context.getString(R.string.rewarded_video_ad_id), new AdRequest.Builder().build());
    }

    public void onExportToGPX(String measurementName, ArrayList<TrackPoint> routesArray) {
    }

    /**
     * Shows an interstitial ad and grants temporary premium once it closes or fails to load
     */
    public void showInterstitial() {
        (((TabsActivity) context)).interstitial(true, new AdListener() {
            // Closing the interstitial grants the temporary hour: the start time is committed, the
            // flag is set, and all rows are rebound.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
                temporaryPremium = true;
                notifyDataSetChanged();
            }

            // A failed interstitial load grants the same hour as a closed one.
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
                temporaryPremium = true;
                notifyDataSetChanged();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }, 10000);
    }

    /**
     * Returns the colour of a plain ColorDrawable background, or 0 for any other background, a
     * missing one, or a failed lookup. Before Honeycomb, ColorDrawable had no getColor, so the
     * colour is read by reflection.
     */
    private int getBackgroundColor(View v) {
        Drawable drawable = v.getBackground();
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                return colorDrawable.getColor();
            } else {
                try {
                    // Reflection path: reads the private mState object, then its mUseColor int. A
                    // missing field or access failure is printed and falls through to return 0.
                    Field field = colorDrawable.getClass().getDeclaredField("mState");
                    field.setAccessible(true);
                    Object object = field.get(colorDrawable);

                    field = object.getClass().getDeclaredField("mUseColor");
                    field.setAccessible(true);
                    return field.getInt(object);

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Builds the share text in this order: intro line, highest and lowest altitude, duration,
     * route distance, and then calories, pace, average and maximum speed when a tracker model
     * exists. A closing part with store links comes last. Sections are separated by blank lines.
     */
    private String getShareString(HistoryModelSingleSession historyModelSingleSession, TrackerDataInfoDbModel trackerDataInfoDbModel) {
        UnitsFormatter unitsFormatter = new UnitsFormatter(context);

        String shareMsg = context.getString(R.string.my_data_from_app);

        shareMsg = shareMsg + "\n\n";

        shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.highest_altitude),
                unitsFormatter.getFormattedAltitude(historyModelSingleSession.getHighestAltitude()));

        shareMsg = shareMsg + "\n";

        shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.lowest_altitude),
                unitsFormatter.getFormattedAltitude(historyModelSingleSession.getLowestAltitude()));

        shareMsg = shareMsg + "\n\n";

        long duration = historyModelSingleSession.getDuration();

        // Same hh:mm:ss breakdown as the rows, so 3,725,000 ms again becomes "01:02:05".
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );

        shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.time), hms);

        shareMsg = shareMsg + "\n\n";

        float distance = 0;
        if (historyModelSingleSession.getRouteDbModels() != null) {
            if (historyModelSingleSession.getRouteDbModels().size() > 0) {
                distance += getDistanceTraveled(historyModelSingleSession.getRouteDbModels());
            }
        }

        shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.distance), unitsFormatter.getFormattedDistance(distance));

        // Without a tracker model these four lines are left out entirely, rather than shown as nd
        // as in the row.
        if (trackerDataInfoDbModel != null) {
            shareMsg = shareMsg + "\n\n";
            shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.calories), trackerDataInfoDbModel.getBurnedCalories());
            shareMsg = shareMsg + "\n\n";
            shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.pace), unitsFormatter.formatPace(context, trackerDataInfoDbModel.getPace()));
            shareMsg = shareMsg + "\n\n";
            shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.avg_speed), unitsFormatter.getFormattedSpeed(trackerDataInfoDbModel.getAvgSpeed()));
            shareMsg = shareMsg + "\n\n";
            shareMsg = shareMsg + String.format("%s: %s", context.getString(R.string.max_speed), unitsFormatter.getFormattedSpeed(trackerDataInfoDbModel.getMaxSpeed()));
        }

        // The first two characters of the share_photo_message_2 text are dropped; a text shorter
        // than two characters would throw StringIndexOutOfBoundsException.
        shareMsg = shareMsg + "\n\n\n" + context.getString(R.string.share_photo_message_2).substring(2);

        // The ending resource is a format string filled with the two store link strings from
        // resources.
        shareMsg = shareMsg + context.getString(R.string.share_message_end, context.getString(R.string.applib_google_play_link),
                context.getString(R.string.applib_appstore_link));

        return shareMsg;
    }

    /**
     * Sends the share text as plain-text ACTION_SEND with the app name as subject, through a
     * chooser so the user picks the target app.
     */
    private void shareData(HistoryModelSingleSession historyModelSingleSession, TrackerDataInfoDbModel trackerDataInfoDbModel) {
        String shareMsg = getShareString(historyModelSingleSession, trackerDataInfoDbModel);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareMsg);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.how_to_share)));
    }

    /**
     * Smooths altitudes with a trailing window of up to 10 values and emits results starting from
     * the last input. For each index i from the last down to 0, it averages the values from i back
     * to i-9 or 0, whichever comes first, with integer division. Example: [10, 20, 30] gives 60/3
     * = 20, then 30/2 = 15, then 10, so [20, 15, 10]. The counter is at least 1 because j starts
     * at i, so there is no division by zero; a null list throws on size().
     */
    private ArrayList<Integer> getChartValuesArrayList(LinkedList<Integer> linkedList) {
        ArrayList<Integer> chartAltitudeValues = new ArrayList<>();

        for (int i = linkedList.size() - 1; i >= 0; i--) {
            int altitudes = 0;
            int altitudesCounter = 0;

            // The window stops early at index 0, so inputs at indices 0 to 8 average fewer than 10
            // values.
            for (int j = i; j > i - 10; j--) {
                if (j >= 0) {
                    int altitude = linkedList.get(j);
                    altitudes += altitude;
                    altitudesCounter++;
                } else {
                    break;
                }
            }

            int averageAltitude = altitudes / altitudesCounter;
            chartAltitudeValues.add(averageAltitude);
        }
        return chartAltitudeValues;
    }

    private LinkedList<Integer> getChartValues(LinkedList<Integer> linkedList) {
        LinkedList<Integer> chartAltitudeValues = new LinkedList<>();

        for (int i = linkedList.size() - 1; i >= 0; i--) {
            int altitudes = 0;
            int altitudesCounter = 0;

            for (int j = i; j > i - 10; j--) {
                if (j >= 0) {
                    int altitude = linkedList.get(j);
                    altitudes += altitude;
                    altitudesCounter++;
                } else {
                    break;
                }
            }

            int averageAltitude = altitudes / altitudesCounter;
            chartAltitudeValues.add(averageAltitude);
        }
        return chartAltitudeValues;
    }

    /**
     * Returns the month whose header sits at the flat position, using the same walk as
     * getItemCount. It returns null when that position is a day, a session or past the end.
     */
    private HistoryModelMonth getMonthModelFromPosition(int position) {
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            if (position == counter) {
                return historyModelMonths.get(i);
            }

            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // only if day is expanded
                            counter++; // add always when there is a single session
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the day whose header sits at the flat position, skipping month rows and the sessions
     * of expanded days as the counting walk does; other positions give null. Days of collapsed
     * months are never reached.
     */
    private HistoryModelDaySession getDayModelFromPosition(int position) {
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {

                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    if (position == counter) {
                        return historyModelMonths.get(i).getHistoryModelDaySessions().get(j);
                    }

                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        // Logged at debug level for every expanded day passed on the way.
                        Log.d("AltimeterHistory", "DAY IS EXPANDED");
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // only if day is expanded
                            counter++; // add always when there is a single session
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * Decides which session row carries the overlay's buttons: within each expanded day, the
     * second session when the day has two or more, or the only session when it has one. Example:
     * with d1 expanded and sessions at positions 2 and 3, the buttons go on 3. A day with a single
     * session at position 5 gets them on 5. Every other position, headers included, returns false.
     */
    private boolean checkIfShowFreeOverlayButtons(int position) {
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // k is the index within the day. The size test picks index 1 for
                            // multi-session days and index 0 for single-session days, and only the
                            // running counter ties that choice to the requested position.
                            if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size() > 1 && k == 1) {
                                if (position == counter) {
                                    return true;
                                }
                            } else if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size() == 1 && k == 0) {
                                if (position == counter) {
                                    return true;
                                }
                            }
                            counter++; // add always when there is a single session
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the session shown at the flat position, or null for month and day header positions
     * and for positions past the end; the counting matches getItemCount.
     */
    private HistoryModelSingleSession getSessionModelFromPosition(int position) {
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // only if day is expanded
                            if (position == counter) {
                                return historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().get(k);
                            }
                            counter++; // add always when there is a single session
                        }
                    }
                }
            }
        }
        return null;
    }

    private int getPositionFromSession(HistoryModelSingleSession historyModelSingleSession) {
        int counter = 0;
        for (int i = 0; i < historyModelMonths.size(); i++) {
            counter++; // add always when there is a month
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    counter++; // add always when there is a day session
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            // only if day is expanded
                            if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().get(k) == historyModelSingleSession) {
                                return counter;
                            }
                            counter++; // add always when there is a single session
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Clears the selected flag on sessions reachable through expanded months and days; sessions
     * under collapsed months or days are not visited.
     */
    private void clearSelection() {
        for (int i = 0; i < historyModelMonths.size(); i++) {
            if (historyModelMonths.get(i).isExpanded()) {
                for (int j = 0; j < historyModelMonths.get(i).getHistoryModelDaySessions().size(); j++) {
                    if (historyModelMonths.get(i).getHistoryModelDaySessions().get(j).isExpanded()) {
                        for (int k = 0; k < historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().size(); k++) {
                            historyModelMonths.get(i).getHistoryModelDaySessions().get(j).getHistoryModelSingleSessions().get(k).unselect();
                        }
                    }
                }
            }
        }
    }

}
