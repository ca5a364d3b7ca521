/*
 * Runs the main altimeter screen. It shows average, lowest and highest altitude, a compass
 * bearing, an analog dial, tracker figures (speed, pace, calories), an altitude chart and a
 * checkpoint list, and recolors them all for the theme from Settings. The upper pager's pages come
 * from MainViewsPagerAdapter, which gets this fragment as its listener, so each page's widgets are
 * looked up only in its on...LayoutCreated callback. Those fields stay null until then, which is
 * why every update method checks them first. The lower pager holds child fragments that receive
 * forwarded coordinate, address and altitude updates. Singletons such as AltitudesManager,
 * AltimeterData and ChartManager supply current values whenever a page is rebuilt.
 */
package com.rennenia.altimeter.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.MapsActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.adapters.CheckpointsRecyclerAdapter;
import com.rennenia.altimeter.adapters.MainViewsPagerAdapter;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.helpers.ChartManager;
import com.rennenia.altimeter.interfaces.OnMainViewsPagerListener;
import com.rennenia.altimeter.models.ChartDividerModel;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.Settings;
import com.rennenia.altimeter.utils.UnitsFormatter;
import com.rennenia.altimeter.views.ExaChartView;
import com.dranotia.exalocation.managers.TrackerDataManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the click listener for the map button and as the OnMainViewsPagerListener handed to
 * MainViewsPagerAdapter, so it is told each time one of the upper pager's pages has been inflated.
 */
public class MainAltimeterFragment extends Fragment implements OnMainViewsPagerListener, View.OnClickListener {

    /**
     * Holds the ButterKnife binding made in onCreateView so onDestroyView can release it.
     */
    private Unbinder unbinder;
    /**
     * Adapter of the lower pager; it creates the child fragments and stores them in graphFragment
     * and valuesFragment.
     */
    private ScreenSlidePagerAdapter pagerAdapter;
    /**
     * Frame animation of the main page's altitude loader. It is set back to null when stopped, so
     * animateAcuiringAverageAltitude starts it again the next time an average is still being
     * acquired.
     */
    private AnimationDrawable gpsAnimation;
    /**
     * Same role as gpsAnimation, but for the loader on the data page.
     */
    private AnimationDrawable dataGpsAnimation;
    /**
     * Chart on the chart page; it stays null until onChartViewLayoutCreated has run, and each
     * chart method skips its work while it is null.
     */
    private ExaChartView exaChartView;
    /**
     * Angles in degrees that each dial animation ended at in the last updateAnalogView call. The
     * next RotateAnimation starts from them, so the needles turn from where they were instead of
     * jumping back to zero first.
     */
    private float previousLongAnalogAngle, previousShortAnalogAngle;
    /**
     * Map button from the chart page; this fragment handles its clicks in onClick.
     */
    private Button mapBtn;

    // Layouts
    @BindView(R.id.main_pager)
    ViewPager viewPager;
    /**
     * Upper pager whose pages come from MainViewsPagerAdapter; viewPager above is the lower pager
     * that holds the child fragments.
     */
    @BindView(R.id.main_view_pager)
    ViewPager mainViewPager;
    /**
     * Built in initMainPager with the number of visible pages; checkMainPager later pushes a new
     * count into it.
     */
    private MainViewsPagerAdapter mainViewsPagerAdapter;

    // Main altimeter info layout
    @BindView(R.id.main_container)
    LinearLayout mainContainer;
    /**
     * Row of page dots; initWidgets hides it entirely outside the full version.
     */
    @BindView(R.id.main_indicators_layout)
    LinearLayout mainIndicatorsLayout;
    /**
     * Four page dots where index i matches upper pager position i. onPageSelected marks the
     * selected one enabled and all others disabled, and the visible-count switch decides which
     * dots are shown at all.
     */
    private ImageView[] mainPageIndicators;

    // Fragments
    private AltimeterGraphFragment graphFragment;
    /**
     * Child fragments of the lower pager, assigned by ScreenSlidePagerAdapter in getItem and in
     * instantiateItem; null until the pager has built or restored them.
     */
    private AltimeterValuesFragment valuesFragment;

    // Altitude views
    @BindView(R.id.highest_altitude_tv)
    TextView highestAltitudeTv;
    /**
     * Bound by ButterKnife, cleared again on unbind; written by updateLowestAltitude and
     * displayAverageAltitude.
     */
    @BindView(R.id.lowest_altitude_tv)
    TextView lowestAltitudeTv;

    // Analog display views
    private ImageView analogDisplayImg;
    /**
     * Analog dial views, found in initAnalogViewWidgets; all four stay null until the analog page
     * exists.
     */
    private TextView analogDisplayTv;
    private ImageView analogNeedleLong, analogNeedleShort;

    /**
     * Data page views, assigned together in initDataViewWidgets, so a non-null dataSpeedTv means
     * the other data views were looked up as well.
     */
    private TextView dataAltitudeTv;
    private ImageView dataAltitudeLoadingImg;
    private TextView dataSpeedTv;
    private TextView dataAvgSpeedTv;
    private TextView dataPaceTv;
    private TextView dataCaloriesTv;

    // Main altitude views
    private TextView altitudeTv;
    /**
     * Loader image shown in place of altitudeTv while the average altitude is being acquired; its
     * background drawable is the AnimationDrawable kept in gpsAnimation.
     */
    private ImageView altitudeLoadingImg;
    private TextView bearingTv;
    /**
     * Compass image that updateCompass rotates by the incoming angle.
     */
    private ImageView compassImg;
    /**
     * Last bearing text set by updateCompass. It starts empty, and initChartViewWidgets copies it
     * into a newly created bearingTv only when it is not empty.
     */
    private String previousDirection = "";
    /**
     * previousAngle is the start angle of the rotation used before Honeycomb; previousBearing
     * keeps the last raw angle passed to updateCompass.
     */
    private float previousAngle, previousBearing;

    // Checkpoints
    private CheckpointsRecyclerAdapter checkpointsRecyclerAdapter;
    /**
     * Checkpoint list widgets, all looked up in initCheckpointsViewWidgets once the checkpoints
     * page exists.
     */
    private RecyclerView checkpointsRecyclerView;
    private TextView checkpointsNoDataTv;
    private TextView checkpointsTitleIdTv;
    private TextView checkpointsTitleTimeTv;
    private TextView checkpointsTitleDistanceTv;
    private TextView checkpointsTitlePaceTv;
    private AlertDialog sharePhotoDialog;

    // Main pager items count detection
    private List<String> previousVisibleItems;
    /**
     * Together with previousVisibleItems, holds the last screen_order string (default "0123") and
     * visible page list seen by initWidgets or checkMainPager, so the next check can compare
     * against them.
     */
    private String previousOrderString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_altimeter, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the ButterKnife-bound fields back to null, so calls arriving after this
        // point find those views null and skip them.
        unbinder.unbind();
    }

    /**
     * Order matters here. initWidgets must run first because it builds both pagers.
     * checkAverageAltitude then shows either the loader or the current value. checkTheme runs last
     * and colors whichever page widgets exist so far.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidgets(getView());
        checkAverageAltitude();
        checkTheme();
    }

    /**
     * Only the map button is handled. In the full version it opens MapsActivity; otherwise it
     * calls onMapItemSelected on the host, which must be a TabsActivity for the cast to work.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_btn:
                if (Settings.isFullVersion(getContext())) {
                    startActivity(new Intent(getContext(), MapsActivity.class));
                } else {
                    ((TabsActivity)getActivity()).onMapItemSelected();
                }
                break;
        }
    }

    /**
     * Nothing is wired here; the widgets of each page are set up in the per-page callbacks below.
     */
    @Override
    public void onMainViewsPagerLayoutCreated() {
    }

    /**
     * Called once the chart page is inflated. Only from this point can its views be found through
     * getView, so the chart, altitude, compass and map widgets are assigned here.
     */
    @Override
    public void onChartViewLayoutCreated() {
        initChartViewWidgets();
    }

    /**
     * Called once the data page is inflated; it looks up the speed, pace, calories and altitude
     * views and fills them.
     */
    @Override
    public void onDataViewLayoutCreated() {
        initDataViewWidgets();
    }

    /**
     * Called once the checkpoints page is inflated; it builds the RecyclerView and its adapter.
     */
    @Override
    public void onCheckpointsLayoutCreated() {
        initCheckpointsViewWidgets();
    }

    /**
     * Called once the analog page is inflated; it finds and positions the dial views.
     */
    @Override
    public void onAnalogViewLayoutCreated() {
        initAnalogViewWidgets();
    }

    /**
     * Scrolls the lower pager with animation. The null check covers calls that arrive after
     * onDestroyView has cleared the binding.
     */
    public void changeBottomPage(int pos) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pos, true);
        }
    }

    /**
     * Hands the switch to the host TabsActivity. Any exception, including a failed cast or a
     * missing activity, is printed and otherwise ignored.
     */
    public void switchTheme() {
        try {
            ((TabsActivity)getActivity()).switchTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads which upper pages are enabled and the screen order, and compares them with the
     * stored ones. When the comparison passes, it queues an adapter count update for the next
     * layout pass. It then stores the new values and resets the page dots. It does nothing until
     * initMainPager has created the adapter.
     */
    public void checkMainPager() {
        if (mainViewsPagerAdapter != null) {
            final List<String> visibleItems = getPagerItemsCount();
            String orderString = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("screen_order", "0123");
            if (!orderString.equals(previousOrderString) || visibleItems != previousVisibleItems) {
                // The new count is applied on the next global layout of mainViewPager rather than
                // at once. The listener removes itself first, so it fires a single time per
                // registration.
                final ViewTreeObserver vto = mainViewPager.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); earlier
                        // versions only have the deprecated removeGlobalOnLayoutListener.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            mainViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            mainViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // setItemsCount alone does not refresh the pager; notifyDataSetChanged
                        // makes it ask the adapter for pages again with the new count.
                        mainViewsPagerAdapter.setItemsCount(visibleItems.size());
                        mainViewsPagerAdapter.notifyDataSetChanged();
                    }
                });
            }
            previousOrderString = orderString;
            previousVisibleItems = visibleItems;
            // Dots follow the visible count. With 0 or 1 page all four are hidden; with n from 2
            // to 4, the first n are shown. For example, three visible pages show dots 0 to 2 and
            // hide dot 3. getPagerItemsCount checks only four keys, so the size cannot exceed 4.
            switch (previousVisibleItems.size()) {
                case 0:
                    mainPageIndicators[0].setVisibility(View.GONE);
                    mainPageIndicators[1].setVisibility(View.GONE);
                    mainPageIndicators[2].setVisibility(View.GONE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 1:
                    mainPageIndicators[0].setVisibility(View.GONE);
                    mainPageIndicators[1].setVisibility(View.GONE);
                    mainPageIndicators[2].setVisibility(View.GONE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 2:
                    mainPageIndicators[0].setVisibility(View.VISIBLE);
                    mainPageIndicators[1].setVisibility(View.VISIBLE);
                    mainPageIndicators[2].setVisibility(View.GONE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 3:
                    mainPageIndicators[0].setVisibility(View.VISIBLE);
                    mainPageIndicators[1].setVisibility(View.VISIBLE);
                    mainPageIndicators[2].setVisibility(View.VISIBLE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 4:
                    mainPageIndicators[0].setVisibility(View.VISIBLE);
                    mainPageIndicators[1].setVisibility(View.VISIBLE);
                    mainPageIndicators[2].setVisibility(View.VISIBLE);
                    mainPageIndicators[3].setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Recolors every widget that currently exists for the theme from Settings.getTheme. BLACK and
     * BLACK_OLD give light text on a dark background and differ only in the background color and
     * the theme passed to the checkpoint adapter. Any other theme gives dark text on
     * BackgroundColorLight. Nothing happens without a context, for example while detached.
     */
    public void checkTheme() {
        if (getContext() != null) {
            // Child fragments and the chart switch their own colors first; the rest of the method
            // handles this fragment's own views.
            if (graphFragment != null) {
                graphFragment.switchTheme(Settings.getTheme(getContext()));
            }
            if (valuesFragment != null) {
                valuesFragment.switchTheme(Settings.getTheme(getContext()));
            }
            if (exaChartView != null) {
                exaChartView.switchTheme(Settings.getTheme(getContext()));
            }
            if (Settings.getTheme(getContext()) == Settings.Theme.BLACK) {
                Log.d("AltimeterHistory","SHOULD SET REGULAR BLACK THEME COLORS");
                // Only checkpointsTitlePaceTv is tested because all four header views are assigned
                // together in initCheckpointsViewWidgets.
                if (checkpointsTitlePaceTv != null) {
                    checkpointsTitleIdTv.setTextColor(Color.WHITE);
                    checkpointsTitleTimeTv.setTextColor(Color.WHITE);
                    checkpointsTitleDistanceTv.setTextColor(Color.WHITE);
                    checkpointsTitlePaceTv.setTextColor(Color.WHITE);
                }
                if (checkpointsNoDataTv != null) {
                    checkpointsNoDataTv.setTextColor(Color.WHITE);
                }
                if (checkpointsRecyclerAdapter != null) {
                    checkpointsRecyclerAdapter.setTheme(Settings.Theme.BLACK);
                }
                if (mainContainer != null) {
                    // Both the main container and main_upper_layout take the dark background, so
                    // the whole screen changes color together.
                    mainContainer.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ColorDarkThemeBackground));
                }
                // main_upper_layout is looked up by id on each call rather than kept in a field.
                View revealThemeLayout = ButterKnife.findById(getView(), R.id.main_upper_layout);
                if (revealThemeLayout != null) {
                    revealThemeLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ColorDarkThemeBackground));
                }
                // Setting a new background resource replaces the loader drawable. So while
                // altitudeTv still shows "-", the new AnimationDrawable is fetched and started, or
                // the loader would sit on a still frame.
                if (altitudeLoadingImg != null) {
                    altitudeLoadingImg.setBackgroundResource(R.drawable.gps_fix);
                    if (altitudeTv != null) {
                        if (altitudeTv.getText().toString().equalsIgnoreCase("-")) {
                            gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                            gpsAnimation.start();
                        }
                    }
                }
                if (altitudeTv != null) {
                    altitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (bearingTv != null) {
                    bearingTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                // map_tv is not kept in a field, so it is found by id both for the check and for
                // the cast.
                if (ButterKnife.findById(getView(), R.id.map_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.map_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (lowestAltitudeTv != null) {
                    lowestAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (highestAltitudeTv != null) {
                    highestAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (mapBtn != null) {
                    mapBtn.setBackgroundResource(R.drawable.ic_map_gray);
                }
                if (compassImg != null) {
                    compassImg.setBackgroundResource(R.drawable.ic_compass);
                }
                // Analog and data page views are recolored only in the full version.
                if (Settings.isFullVersion(getContext())) {
                    if (analogDisplayImg != null) {
                        // The dial images and white dial text are the same in every theme.
                        analogDisplayImg.setImageResource(R.drawable.alt_circle_sec);
                        analogNeedleLong.setImageResource(R.drawable.alt_needle_long_sec);
                        analogNeedleShort.setImageResource(R.drawable.alt_needle_short_sec);
                        analogDisplayTv.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                    }
                    if (dataAltitudeTv != null) {
                        dataAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                    }
                    if (dataSpeedTv != null) {
                        // Each value view is recolored together with its title view, and only when
                        // that title view can be found.
                        if (ButterKnife.findById(getView(), R.id.data_speed_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_speed_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataSpeedTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                    if (dataAvgSpeedTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataAvgSpeedTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                    if (dataPaceTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_pace_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_pace_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataPaceTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                    if (dataCaloriesTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_calories_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_calories_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataCaloriesTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                }
            } else if (Settings.getTheme(getContext()) == Settings.Theme.BLACK_OLD) {
                // BLACK_OLD repeats the BLACK steps but uses ColorToolbarDark as the background
                // and passes BLACK_OLD to the checkpoint adapter.
                Log.d("AltimeterHistory","SHOULD SET OLD BLACK THEME COLORS");
                if (checkpointsTitlePaceTv != null) {
                    checkpointsTitleIdTv.setTextColor(Color.WHITE);
                    checkpointsTitleTimeTv.setTextColor(Color.WHITE);
                    checkpointsTitleDistanceTv.setTextColor(Color.WHITE);
                    checkpointsTitlePaceTv.setTextColor(Color.WHITE);
                }
                if (checkpointsNoDataTv != null) {
                    checkpointsNoDataTv.setTextColor(Color.WHITE);
                }
                if (checkpointsRecyclerAdapter != null) {
                    checkpointsRecyclerAdapter.setTheme(Settings.Theme.BLACK_OLD);
                }
                if (mainContainer != null) {
                    mainContainer.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ColorToolbarDark));
                }
                View revealThemeLayout = ButterKnife.findById(getView(), R.id.main_upper_layout);
                if (revealThemeLayout != null) {
                    Log.d("AltimeterHistory","SHOULD SET REVEAL LAYOUT COLORS");
                    revealThemeLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ColorToolbarDark));
                }
                // Same loader restart as in the BLACK branch, so a "-" altitude keeps its
                // animation after the background is swapped.
                if (altitudeLoadingImg != null) {
                    altitudeLoadingImg.setBackgroundResource(R.drawable.gps_fix);
                    if (altitudeTv != null) {
                        if (altitudeTv.getText().toString().equalsIgnoreCase("-")) {
                            gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                            gpsAnimation.start();
                        }
                    }
                }
                if (altitudeTv != null) {
                    altitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (bearingTv != null) {
                    bearingTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (ButterKnife.findById(getView(), R.id.map_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.map_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (lowestAltitudeTv != null) {
                    lowestAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (highestAltitudeTv != null) {
                    highestAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
                if (mapBtn != null) {
                    mapBtn.setBackgroundResource(R.drawable.ic_map_gray);
                }
                if (compassImg != null) {
                    compassImg.setBackgroundResource(R.drawable.ic_compass);
                }
                if (Settings.isFullVersion(getContext())) {
                    if (analogDisplayImg != null) {
                        analogDisplayImg.setImageResource(R.drawable.alt_circle_sec);
                        analogNeedleLong.setImageResource(R.drawable.alt_needle_long_sec);
                        analogNeedleShort.setImageResource(R.drawable.alt_needle_short_sec);
                        analogDisplayTv.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                    }
                    if (dataAltitudeTv != null) {
                        dataAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                    }
                    if (dataSpeedTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_speed_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_speed_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataSpeedTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                    if (dataAvgSpeedTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataAvgSpeedTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                    if (dataPaceTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_pace_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_pace_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataPaceTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                    if (dataCaloriesTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_calories_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_calories_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                            dataCaloriesTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                        }
                    }
                }
            } else {
                // Every theme other than BLACK and BLACK_OLD lands here, and the checkpoint
                // adapter is told LIGHT.
                Log.d("AltimeterHistory","SHOULD SET LIGHT THEME COLORS");
                // One background color serves both the main container and main_upper_layout in
                // this branch.
                int defaultColor = getResources().getColor(R.color.BackgroundColorLight);
                if (checkpointsTitlePaceTv != null) {
                    checkpointsTitleIdTv.setTextColor(Color.BLACK);
                    checkpointsTitleTimeTv.setTextColor(Color.BLACK);
                    checkpointsTitleDistanceTv.setTextColor(Color.BLACK);
                    checkpointsTitlePaceTv.setTextColor(Color.BLACK);
                }
                if (checkpointsNoDataTv != null) {
                    checkpointsNoDataTv.setTextColor(Color.BLACK);
                }
                if (checkpointsRecyclerAdapter != null) {
                    checkpointsRecyclerAdapter.setTheme(Settings.Theme.LIGHT);
                }
                if (mainContainer != null) {
                    mainContainer.setBackgroundColor(defaultColor);
                }
                View revealThemeLayout = ButterKnife.findById(getView(), R.id.main_upper_layout);
                revealThemeLayout.setBackgroundColor(defaultColor);
                if (altitudeLoadingImg != null) {
                    // The light theme uses the gps_fix_dark frames; the loader is restarted while
                    // the altitude reads "-", as in the dark branches.
                    altitudeLoadingImg.setBackgroundResource(R.drawable.gps_fix_dark);
                    if (altitudeTv.getText().toString().equalsIgnoreCase("-")) {
                        gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                        gpsAnimation.start();
                    }
                }
                if (altitudeTv != null) {
                    altitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
                if (bearingTv != null) {
                    bearingTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
                if (ButterKnife.findById(getView(), R.id.map_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.map_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
                if (lowestAltitudeTv != null) {
                    lowestAltitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
                if (highestAltitudeTv != null) {
                    highestAltitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
                if (mapBtn != null) {
                    // Light theme swaps in the black map icon and the dark compass image, the
                    // counterparts of ic_map_gray and ic_compass.
                    mapBtn.setBackgroundResource(R.drawable.ic_map_black);
                }
                if (compassImg != null) {
                    compassImg.setBackgroundResource(R.drawable.ic_compass_dark);
                }
                if (Settings.isFullVersion(getContext())) {
                    // Here analogDisplayTv is tested instead of analogDisplayImg; the analog views
                    // are assigned together in initAnalogViewWidgets.
                    if (analogDisplayTv != null) {
                        analogDisplayImg.setImageResource(R.drawable.alt_circle_sec);
                        analogNeedleLong.setImageResource(R.drawable.alt_needle_long_sec);
                        analogNeedleShort.setImageResource(R.drawable.alt_needle_short_sec);
                        analogDisplayTv.setTextColor(getResources().getColor(R.color.WhiteTextColor));
                    }
                    if (dataAltitudeTv != null) {
                        dataAltitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                    }
                    if (dataSpeedTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_speed_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_speed_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                            dataSpeedTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                        }
                    }
                    if (dataAvgSpeedTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                            dataAvgSpeedTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                        }
                    }
                    if (dataPaceTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_pace_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_pace_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                            dataPaceTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                        }
                    }
                    if (dataCaloriesTv != null) {
                        if (ButterKnife.findById(getView(), R.id.data_calories_title_tv) != null) {
                            ((TextView) ButterKnife.findById(getView(), R.id.data_calories_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                            dataCaloriesTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a heading into bearing text and rotates compassImg by the raw angle. The text comes
     * from 360 minus the angle, so an angle of 90 is formatted from 270. Any exception, for
     * example from a page that is gone, is swallowed.
     */
    public void updateCompass(float angle) {
        try {
            if (compassImg != null) {
                if (bearingTv != null) {
                    String direction = UnitsFormatter.getFormattedBearing(360 - angle);
                    // Text work is skipped when the formatted direction matches previousDirection,
                    // ignoring letter case, so small heading changes within one direction do not
                    // reset the label.
                    if (!direction.equalsIgnoreCase(previousDirection)) {
                        if (!direction.equals(bearingTv.getText().toString())) {
                            bearingTv.setText(direction);
                        }
                        SpannableString spanString = new SpannableString((int) (360 - angle) + "°\n ");
                        spanString.setSpan(new RelativeSizeSpan(0.25f), ("" + (int) (360 - angle) + "°").length(), ("" + (int) (360 - angle) + "°\n ").length(), 0);
                        previousDirection = direction;
                    }
                    previousBearing = angle;
                    // From API 11 (Honeycomb) the view is rotated directly. Older versions use a
                    // zero-length RotateAnimation from previousAngle to angle around the image
                    // center, and setFillAfter keeps the final angle.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        compassImg.setRotation(angle);
                    } else {
                        RotateAnimation ra = new RotateAnimation(
                                previousAngle,
                                angle,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF,
                                0.5f);
                        ra.setDuration(0);
                        ra.setFillAfter(true);
                        compassImg.startAnimation(ra);
                    }
                }
            }
            // Stored even when the compass views are missing, so the next pre-Honeycomb rotation
            // starts from the latest heading.
            previousAngle = angle;
        } catch (Exception e) {
            // NO COMPASS VIEW - BUT COMPASS VALUE EXISTS
        }
    }

    /**
     * Uses "-", the same placeholder updateDataViewData shows when no activity is being measured;
     * each view is checked separately.
     */
    public void clearTrackerData() {
        if (dataSpeedTv != null) {
            dataSpeedTv.setText("-");
        }
        if (dataAvgSpeedTv != null) {
            dataAvgSpeedTv.setText("-");
        }
        if (dataPaceTv != null) {
            dataPaceTv.setText("-");
        }
        if (dataCaloriesTv != null) {
            dataCaloriesTv.setText("-");
        }
    }

    /**
     * Empties the adapter's list in place and refreshes the RecyclerView; the no-data label is
     * left as it is.
     */
    public void clearCheckpointsData() {
        if (checkpointsRecyclerAdapter != null) {
            checkpointsRecyclerAdapter.getCheckpointModels().clear();
            checkpointsRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows tracker values pushed from outside. Speeds are divided by 3.6 before
     * formatSpeedFromMS, which turns a km/h figure into m/s, so 36 becomes 10. The average speed
     * is written inside the dataSpeedTv check because the data views are assigned together.
     */
    public void updateTrackerData(float currSpeed, float maxSpeed, float avgSpeed, long pace, int calories, float totalele) {
        if (dataSpeedTv != null) {
            UnitsFormatter uf = new UnitsFormatter(getContext());
            dataSpeedTv.setText(uf.formatSpeedFromMS(currSpeed / 3.6f));
            dataAvgSpeedTv.setText(uf.formatSpeedFromMS(avgSpeed / 3.6f));
        }
        if (dataPaceTv != null) {
            // Pace is passed through in milliseconds and formatted by UnitsFormatter.formatPace.
            dataPaceTv.setText(new UnitsFormatter(getContext()).formatPace(getContext(), pace));
        }
        if (dataCaloriesTv != null) {
            dataCaloriesTv.setText(calories + "");
        }
    }

    /**
     * The chart span is chart_scale (default 1) times 60, so a scale of 5 gives 300 fragments and
     * a range of 300. invalidate redraws the chart with the new span.
     */
    public void setChartNumberOfFragments() {
        if (exaChartView != null) {
            exaChartView.setNumberOfFragments(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
            exaChartView.setRange(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
            exaChartView.invalidate();
        }
    }

    /**
     * Reloads the checkpoints from the update service and sets the no-data label. When the list is
     * not empty, the label is hidden and a Runnable is posted to this thread's looper. It checks
     * again after the current work and shows the label if the adapter is empty by then. Nothing
     * changes while the service is null, and exceptions are logged.
     */
    public void onCheckpointReached() {
        try {
            if (checkpointsRecyclerAdapter != null) {
                if (((TabsActivity)getActivity()).getUpdateService() != null) {
                    checkpointsRecyclerAdapter.setCheckpointModels(((TabsActivity)getActivity()).getUpdateService().getCheckpointsHelper().getCheckpointModels());
                    if (checkpointsRecyclerAdapter.getItemCount() == 0) {
                        checkpointsNoDataTv.setVisibility(View.VISIBLE);
                    } else {
                        checkpointsNoDataTv.setVisibility(View.GONE);
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (checkpointsRecyclerAdapter.getItemCount() == 0) {
                                        checkpointsNoDataTv.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    LogUtils.log("Checkpoint no data setting visibility exception: " + e.toString());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                LogUtils.log("After checkpoint reached");
            }
        } catch (Exception e) {
            LogUtils.log("Checkpoint reached exception: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Forwards the position to the graph fragment, then refreshes the address from AltimeterData;
     * exceptions from missing views are ignored.
     */
    public void updateCoordinates(double lat, double lng) {
        try {
            if (graphFragment != null) {
                graphFragment.updateCoordinates(lat, lng);
            }
            updateAddress(AltimeterData.getInstance().getDisplayedAddress());
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * Only the graph fragment shows the address; while it is null the call does nothing.
     */
    public void updateAddress(String address) {
        try {
            if (graphFragment != null) {
                graphFragment.updateAddress(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the value with the lowest-altitude label through UnitsFormatter, so the current unit
     * setting applies.
     */
    public void updateLowestAltitude(float alt) {
        try {
            if (lowestAltitudeTv != null) {
                UnitsFormatter uf = new UnitsFormatter(getContext());
                lowestAltitudeTv.setText((uf.getFormattedLowestHighestAltitude(alt, getString(R.string.lowest_altitude))));
            }
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * There is no null check here; the surrounding catch absorbs the failure when
     * highestAltitudeTv is absent.
     */
    public void updateHighestAltitude(float alt) {
        try {
            UnitsFormatter uf = new UnitsFormatter(getContext());
            highestAltitudeTv.setText((uf.getFormattedLowestHighestAltitude(alt, getString(R.string.highest_altitude))));
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * Reapplies the unit setting everywhere. The current average is redrawn through
     * displayAverageAltitude, the graph fragment updates its own values, and then the chart is
     * updated.
     */
    public void updateUnits() {
        updateAverageAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude());
        if (graphFragment != null) {
            try {
                graphFragment.updateUnits();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This needs the chart page to be created. If exaChartView is still null, the chart is
        // skipped and gets the unit when its page is created.
        if (exaChartView != null) {
            exaChartView.setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0));
            // The chart's own top and bottom points are passed back unchanged, so its values are
            // recomputed with the new unit over the same bounds.
            exaChartView.updateGraphValues(exaChartView.getTopPoint(), exaChartView.getBottomPoint());
        }
    }

    /**
     * Wraps displayAverageAltitude so that failures from views being torn down do not reach the
     * caller.
     */
    public void updateAverageAltitude(float altitude) {
        try {
            displayAverageAltitude(altitude);
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * Forwards the GPS altitude to the graph fragment with 0 as the second argument.
     */
    public void updateGpsAltitude(float v) {
        try {
            if (graphFragment != null) {
                graphFragment.updateGpsAltitudeValue(v, 0);
            }
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * Network-based altitude goes to the graph fragment's location-based value.
     */
    public void updateNetworkAltitude(float v) {
        try {
            if (graphFragment != null) {
                graphFragment.updateLocationBasedValue(v);
            }
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * Forwards only the value to the graph fragment; the validity flag is not passed on.
     */
    public void updateSensorAltitude(float v, boolean isNotValid) {
        try {
            if (graphFragment != null) {
                graphFragment.updateSensorValue(v);
            }
        } catch (Exception e) {
            // NO VIEW
        }
    }

    /**
     * Replaces the chart's points and divider positions, then invalidates so the chart draws them.
     */
    public void updateChartView(LinkedList<Integer> values, ArrayList<ChartDividerModel> dividerPositions) {
        if (exaChartView != null) {
            exaChartView.setAltitudeValues(values);
            exaChartView.setDividerPositions(dividerPositions);
            exaChartView.invalidate();
        }
    }

    /**
     * Clears the chart only if its page exists; exceptions are printed.
     */
    public void clearChartView() {
        if (exaChartView != null) {
            try {
                exaChartView.clearChart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until the lower pager has created or restored the graph page.
     */
    public AltimeterGraphFragment getGraphFragment() {
        return graphFragment;
    }

    public AltimeterValuesFragment getValuesFragment() {
        return valuesFragment;
    }

    /**
     * Switches the main and data pages to their loaders: the value text is hidden, the loader
     * image is shown, and its AnimationDrawable is started and kept in gpsAnimation or
     * dataGpsAnimation.
     */
    public void showMainAltitudeLoader() {
        if (altitudeTv != null) {
            altitudeTv.setVisibility(View.INVISIBLE);
            altitudeLoadingImg.setVisibility(View.VISIBLE);
            gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
            gpsAnimation.start();
        }
        if (dataAltitudeTv != null) {
            dataAltitudeTv.setVisibility(View.INVISIBLE);
            dataAltitudeLoadingImg.setVisibility(View.VISIBLE);
            dataGpsAnimation = (AnimationDrawable) dataAltitudeLoadingImg.getBackground();
            dataGpsAnimation.start();
        }
    }

    /**
     * Puts "-" in the main, data and analog altitude views, hides the loader images and shows the
     * text again.
     */
    public void showClearedMainAlitude() {
        if (altitudeTv != null) {
            altitudeTv.setText("-");
            altitudeLoadingImg.clearAnimation();
            altitudeLoadingImg.setVisibility(View.GONE);
            altitudeTv.setVisibility(View.VISIBLE);
        }
        if (dataAltitudeTv != null) {
            dataAltitudeTv.setText("-");
            dataAltitudeLoadingImg.clearAnimation();
            dataAltitudeLoadingImg.setVisibility(View.GONE);
            dataAltitudeTv.setVisibility(View.VISIBLE);
        }
        if (analogDisplayTv != null) {
            analogDisplayTv.setText("-");
        }
    }

    /**
     * Fills the chart from ChartManager only while AltimeterData is not stopped, the chart exists,
     * and there is at least one value. It then records in AltimeterData that the chart has been
     * drawn.
     */
    private void redrawChart() {
        try {
            if (!AltimeterData.getInstance().isStopped()) {
                if (exaChartView != null) {
                    if (ChartManager.getInstance().getChartAltitudeValues().size() > 0) {
                        exaChartView.setAltitudeValues(ChartManager.getInstance().getChartAltitudeValues());
                        exaChartView.setDividerPositions(ChartManager.getInstance().getChartDividerPositions());
                        AltimeterData.getInstance().setChartDrawn(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snapshot of visible pages and order must come before initMainPager, which sizes the
     * adapter from previousVisibleItems.size(). It also gives checkMainPager its first baseline.
     */
    private void initWidgets(View v) {
        previousVisibleItems = getPagerItemsCount();
        previousOrderString = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("screen_order", "0123");
        if (!Settings.isFullVersion(getContext())) {
            mainIndicatorsLayout.setVisibility(View.GONE);
        }
        initMainPager(v);
        initBottomPager(v);
    }

    /**
     * Looks up the chart page's views, fills them, and colors the chart page for the current
     * theme. It runs on each creation of that page.
     */
    private void initChartViewWidgets() {
        altitudeTv = (TextView) ButterKnife.findById(getView(), R.id.main_altitude_tv);
        altitudeLoadingImg = (ImageView) ButterKnife.findById(getView(), R.id.main_altitude_loader_img);
        exaChartView = (ExaChartView) ButterKnife.findById(getView(), R.id.exa_chart_view);
        mapBtn = (Button) ButterKnife.findById(getView(), R.id.map_btn);
        // The map button and its label end up hidden in both versions; the click listener is still
        // set on the button.
        mapBtn.setOnClickListener(this);
        if (Settings.isFullVersion(getContext())) {
            ButterKnife.findById(getView(), R.id.map_btn).setVisibility(View.GONE);
            ButterKnife.findById(getView(), R.id.map_tv).setVisibility(View.GONE);
        } else {
            ButterKnife.findById(getView(), R.id.map_btn).setVisibility(View.GONE);
            ButterKnife.findById(getView(), R.id.map_tv).setVisibility(View.GONE);
        }
        compassImg = (ImageView) ButterKnife.findById(getView(), R.id.compass_img);
        bearingTv = (TextView) ButterKnife.findById(getView(), R.id.bearing_tv);
        // Requires exaChartView to be assigned just above. It sets scale, unit and theme on the
        // chart, refreshes the altitude and redraws from ChartManager.
        updateChartViewData();
        if (exaChartView != null) {
            Log.d("AltimeterHistory","Set theme EXA CHART VIEW: " + Settings.getTheme(getContext()));
            exaChartView.switchTheme(Settings.getTheme(getContext()));
        }
        // Colors only the chart page views here, using the same per-theme colors and drawables as
        // checkTheme.
        if (Settings.getTheme(getContext()) == Settings.Theme.BLACK) {
            View revealThemeLayout = ButterKnife.findById(getView(), R.id.main_upper_layout);
            if (revealThemeLayout != null) {
                revealThemeLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ColorDarkThemeBackground));
            }
            if (altitudeLoadingImg != null) {
                // The loader drawable is replaced, so it is restarted while the altitude still
                // reads "-".
                altitudeLoadingImg.setBackgroundResource(R.drawable.gps_fix);
                if (altitudeTv != null) {
                    if (altitudeTv.getText().toString().equalsIgnoreCase("-")) {
                        gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                        gpsAnimation.start();
                    }
                }
            }
            if (altitudeTv != null) {
                altitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (bearingTv != null) {
                bearingTv.setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (ButterKnife.findById(getView(), R.id.map_tv) != null) {
                ((TextView) ButterKnife.findById(getView(), R.id.map_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (mapBtn != null) {
                mapBtn.setBackgroundResource(R.drawable.ic_map_gray);
            }
            if (compassImg != null) {
                compassImg.setBackgroundResource(R.drawable.ic_compass);
            }
        } else if (Settings.getTheme(getContext()) == Settings.Theme.BLACK_OLD) {
            View revealThemeLayout = ButterKnife.findById(getView(), R.id.main_upper_layout);
            if (revealThemeLayout != null) {
                revealThemeLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ColorToolbarDark));
            }
            if (altitudeLoadingImg != null) {
                altitudeLoadingImg.setBackgroundResource(R.drawable.gps_fix);
                if (altitudeTv != null) {
                    if (altitudeTv.getText().toString().equalsIgnoreCase("-")) {
                        gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                        gpsAnimation.start();
                    }
                }
            }
            if (altitudeTv != null) {
                altitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (bearingTv != null) {
                bearingTv.setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (ButterKnife.findById(getView(), R.id.map_tv) != null) {
                ((TextView) ButterKnife.findById(getView(), R.id.map_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (mapBtn != null) {
                mapBtn.setBackgroundResource(R.drawable.ic_map_gray);
            }
            if (compassImg != null) {
                compassImg.setBackgroundResource(R.drawable.ic_compass);
            }
        } else {
            // Light theme: dark text on BackgroundColorLight, with the dark GPS frames and dark
            // icons.
            int defaultColor = getResources().getColor(R.color.BackgroundColorLight);
            View revealThemeLayout = ButterKnife.findById(getView(), R.id.main_upper_layout);
            revealThemeLayout.setBackgroundColor(defaultColor);
            if (altitudeLoadingImg != null) {
                altitudeLoadingImg.setBackgroundResource(R.drawable.gps_fix_dark);
                if (altitudeTv.getText().toString().equalsIgnoreCase("-")) {
                    gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                    gpsAnimation.start();
                }
            }
            if (altitudeTv != null) {
                altitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
            }
            if (bearingTv != null) {
                bearingTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
            }
            if (ButterKnife.findById(getView(), R.id.map_tv) != null) {
                ((TextView) ButterKnife.findById(getView(), R.id.map_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
            }
            if (mapBtn != null) {
                mapBtn.setBackgroundResource(R.drawable.ic_map_black);
            }
            if (compassImg != null) {
                compassImg.setBackgroundResource(R.drawable.ic_compass_dark);
            }
        }
        // Restores the last bearing text on a rebuilt page, so the label is not blank until the
        // next compass reading arrives.
        if (bearingTv != null) {
            if (previousDirection != null) {
                if (!previousDirection.isEmpty()) {
                    bearingTv.setText(previousDirection);
                }
            }
        }
    }

    /**
     * Has no null check of its own; its only caller assigns exaChartView just before. The
     * chart_scale example in setChartNumberOfFragments applies here too.
     */
    private void updateChartViewData() {
        exaChartView.setNumberOfFragments(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
        exaChartView.setRange(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
        exaChartView.setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0));
        exaChartView.switchTheme(Settings.getTheme(getContext()));
        checkAverageAltitude();
        redrawChart();
    }

    /**
     * Looks up the data page's views, fills them, and colors them. Filling comes first so the text
     * is set before the colors.
     */
    private void initDataViewWidgets() {
        dataAltitudeTv = (TextView) ButterKnife.findById(getView(), R.id.data_altitude_tv);
        dataAltitudeLoadingImg = (ImageView) ButterKnife.findById(getView(), R.id.data_altitude_loader_img);
        dataSpeedTv = (TextView) ButterKnife.findById(getView(), R.id.data_speed_tv);
        dataAvgSpeedTv = (TextView) ButterKnife.findById(getView(), R.id.data_avg_speed_tv);
        dataPaceTv = (TextView) ButterKnife.findById(getView(), R.id.data_pace_tv);
        dataCaloriesTv = (TextView) ButterKnife.findById(getView(), R.id.data_calories_tv);
        updateDataViewData();
        // Any theme other than BLACK and BLACK_OLD is treated as light, with DarkTextColor text.
        if (Settings.getTheme(getContext()) != Settings.Theme.BLACK && Settings.getTheme(getContext()) != Settings.Theme.BLACK_OLD) {
            if (dataAltitudeTv != null) {
                dataAltitudeTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
            }
            if (dataSpeedTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_speed_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_speed_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                    dataSpeedTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
            }
            if (dataAvgSpeedTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                    dataAvgSpeedTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
            }
            if (dataPaceTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_pace_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_pace_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                    dataPaceTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
            }
            if (dataCaloriesTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_calories_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_calories_title_tv)).setTextColor(getResources().getColor(R.color.DarkTextColor));
                    dataCaloriesTv.setTextColor(getResources().getColor(R.color.DarkTextColor));
                }
            }
        } else {
            if (dataAltitudeTv != null) {
                dataAltitudeTv.setTextColor(getResources().getColor(R.color.LightTextColor));
            }
            if (dataSpeedTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_speed_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_speed_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                    dataSpeedTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
            }
            if (dataAvgSpeedTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_avg_speed_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                    dataAvgSpeedTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
            }
            if (dataPaceTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_pace_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_pace_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                    dataPaceTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
            }
            if (dataCaloriesTv != null) {
                if (ButterKnife.findById(getView(), R.id.data_calories_title_tv) != null) {
                    ((TextView) ButterKnife.findById(getView(), R.id.data_calories_title_tv)).setTextColor(getResources().getColor(R.color.LightTextColor));
                    dataCaloriesTv.setTextColor(getResources().getColor(R.color.LightTextColor));
                }
            }
        }
    }

    /**
     * Fills the data page from TrackerDataManager while AltimeterData reports an activity being
     * measured, and shows "-" otherwise. Either way it ends by refreshing the altitude. All four
     * value views must exist.
     */
    private void updateDataViewData() {
        if (dataSpeedTv != null && dataPaceTv != null && dataAvgSpeedTv != null && dataCaloriesTv != null) {
            if (AltimeterData.getInstance().isMeasuringActivity()) {
                // The weight preference is stored as a string. If it cannot be parsed, for example
                // when it holds "abc", the default 70 stays in use.
                float weight = 70;
                try {
                    weight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(weight);
                UnitsFormatter uf = new UnitsFormatter(getContext());
                // A missing current speed counts as 0. Otherwise the speed is divided by 3.6, so
                // 18 gives 5.
                dataSpeedTv.setText(uf.formatSpeedFromMS((trackerDataManager.getCurrentSpeed() != null) ? trackerDataManager.getCurrentSpeed().getSpeed() / 3.6f : 0));
                float maxSpeed = (trackerDataManager.getMaxSpeed() != null) ? trackerDataManager.getMaxSpeed().getSpeed() / 3.6f : 0;
                float avgSpeed = trackerDataManager.getAverageSpeed();
                long pace = trackerDataManager.getPaceInMillis();
                float calories = trackerDataManager.getCaloriesBurned();
                dataPaceTv.setText(uf.formatPace(getContext(), pace));
                dataAvgSpeedTv.setText(uf.formatSpeedFromMS(avgSpeed / 3.6f));
                // Calories are cast to int, which truncates, so 123.9 is shown as "123".
                dataCaloriesTv.setText((int) calories + "");
            } else {
                dataSpeedTv.setText("-");
                dataAvgSpeedTv.setText("-");
                dataPaceTv.setText("-");
                dataCaloriesTv.setText("-");
            }
            checkAverageAltitude();
        }
    }

    /**
     * Looks up the checkpoint views, colors the headers, and attaches a vertical
     * LinearLayoutManager and adapter to the RecyclerView. The no-data label is shown when the
     * adapter starts empty.
     */
    private void initCheckpointsViewWidgets() {
        checkpointsNoDataTv = (TextView) ButterKnife.findById(getView(), R.id.checkpoints_no_data_tv);
        checkpointsTitleIdTv = (TextView) ButterKnife.findById(getView(), R.id.header_checkpoint_id_tv);
        checkpointsTitleTimeTv = (TextView) ButterKnife.findById(getView(), R.id.header_checkpoint_time_tv);
        checkpointsTitleDistanceTv = (TextView) ButterKnife.findById(getView(), R.id.header_checkpoint_distance_tv);
        checkpointsTitlePaceTv = (TextView) ButterKnife.findById(getView(), R.id.header_checkpoint_speed_tv);
        if (Settings.getTheme(getContext()) != Settings.Theme.BLACK && Settings.getTheme(getContext()) != Settings.Theme.BLACK_OLD) {
            checkpointsTitleIdTv.setTextColor(Color.BLACK);
            checkpointsTitleTimeTv.setTextColor(Color.BLACK);
            checkpointsTitleDistanceTv.setTextColor(Color.BLACK);
            checkpointsTitlePaceTv.setTextColor(Color.BLACK);
            if (checkpointsNoDataTv != null) {
                checkpointsNoDataTv.setTextColor(Color.BLACK);
            }
        } else {
            checkpointsTitleIdTv.setTextColor(Color.WHITE);
            checkpointsTitleTimeTv.setTextColor(Color.WHITE);
            checkpointsTitleDistanceTv.setTextColor(Color.WHITE);
            checkpointsTitlePaceTv.setTextColor(Color.WHITE);
            if (checkpointsNoDataTv != null) {
                checkpointsNoDataTv.setTextColor(Color.WHITE);
            }
        }
        checkpointsRecyclerView = (RecyclerView) ButterKnife.findById(getView(), R.id.checkpoints_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        checkpointsRecyclerView.setLayoutManager(llm);
        // The adapter takes the update service's checkpoint list when the service is available,
        // and null models otherwise.
        if (((TabsActivity)getActivity()).getUpdateService() != null) {
            checkpointsRecyclerAdapter = new CheckpointsRecyclerAdapter(getContext(), ((TabsActivity)getActivity()).getUpdateService().getCheckpointsHelper().getCheckpointModels(), Settings.getTheme(getContext()));
        } else {
            checkpointsRecyclerAdapter = new CheckpointsRecyclerAdapter(getContext(), null, Settings.getTheme(getContext()));
        }
        checkpointsRecyclerView.setAdapter(checkpointsRecyclerAdapter);
        if (checkpointsRecyclerAdapter.getItemCount() == 0) {
            checkpointsNoDataTv.setVisibility(View.VISIBLE);
        }
        // After loading the data, the header, label and adapter theme are set again. Black themes
        // both give the adapter BLACK here, and all others give LIGHT.
        updateCheckpointsViewData();
        if (Settings.getTheme(getContext()) != Settings.Theme.BLACK && Settings.getTheme(getContext()) != Settings.Theme.BLACK_OLD) {
            if (checkpointsTitlePaceTv != null) {
                checkpointsTitleIdTv.setTextColor(Color.BLACK);
                checkpointsTitleTimeTv.setTextColor(Color.BLACK);
                checkpointsTitleDistanceTv.setTextColor(Color.BLACK);
                checkpointsTitlePaceTv.setTextColor(Color.BLACK);
            }
            if (checkpointsRecyclerAdapter != null) {
                checkpointsRecyclerAdapter.setTheme(Settings.Theme.LIGHT);
            }
            if (checkpointsNoDataTv != null) {
                checkpointsNoDataTv.setTextColor(Color.BLACK);
            }
        } else {
            if (checkpointsTitlePaceTv != null) {
                checkpointsTitleIdTv.setTextColor(Color.WHITE);
                checkpointsTitleTimeTv.setTextColor(Color.WHITE);
                checkpointsTitleDistanceTv.setTextColor(Color.WHITE);
                checkpointsTitlePaceTv.setTextColor(Color.WHITE);
            }
            if (checkpointsRecyclerAdapter != null) {
                checkpointsRecyclerAdapter.setTheme(Settings.Theme.BLACK);
            }
            if (checkpointsNoDataTv != null) {
                checkpointsNoDataTv.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Reloads the adapter from the update service, or gives it null models when there is no
     * service. The no-data label is only ever hidden here, when the service's list is not empty;
     * exceptions are printed.
     */
    public void updateCheckpointsViewData() {
        try {
            if (checkpointsRecyclerAdapter != null) {
                if (((TabsActivity)getActivity()).getUpdateService() != null) {
                    checkpointsRecyclerAdapter.setCheckpointModels(((TabsActivity)getActivity()).getUpdateService().getCheckpointsHelper().getCheckpointModels());
                    if (((TabsActivity)getActivity()).getUpdateService().getCheckpointsHelper().getCheckpointModels().size() > 0) {
                        checkpointsNoDataTv.setVisibility(View.GONE);
                    }
                } else {
                    checkpointsRecyclerAdapter.setCheckpointModels(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the dial views and keeps the altitude text invisible until it has been positioned. In
     * the full version the position is set after layout. The current altitude is then shown even
     * if the lookups threw.
     */
    private void initAnalogViewWidgets() {
        try {
            analogDisplayImg = (ImageView) ButterKnife.findById(getView(), R.id.analog_display_img);
            analogDisplayTv = (TextView) ButterKnife.findById(getView(), R.id.analog_display_tv);
            analogDisplayTv.setVisibility(View.INVISIBLE);
            analogNeedleLong = (ImageView) ButterKnife.findById(getView(), R.id.analog_needle_long_img_view);
            analogNeedleShort = (ImageView) ButterKnife.findById(getView(), R.id.analog_needle_short_img_view);
            final RelativeLayout analogLayout = (RelativeLayout) ButterKnife.findById(getView(), R.id.analog_layout);
            if (Settings.isFullVersion(getContext())) {
                // The text can only be positioned once the dial has a size, so the work waits for
                // a global layout pass. The listener removes itself first so it runs once.
                ViewTreeObserver vto = analogDisplayImg.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            analogDisplayImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            analogDisplayImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (analogLayout.getHeight() != 0) {
                            // The text is offset from the dial's left edge by 31.725% of the dial
                            // width, and from the top by 45.6% of the layout height. A dial with
                            // left 40 and width 400 gives x = 166.9, stored as 166, and a height
                            // of 500 gives y = 228.
                            float x = analogDisplayImg.getLeft() + analogDisplayImg.getWidth() * 0.31725f;
                            float y = analogLayout.getHeight() * 0.456f;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) analogDisplayTv.getLayoutParams();
                            params.leftMargin = (int) x;
                            params.topMargin = (int) y;
                            analogDisplayTv.setLayoutParams(params);
                            analogDisplayTv.setVisibility(View.VISIBLE);
                            if (y == 0) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            float x = analogDisplayImg.getLeft() + analogDisplayImg.getWidth() * 0.31725f;
                                            float y = analogLayout.getHeight() * 0.456f;
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) analogDisplayTv.getLayoutParams();
                                            params.leftMargin = (int) x;
                                            params.topMargin = (int) y;
                                            analogDisplayTv.setLayoutParams(params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
            }
            // Both branches apply the same dial images and white text, so the dial looks the same
            // in every theme.
            if (Settings.getTheme(getContext()) != Settings.Theme.BLACK && Settings.getTheme(getContext()) != Settings.Theme.BLACK_OLD) {
                analogDisplayImg.setImageResource(R.drawable.alt_circle_sec);
                analogNeedleLong.setImageResource(R.drawable.alt_needle_long_sec);
                analogNeedleShort.setImageResource(R.drawable.alt_needle_short_sec);
                analogDisplayTv.setTextColor(getResources().getColor(R.color.WhiteTextColor));
            } else {
                analogDisplayImg.setImageResource(R.drawable.alt_circle_sec);
                analogNeedleLong.setImageResource(R.drawable.alt_needle_long_sec);
                analogNeedleShort.setImageResource(R.drawable.alt_needle_short_sec);
                analogDisplayTv.setTextColor(getResources().getColor(R.color.WhiteTextColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateAnalogViewData();
    }

    /**
     * The dial has no separate data source; checkAverageAltitude reaches it through
     * displayAverageAltitude.
     */
    private void updateAnalogViewData() {
        checkAverageAltitude();
    }

    /**
     * Converts the altitude to the display unit and animates the two needles over 500 ms from
     * their previous angles. One animation turns 0.036 degrees per unit and goes to
     * analogNeedleShort. The other turns 0.36 degrees per unit of the remainder modulo 1000 and
     * goes to analogNeedleLong. For 2500, these are 90 and 180 degrees.
     */
    private void updateAnalogView(int alt, SpannableString altString) {
        int altitude = (int)new UnitsFormatter(getContext()).getConvertedAltitude(alt);
        analogDisplayTv.setText(altString);
        analogNeedleLong.clearAnimation();
        analogNeedleShort.clearAnimation();
        // Java's % keeps the sign, so Math.abs keeps the remainder positive; -250 gives 250 and a
        // 90-degree turn.
        int right = Math.abs(altitude % 1000);
        RotateAnimation raLong = new RotateAnimation(
                previousLongAnalogAngle,
                (float) (0.036 * altitude),
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        raLong.setDuration(500);
        // setFillAfter keeps each needle at its end angle after the animation finishes. The angles
        // are then stored as the starting points of the next call.
        raLong.setFillAfter(true);
        analogNeedleShort.startAnimation(raLong);

        RotateAnimation raShort = new RotateAnimation(
                previousShortAnalogAngle,
                (float) 0.36f * right,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        raShort.setDuration(500);
        raShort.setFillAfter(true);
        analogNeedleLong.startAnimation(raShort);
        previousLongAnalogAngle = (float) (0.036 * altitude);
        previousShortAnalogAngle = (float) 0.36f * right;
    }

    /**
     * Picks between the loader and the value: the acquiring marker starts the loaders, and any
     * other reading goes to displayAverageAltitude.
     */
    private void checkAverageAltitude() {
        float avgAlt = AltitudesManager.getInstance().getDisplayedAverageAltitude();
        // -9997 marks an average altitude that is still being acquired
        if (avgAlt == -9997.0f) {
            animateAcuiringAverageAltitude();
        } else {
            displayAverageAltitude(avgAlt);
        }
    }

    /**
     * Starts a loader only when it is missing or stopped, so repeated calls during acquisition do
     * not restart the frames.
     */
    private void animateAcuiringAverageAltitude() {
        if (altitudeTv != null) {
            if ((gpsAnimation == null) || !gpsAnimation.isRunning()) {
                altitudeTv.setVisibility(View.INVISIBLE);
                altitudeLoadingImg.setVisibility(View.VISIBLE);
                gpsAnimation = (AnimationDrawable) altitudeLoadingImg.getBackground();
                gpsAnimation.start();
            }
        }
        if (dataAltitudeTv != null) {
            if ((dataGpsAnimation == null) || !dataGpsAnimation.isRunning()) {
                dataAltitudeTv.setVisibility(View.INVISIBLE);
                dataAltitudeLoadingImg.setVisibility(View.VISIBLE);
                dataGpsAnimation = (AnimationDrawable) dataAltitudeLoadingImg.getBackground();
                dataGpsAnimation.start();
            }
        }
    }

    /**
     * Stops only a loader that is running. It sets the animation to null, hides the loader image
     * and shows the value text again.
     */
    private void stopAnimatingAcquiringAverageAltitude() {
        if (altitudeTv != null) {
            if ((gpsAnimation != null) && gpsAnimation.isRunning()) {
                gpsAnimation.stop();
                gpsAnimation = null;
                altitudeLoadingImg.setVisibility(View.GONE);
                altitudeTv.setVisibility(View.VISIBLE);
            }
        }
        if (dataAltitudeTv != null) {
            if ((dataGpsAnimation != null) && dataGpsAnimation.isRunning()) {
                dataGpsAnimation.stop();
                dataGpsAnimation = null;
                dataAltitudeLoadingImg.setVisibility(View.GONE);
                dataAltitudeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes lowest and highest altitude first, then stops the loaders. It writes the average to
     * the main and data views and the dial, or "-" for the marker values. The dial is updated only
     * for real altitudes.
     */
    private void displayAverageAltitude(final float avgAltitude) {
        if (!Settings.isFullVersion(getContext())) {
        }
        // One formatter serves every view in this call, so all of them use the same unit setting.
        UnitsFormatter uf = new UnitsFormatter(getContext());
        if (lowestAltitudeTv != null && highestAltitudeTv != null) {
            lowestAltitudeTv.setText((uf.getFormattedLowestHighestAltitude((float) AltitudesManager.getInstance().getDisplayedLowestAltitude(), getString(R.string.lowest_altitude))));
            highestAltitudeTv.setText((uf.getFormattedLowestHighestAltitude((float) AltitudesManager.getInstance().getDisplayedHighestAltitude(), getString(R.string.highest_altitude))));
        }
        stopAnimatingAcquiringAverageAltitude();
        // -9999, -9998 and -9997 are special markers, not real altitudes
        if (avgAltitude != -9999.0f &&
                avgAltitude != -9998.0f &&
                avgAltitude != -9997.0f) {
            if (altitudeTv != null) {
                altitudeTv.setText(uf.getFormattedMainAverageAltitude(avgAltitude));
            }
            if (dataAltitudeTv != null) {
                dataAltitudeTv.setText(uf.getFormattedMainAverageAltitude(avgAltitude));
            }
            if (analogDisplayTv != null) {
                updateAnalogView((int) avgAltitude, uf.getFormattedAnalogAverageAltitude(avgAltitude));
            }
        } else {
            if (altitudeTv != null) {
                altitudeTv.setText("-");
            }
            if (dataAltitudeTv != null) {
                dataAltitudeTv.setText("-");
            }
        }
    }

    /**
     * Creates the upper pager, its page dots and the arrow buttons. A page change updates the dots
     * and records the position. In the full version it restores the saved position and sets the
     * dot visibility.
     */
    private void initMainPager(View v) {
        // The page count comes from previousVisibleItems, which initWidgets fills just before this
        // call.
        mainViewsPagerAdapter = new MainViewsPagerAdapter(getContext(), this, Settings.isFullVersion(getContext()), previousVisibleItems.size());
        mainViewPager.setAdapter(mainViewsPagerAdapter);
        mainPageIndicators = new ImageView[] {
                (ImageView)v.findViewById(R.id.main_page_indicator_1),
                (ImageView)v.findViewById(R.id.main_page_indicator_2),
                (ImageView)v.findViewById(R.id.main_page_indicator_3),
                (ImageView)v.findViewById(R.id.main_page_indicator_4)
        };
        // Position 0 starts selected; onPageSelected moves the enabled dot afterwards.
        mainPageIndicators[0].setImageResource(R.drawable.page_indicator_enabled);
        mainPageIndicators[1].setImageResource(R.drawable.page_indicator_disabled);
        mainPageIndicators[2].setImageResource(R.drawable.page_indicator_disabled);
        mainPageIndicators[3].setImageResource(R.drawable.page_indicator_disabled);
        // The two left buttons behave the same: in the full version they step back one page and
        // stop at position 0.
        v.findViewById(R.id.main_page_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Settings.isFullVersion(getContext())) {
                    if (mainViewPager.getCurrentItem() != 0) {
                        mainViewPager.setCurrentItem(mainViewPager.getCurrentItem()-1, true);
                    }
                }
            }
        });
        v.findViewById(R.id.main_page_left_2_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Settings.isFullVersion(getContext())) {
                    if (mainViewPager.getCurrentItem() != 0) {
                        mainViewPager.setCurrentItem(mainViewPager.getCurrentItem()-1, true);
                    }
                }
            }
        });
        v.findViewById(R.id.main_page_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Settings.isFullVersion(getContext())) {
                    // Right buttons step forward and stop at position 3, the last of the four
                    // possible pages.
                    if (mainViewPager.getCurrentItem() != 3) {
                        mainViewPager.setCurrentItem(mainViewPager.getCurrentItem()+1, true);
                    }
                }
            }
        });
        v.findViewById(R.id.main_page_right_2_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Settings.isFullVersion(getContext())) {
                    if (mainViewPager.getCurrentItem() != 3) {
                        mainViewPager.setCurrentItem(mainViewPager.getCurrentItem()+1, true);
                    }
                }
            }
        });
        mainViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The selected position is kept in AltimeterData so a rebuilt fragment can return
                // to the same page.
                AltimeterData.getInstance().setMainPagerScrollPosition(position);
                for (int i = 0; i < mainPageIndicators.length; i++) {
                    // Exactly one dot, the one whose index equals the selected position, shows the
                    // enabled image.
                    mainPageIndicators[i].setImageResource((i == position) ? R.drawable.page_indicator_enabled : R.drawable.page_indicator_disabled);
                }
                editor.commit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first setup in the full version only records that it happened and stays on page 0.
        // Later setups jump to the saved position without animation.
        if (Settings.isFullVersion(getContext())) {
            if (!AltimeterData.getInstance().wasFirstFragmentSetup()) {
                AltimeterData.getInstance().setWasFirstFragmentSetup(true);
            } else {
                mainViewPager.setCurrentItem(AltimeterData.getInstance().getMainPagerScrollPosition(), false);
            }
            switch (previousVisibleItems.size()) {
                case 0:
                    mainPageIndicators[0].setVisibility(View.GONE);
                    mainPageIndicators[1].setVisibility(View.GONE);
                    mainPageIndicators[2].setVisibility(View.GONE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 1:
                    mainPageIndicators[0].setVisibility(View.GONE);
                    mainPageIndicators[1].setVisibility(View.GONE);
                    mainPageIndicators[2].setVisibility(View.GONE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 2:
                    mainPageIndicators[0].setVisibility(View.VISIBLE);
                    mainPageIndicators[1].setVisibility(View.VISIBLE);
                    mainPageIndicators[2].setVisibility(View.GONE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 3:
                    mainPageIndicators[0].setVisibility(View.VISIBLE);
                    mainPageIndicators[1].setVisibility(View.VISIBLE);
                    mainPageIndicators[2].setVisibility(View.VISIBLE);
                    mainPageIndicators[3].setVisibility(View.GONE);
                    break;
                case 4:
                    mainPageIndicators[0].setVisibility(View.VISIBLE);
                    mainPageIndicators[1].setVisibility(View.VISIBLE);
                    mainPageIndicators[2].setVisibility(View.VISIBLE);
                    mainPageIndicators[3].setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The lower pager's adapter uses the activity's support FragmentManager, so its pages are
     * managed by the activity rather than by this fragment's child manager.
     */
    private void initBottomPager(View v) {
        pagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the list of enabled upper pages from the keys screen_0_visible to screen_3_visible,
     * each true by default. If only screen_1 is disabled, the result is "0", "2", "3" and its size
     * is 3.
     */
    private List<String> getPagerItemsCount() {
        List<String> visibleItems = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            boolean itemVisible = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("screen_" + i + "_visible", true);
            if (itemVisible) {
                visibleItems.add(i + "");
            }
        }
        return visibleItems;
    }

    /**
     * Adapter for the lower pager. It keeps graphFragment and valuesFragment pointing at the live
     * page fragments and links each back to this fragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 builds the graph page and position 1 the values page; any other position
         * returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    graphFragment = new AltimeterGraphFragment();
                    graphFragment.setMainAltimeterFragment(MainAltimeterFragment.this);
                    fragment = graphFragment;
                    break;
                case 1:
                    valuesFragment = new AltimeterValuesFragment();
                    valuesFragment.setMainAltimeterFragment(MainAltimeterFragment.this);
                    fragment = valuesFragment;
                    break;
            }
            return fragment;
        }

        /**
         * Pages restored by the fragment manager do not pass through getItem, so they are stored
         * and linked here as well.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof AltimeterGraphFragment) {
                graphFragment = (AltimeterGraphFragment) item;
                graphFragment.setMainAltimeterFragment(MainAltimeterFragment.this);
            } else if (item instanceof AltimeterValuesFragment) {
                valuesFragment = (AltimeterValuesFragment) item;
                valuesFragment.setMainAltimeterFragment(MainAltimeterFragment.this);
            }
            return item;
        }

        /**
         * Reports a single page, so the pager requests only position 0, the graph page.
         */
        @Override
        public int getCount() {
            return 1;
        }
    }
}
