/*
 * Runs an altimeter dashboard built from two view pagers: an upper pager whose screen pages come
 * from ScreenPagerAdapter, and a lower pager holding an AltimeterGraphFragment and a
 * DashboardFragment. ScreenPagerAdapter is handed this fragment, which implements
 * OnMainViewsPagerListener, and each layout callback looks up and themes the views of one page.
 * Those view fields stay null until their page exists, so nearly every updater checks for null
 * first. The host activity pushes readings in through the public update methods, which format
 * values with UnitsFormatter and forward them to the graph page. Shared state lives in the
 * AltimeterData, AltitudesManager and ChartManager singletons and in preference keys such as
 * units, chart_scale, screen_order and show_camera, and applyTheme repaints every bound view for
 * the chosen theme.
 */
package app.altitude.map;

import app.ui.adapter.ScreenPagerAdapter;
import app.ui.adapter.SessionAdapter;

import app.gpx.io.AppPreferences;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.BaseAltimeterActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.fragments.AltimeterGraphFragment;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.helpers.ChartManager;
import com.rennenia.altimeter.interfaces.OnMainViewsPagerListener;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.UnitsFormatter;
import com.rennenia.altimeter.views.ExaChartView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import calories.CalorieTracker;

/**
 * Also serves as the click listener for the settings button bound in setupTopViews.
 */
public class DashboardFragment2 extends Fragment implements View.OnClickListener, OnMainViewsPagerListener {

    /**
     * Newest graph page, replaced whenever FragmentAdapter creates or restores page 0. It is null
     * until then, so every method that forwards to it checks it first.
     */
    private AltimeterGraphFragment altitudeFragment;
    /**
     * Newest checkpoints page, set the same way from page 1 of the lower pager; applyTheme
     * forwards the theme to it.
     */
    private DashboardFragment checkpointsFragment;
    private RecyclerView checkpointList;
    private SessionAdapter checkpointAdapter;
    private TextView emptyCheckpointsText;
    private LinearLayout themeContainer, pagerDotsLayout;
    private TextView altitudeText, pressureText;
    private Button settingsButton;
    private ExaChartView altitudeChart;
    private ImageView altitudeSpinner, pressureSpinner, compassImage;
    private TextView compassText;
    /**
     * Last bearing text written by updateCompass. It starts empty, and setupTopViews writes a
     * non-empty value back into a freshly bound compassText.
     */
    private String lastCompassText = "";
    /**
     * Running loading animation for the altitude spinner, or null. startLoadingAnimations starts
     * one only when this is null or stopped, and stopSpinnerAnimations sets it back to null after
     * stopping it.
     */
    private AnimationDrawable altitudeSpinnerAnimation;
    /**
     * Same role as altitudeSpinnerAnimation, for the pressure spinner.
     */
    private AnimationDrawable secondSpinnerAnimation;
    private FragmentAdapter fragmentAdapter;
    private ViewPager fragmentPager;
    private View rootView;
    private TextView topValueText, bottomValueText;
    private ViewPager screenPager;
    private ScreenPagerAdapter screenAdapter;
    /**
     * Four indicator dots, where index i marks upper page i. They are created in setupScreenPager,
     * which also sets screenAdapter, so the screenAdapter check in updateScreenVisibility also
     * guarantees these exist.
     */
    private ImageView[] pageDots;
    /**
     * Stored only while the compass views are bound; lastCompassRotation below is stored on every
     * updateCompass call that does not throw.
     */
    private float compassRotation;
    private float lastCompassRotation;
    private TextView columnLabel1, columnLabel2, columnLabel3, columnLabel4;
    /**
     * Raw list of the digit strings "0" to "3" for the screens enabled in preferences, from
     * readVisibleScreens. Its size sets the screen adapter count and which dots show.
     */
    private List visibleScreens;
    /**
     * screen_order preference as last read, default "0123"; updateScreenVisibility compares a
     * fresh read against it.
     */
    private String screenOrder;
    private TextView speedText, avgSpeedText, timeText, countText;
    private ImageView markerImage;
    private TextView markerText;
    private ImageView fineDial, coarseDial;
    /**
     * Angles in degrees that the coarse and fine dials were last rotated to. animateDials starts
     * each new rotation from these, so the dials turn on from their previous position instead of
     * jumping from zero.
     */
    private float coarseAngle;
    private float fineAngle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views that sit directly in fragment_dashboard are bound here. Views inside the
        // pager pages are bound later by the listener callbacks.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        themeContainer = (LinearLayout) rootView.findViewById(R.id.theme_container);
        screenPager = (ViewPager) rootView.findViewById(R.id.pager_screens);
        fragmentPager = (ViewPager) rootView.findViewById(R.id.pager_fragments);
        pagerDotsLayout = (LinearLayout) rootView.findViewById(R.id.pager_dots);
        topValueText = (TextView) rootView.findViewById(R.id.top_value);
        bottomValueText = (TextView) rootView.findViewById(R.id.bottom_value);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after the view exists, so initScreens can use getView(). The order sets up
        // both pagers, then shows the current altitude, then colours whatever is already bound.
        super.onActivityCreated(savedInstanceState);
        initScreens(getView());
        refreshDisplay();
        applyTheme();
    }

    private void initScreens(View view) {
        // The visible screens must be read before setupScreenPager, which passes their count to
        // the adapter and sizes the dots from it.
        visibleScreens = readVisibleScreens();
        screenOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("screen_order", "0123");
        // Without the premium version the whole dots row is hidden, and the arrow buttons in
        // setupScreenPager do nothing.
        if (!AppPreferences.hasPremiumVersion(getContext())) {
            pagerDotsLayout.setVisibility(View.GONE);
        } else {
            pagerDotsLayout.setVisibility(View.VISIBLE);
        }
        setupScreenPager(view);
        setupFragmentPager(view);
    }

    private void setupScreenPager(View view) {
        // The adapter gets this fragment as listener, the premium flag and the number of enabled
        // screens, for example 3 when one of the four screens is switched off.
        screenAdapter = new ScreenPagerAdapter(getContext(), this, AppPreferences.hasPremiumVersion(getContext()), visibleScreens.size());
        screenPager.setAdapter(screenAdapter);

        pageDots = new ImageView[]{
                (ImageView) view.findViewById(R.id.pager_dot_0),
                (ImageView) view.findViewById(R.id.pager_dot_1),
                (ImageView) view.findViewById(R.id.pager_dot_2),
                (ImageView) view.findViewById(R.id.pager_dot_3)
        };
        // Dot 0 starts active to match page 0; onPageSelected moves the active image as pages
        // change.
        pageDots[0].setImageResource(R.drawable.viewpager_dot_active);
        pageDots[1].setImageResource(R.drawable.viewpager_dot_inactive);
        pageDots[2].setImageResource(R.drawable.viewpager_dot_inactive);
        pageDots[3].setImageResource(R.drawable.viewpager_dot_inactive);

        // Only the BLACK theme swaps the camera image here; onResume sets it again for every theme
        // each time the fragment resumes.
        if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK) {
            ImageView camera = (ImageView) view.findViewById(R.id.camera_overlay);
            camera.setBackground(getContext().getResources().getDrawable(R.drawable.ic_camera_black));
        }
        view.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof BaseAltimeterActivity) {
                    ((BaseAltimeterActivity) getActivity()).takePhoto();
                }

            }
        });
        // show_camera defaults to true, so the overlay is visible unless the preference was saved
        // as false.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_camera", true)) {
            view.findViewById(R.id.camera_overlay).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.camera_overlay).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.pager_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.hasPremiumVersion(getContext())) {
                    // Stays put on page 0, so repeated left taps never go below the first page.
                    if (screenPager.getCurrentItem() != 0) {
                        screenPager.setCurrentItem(screenPager.getCurrentItem() - 1, true);
                    }
                }
            }
        });

        view.findViewById(R.id.pager_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.hasPremiumVersion(getContext())) {
                    // The upper bound is the fixed index 3, the last of the four possible screens,
                    // not the visible count; ViewPager clamps a larger target to its last page.
                    if (screenPager.getCurrentItem() != 3) {
                        screenPager.setCurrentItem(screenPager.getCurrentItem() + 1, true);
                    }
                }

            }
        });

        screenPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is kept in the AltimeterData singleton rather than in
                // preferences; the editor is committed without any change put into it.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // Stored so that a rebuilt dashboard can reopen the same page; see the restore
                // step near the end of this method.
                AltimeterData.getInstance().setMainPagerScrollPosition(position);
                // Exactly one dot shows as active: the one whose index equals the selected page,
                // for example dot 2 when page 2 is selected.
                for (int i = 0; i < pageDots.length; i++) {
                    pageDots[i].setImageResource(i == position ? R.drawable.viewpager_dot_active : R.drawable.viewpager_dot_inactive);
                }
                editor.commit();
            }
        });

        // The first setup only sets the flag and leaves the pager on page 0. Every later setup,
        // for example after reloadScreens or a recreated fragment, jumps to the stored page
        // without animation.
        if (AppPreferences.hasPremiumVersion(getContext())) {
            if (!AltimeterData.getInstance().wasFirstFragmentSetup()) {
                AltimeterData.getInstance().setWasFirstFragmentSetup(true);
            } else {
                screenPager.setCurrentItem(AltimeterData.getInstance().getMainPagerScrollPosition(), false);
            }
            // Fewer than two screens hide all dots, since there is nothing to page between.
            // Otherwise the first n dots show, for example 3 screens show dots 0 to 2 and hide dot
            // 3.
            switch (visibleScreens.size()) {
                case 0:
                    pageDots[0].setVisibility(View.GONE);
                    pageDots[1].setVisibility(View.GONE);
                    pageDots[2].setVisibility(View.GONE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 1:
                    pageDots[0].setVisibility(View.GONE);
                    pageDots[1].setVisibility(View.GONE);
                    pageDots[2].setVisibility(View.GONE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 2:
                    pageDots[0].setVisibility(View.VISIBLE);
                    pageDots[1].setVisibility(View.VISIBLE);
                    pageDots[2].setVisibility(View.GONE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 3:
                    pageDots[0].setVisibility(View.VISIBLE);
                    pageDots[1].setVisibility(View.VISIBLE);
                    pageDots[2].setVisibility(View.VISIBLE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 4:
                    pageDots[0].setVisibility(View.VISIBLE);
                    pageDots[1].setVisibility(View.VISIBLE);
                    pageDots[2].setVisibility(View.VISIBLE);
                    pageDots[3].setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    private void setupFragmentPager(View view) {
        // Uses the child fragment manager, so the graph and checkpoints pages belong to this
        // fragment and are restored together with it.
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());

        fragmentPager.setAdapter(fragmentAdapter);

        fragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    /**
     * Binds the analog page views when onAnalogViewLayoutCreated runs. Any lookup or cast failure
     * is caught and printed, and refreshDisplay still runs afterwards so the dials and marker
     * reflect the current altitude.
     */
    private void bindMarkerViews() {
        try {
            markerImage = (ImageView) getView().findViewById(R.id.marker_image);
            markerText = (TextView) getView().findViewById(R.id.marker_text);
            // The marker text stays hidden until the layout listener below has placed it, so it
            // never shows at its default position. Without the premium version no listener is
            // added and it stays invisible.
            markerText.setVisibility(View.INVISIBLE);
            fineDial = (ImageView) getView().findViewById(R.id.line_0);
            coarseDial = (ImageView) getView().findViewById(R.id.line_1);
            RelativeLayout chartLayout = (RelativeLayout) getView().findViewById(R.id.marker_layout);
            if (AppPreferences.hasPremiumVersion(getContext())) {
                // The marker text is positioned only once the first layout pass gives the marker
                // image and its container real sizes.
                markerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (chartLayout == null) {
                            return;
                        }
                        // The listener removes itself on its first call that has a container. If
                        // the height is still 0 on that call, the text is never placed and stays
                        // hidden.
                        markerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (chartLayout.getHeight() == 0) {
                            return;
                        }
                        // Worked example: a left of 100 and a width of 200 give x = 100 + 63.45 =
                        // 163.45, a margin of 163; a container height of 500 gives y = 228.
                        float x = markerImage.getLeft() + markerImage.getWidth() * 0.31725f;
                        float y = chartLayout.getHeight() * 0.456f;

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markerText.getLayoutParams();
                        layoutParams.leftMargin = (int) x;
                        layoutParams.topMargin = (int) y;
                        markerText.setLayoutParams(layoutParams);
                        markerText.setVisibility(View.VISIBLE);
                        if (y == 0) {
                            // When y comes out as 0, the same placement is repeated one second
                            // later on the thread's looper, with its own catch so a failure there
                            // only prints.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        float x = markerImage.getLeft() + markerImage.getWidth() * 0.31725f;
                                        float y = chartLayout.getHeight() * 0.456f;
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markerText.getLayoutParams();
                                        layoutParams.leftMargin = (int) x;
                                        layoutParams.topMargin = (int) y;
                                        markerText.setLayoutParams(layoutParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
            if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK) {
                markerImage.setImageResource(R.drawable.pupil_black);
                fineDial.setImageResource(R.drawable.line_even_black);
                coarseDial.setImageResource(R.drawable.line_odd_black);
                markerText.setTextColor(getResources().getColor(R.color.dashboard_marker_text));
            } else if (AppPreferences.getTheme(getContext()).ordinal() >= AppPreferences.ThemeMode.BLACK_OLD.ordinal()) {
                markerImage.setImageResource(R.drawable.pupil_black);
                fineDial.setImageResource(R.drawable.line_even_black);
                coarseDial.setImageResource(R.drawable.line_odd_black);
                markerText.setTextColor(getResources().getColor(R.color.dashboard_marker_text));
            } else {
                markerImage.setImageResource(R.drawable.pupil_black);
                fineDial.setImageResource(R.drawable.line_even_black);
                coarseDial.setImageResource(R.drawable.line_odd_black);
                markerText.setTextColor(getResources().getColor(R.color.dashboard_marker_text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshDisplay();
    }

    /**
     * Binds and themes the chart page views when onChartViewLayoutCreated runs. The chart page
     * must be in the view tree: settingsButton and altitudeChart are used without null checks.
     */
    private void setupTopViews() {
        altitudeText = (TextView) getView().findViewById(R.id.dashboard_altitude_text);
        altitudeSpinner = (ImageView) getView().findViewById(R.id.dashboard_altitude_spinner);
        altitudeChart = (ExaChartView) getView().findViewById(R.id.altitude_chart);
        settingsButton = (Button) getView().findViewById(R.id.settings_button);
        // Clicks reach onClick, which opens settings only without the premium version.
        settingsButton.setOnClickListener(this);
        if (AppPreferences.hasPremiumVersion(getContext())) {
            getView().findViewById(R.id.settings_button).setVisibility(View.GONE);
            getView().findViewById(R.id.location_text_top).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.settings_button).setVisibility(View.GONE);
            getView().findViewById(R.id.location_text_top).setVisibility(View.GONE);
        }
        compassImage = (ImageView) getView().findViewById(R.id.dashboard_compass_image);
        compassText = (TextView) getView().findViewById(R.id.dashboard_compass_text);
        // configureChart also calls refreshDisplay and restoreChartData, so the altitude text and
        // any stored chart history appear as soon as this page exists.
        configureChart();

        if (altitudeChart != null) {
            Log.d("AltimeterHistory", "Set theme EXA CHART VIEW: " + AppPreferences.getTheme(getContext()));
            altitudeChart.setTheme(AppPreferences.getTheme(getContext()));
        }
        // Three colour sets follow: BLACK, then any other theme at or after BLACK_OLD in enum
        // order, then the light colours for the rest.
        if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK) {
            View revealLayout = getView().findViewById(R.id.reveal_items);
            if (revealLayout != null) {
                revealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme));
            }

            if (altitudeSpinner != null) {
                altitudeSpinner.setBackgroundResource(R.drawable.altitude_spinner_inverted);

                // A text of "-" means no altitude has been shown yet, so the newly set spinner
                // drawable is started at once as the loading animation.
                if (altitudeText != null && altitudeText.getText().toString().equalsIgnoreCase("-")) {
                    altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
                    altitudeSpinnerAnimation.start();
                }
            }
            if (altitudeText != null) {
                altitudeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (compassText != null) {
                compassText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (getView().findViewById(R.id.location_text_top) != null) {
                ((TextView) getView().findViewById(R.id.location_text_top)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (settingsButton != null) {
                settingsButton.setBackgroundResource(R.drawable.button_background_dark);
            }
            if (compassImage != null) {
                compassImage.setBackgroundResource(R.drawable.transparent_ic_compass_dark);
            }
        } else {
            // Any theme whose enum ordinal is at or after BLACK_OLD takes the dark text colours
            // with the older dark background.
            if (AppPreferences.getTheme(getContext()).ordinal() >= AppPreferences.ThemeMode.BLACK_OLD.ordinal()) {
                View revealLayout = getView().findViewById(R.id.reveal_items);
                if (revealLayout != null) {
                    revealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_old));
                }

                if (altitudeSpinner != null) {
                    altitudeSpinner.setBackgroundResource(R.drawable.altitude_spinner_inverted);
                    if (altitudeText != null && altitudeText.getText().toString().equalsIgnoreCase("-")) {
                        altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
                        altitudeSpinnerAnimation.start();
                    }
                }
                if (altitudeText != null) {
                    altitudeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (compassText != null) {
                    compassText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (getView().findViewById(R.id.location_text_top) != null) {
                    ((TextView) getView().findViewById(R.id.location_text_top)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (settingsButton != null) {
                    settingsButton.setBackgroundResource(R.drawable.button_background_dark);
                }
                if (compassImage != null) {
                    compassImage.setBackgroundResource(R.drawable.transparent_ic_compass_dark);
                }
            } else {
                // This light branch uses reveal_items and altitudeText without null checks, so
                // both must exist in the chart page layout.
                int lightTheme = getResources().getColor(R.color.light_theme);
                View revealLayout = getView().findViewById(R.id.reveal_items);
                revealLayout.setBackgroundColor(lightTheme);

                if (altitudeSpinner != null) {
                    altitudeSpinner.setBackgroundResource(R.drawable.altitude_spinner);
                    if (altitudeText.getText().toString().equalsIgnoreCase("-")) {
                        altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
                        altitudeSpinnerAnimation.start();
                    }
                }
                if (altitudeText != null) {
                    altitudeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (compassText != null) {
                    compassText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (getView().findViewById(R.id.location_text_top) != null) {
                    ((TextView) getView().findViewById(R.id.location_text_top)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (settingsButton != null) {
                    settingsButton.setBackgroundResource(R.drawable.button_background_light);
                }
                if (compassImage != null) {
                    compassImage.setBackgroundResource(R.drawable.transparent_ic_compass_light);
                }
            }
        }
        // The restore is needed because updateCompass only writes compassText when the direction
        // differs from lastCompassText, so without it a new view would keep its layout text until
        // the direction changes.
        if (compassText != null && lastCompassText != null && !lastCompassText.isEmpty()) {
            compassText.setText(lastCompassText);
        }
    }

    /**
     * Binds the data page views when onDataViewLayoutCreated runs, fills them through
     * updateStatsTexts, then colours each value text together with its label.
     */
    private void styleStatsTexts() {
        pressureText = (TextView) getView().findViewById(R.id.dashboard_pressure_text);
        pressureSpinner = (ImageView) getView().findViewById(R.id.dashboard_pressure_spinner);
        speedText = (TextView) getView().findViewById(R.id.current_speed_text);
        avgSpeedText = (TextView) getView().findViewById(R.id.average_speed_text);
        timeText = (TextView) getView().findViewById(R.id.stopwatch_text);
        countText = (TextView) getView().findViewById(R.id.checkpoints_count_text);

        // Filled before colouring; updateStatsTexts does nothing unless all four stat texts were
        // found.
        updateStatsTexts();
        // Dark colours apply to BLACK and to any theme at or after BLACK_OLD in enum order; every
        // other theme gets the dark-on-light colours.
        if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK || AppPreferences.getTheme(getContext()).ordinal() >= AppPreferences.ThemeMode.BLACK_OLD.ordinal()) {
            if (pressureText != null) {
                pressureText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            // Each label is looked up by id again and is coloured only when both it and its value
            // text exist.
            if (speedText != null && getView().findViewById(R.id.current_speed_label) != null) {
                ((TextView) getView().findViewById(R.id.current_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                speedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (avgSpeedText != null && getView().findViewById(R.id.average_speed_label) != null) {
                ((TextView) getView().findViewById(R.id.average_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                avgSpeedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (timeText != null && getView().findViewById(R.id.stopwatch_label) != null) {
                ((TextView) getView().findViewById(R.id.stopwatch_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                timeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (countText != null && getView().findViewById(R.id.checkpoints_count_label) != null) {
                ((TextView) getView().findViewById(R.id.checkpoints_count_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                countText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
        } else {
            if (pressureText != null) {
                pressureText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (speedText != null && getView().findViewById(R.id.current_speed_label) != null) {
                ((TextView) getView().findViewById(R.id.current_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                speedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (avgSpeedText != null && getView().findViewById(R.id.average_speed_label) != null) {
                ((TextView) getView().findViewById(R.id.average_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                avgSpeedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (timeText != null && getView().findViewById(R.id.stopwatch_label) != null) {
                ((TextView) getView().findViewById(R.id.stopwatch_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                timeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (countText != null && getView().findViewById(R.id.checkpoints_count_label) != null) {
                ((TextView) getView().findViewById(R.id.checkpoints_count_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                countText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
        }
    }

    /**
     * Binds the checkpoints page when onCheckpointsLayoutCreated runs. The four column labels are
     * used without null checks and the activity is cast to TabsActivity, so the page layout must
     * contain those labels and the host must be a TabsActivity.
     */
    private void setupCheckpointList() {
        emptyCheckpointsText = (TextView) getView().findViewById(R.id.empty_checkpoints);
        columnLabel1 = (TextView) getView().findViewById(R.id.color_label);
        columnLabel2 = (TextView) getView().findViewById(R.id.name_label);
        columnLabel3 = (TextView) getView().findViewById(R.id.time_label);
        columnLabel4 = (TextView) getView().findViewById(R.id.elevation_label);
        if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK || AppPreferences.getTheme(getContext()).ordinal() >= AppPreferences.ThemeMode.BLACK_OLD.ordinal()) {
            columnLabel1.setTextColor(Color.WHITE);
            columnLabel2.setTextColor(Color.WHITE);
            columnLabel3.setTextColor(Color.WHITE);
            columnLabel4.setTextColor(Color.WHITE);
            if (emptyCheckpointsText != null)
                emptyCheckpointsText.setTextColor(Color.WHITE);
        } else {
            columnLabel1.setTextColor(Color.BLACK);
            columnLabel2.setTextColor(Color.BLACK);
            columnLabel3.setTextColor(Color.BLACK);
            columnLabel4.setTextColor(Color.BLACK);
            if (emptyCheckpointsText != null)
                emptyCheckpointsText.setTextColor(Color.BLACK);
        }
        checkpointList = (RecyclerView) getView().findViewById(R.id.checkpoints_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        checkpointList.setLayoutManager(mLayoutManager);
        // With no tracking service yet, the adapter is built with a null list; updateCheckpoints
        // and onCheckpointReached fill it once the service exists.
        if (((TabsActivity) getActivity()).getTrackingService() != null) {
            checkpointAdapter = new SessionAdapter(getContext(), ((TabsActivity) getActivity()).getTrackingService().getCheckpointsHelper().getCheckpointModels(), AppPreferences.getTheme(getContext()));
        } else {
            checkpointAdapter = new SessionAdapter(getContext(), null, AppPreferences.getTheme(getContext()));
        }
        checkpointList.setAdapter(checkpointAdapter);
        // Only shows the empty text here; it is hidden later by updateCheckpoints or
        // onCheckpointReached once checkpoints exist.
        if (checkpointAdapter.getItemCount() == 0) {
            emptyCheckpointsText.setVisibility(View.VISIBLE);
        }
        updateCheckpoints();
        // This second colour pass also hands the adapter a theme: BLACK for every dark theme,
        // LIGHT for the rest.
        if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK || AppPreferences.getTheme(getContext()).ordinal() >= AppPreferences.ThemeMode.BLACK_OLD.ordinal()) {
            if (columnLabel4 != null) {
                columnLabel1.setTextColor(Color.WHITE);
                columnLabel2.setTextColor(Color.WHITE);
                columnLabel3.setTextColor(Color.WHITE);
                columnLabel4.setTextColor(Color.WHITE);
            }
            if (checkpointAdapter != null) {
                checkpointAdapter.setTheme(AppPreferences.ThemeMode.BLACK);
            }
            if (emptyCheckpointsText != null) {
                emptyCheckpointsText.setTextColor(Color.WHITE);
            }
        } else {
            if (columnLabel4 != null) {
                columnLabel1.setTextColor(Color.BLACK);
                columnLabel2.setTextColor(Color.BLACK);
                columnLabel3.setTextColor(Color.BLACK);
                columnLabel4.setTextColor(Color.BLACK);
            }
            if (checkpointAdapter != null) {
                checkpointAdapter.setTheme(AppPreferences.ThemeMode.LIGHT);
            }
            if (emptyCheckpointsText != null) {
                emptyCheckpointsText.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Builds a new list on each call from four booleans. Example: screen_1_visible saved as false
     * and the other three unset give ["0","2","3"], a size of 3; all four false give an empty
     * list.
     */
    private List readVisibleScreens() {
        List visibleScreens = new ArrayList();
        for (int i = 0; i < 4; i++) {
            // Each key defaults to true, so a screen stays visible until its preference is saved
            // as false.
            boolean visible = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("screen_" + i + "_visible", true);
            if (visible) {
                visibleScreens.add(i + "");
            }
        }
        return visibleScreens;
    }

    /**
     * chart_scale is multiplied by 60 for both the fragment count and the range: the default 1
     * gives 60, and a scale of 5 gives 300. units defaults to 0, the same case altitudeUnit labels
     * in metres.
     */
    private void configureChart() {
        altitudeChart.setNumberOfFragments(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
        altitudeChart.setRange(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
        altitudeChart.setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0));
        altitudeChart.setTheme(AppPreferences.getTheme(getContext()));
        refreshDisplay();
        restoreChartData();
    }

    /**
     * Copies history from ChartManager into the chart at most once while the AltimeterData flag
     * stays set. An empty history leaves the flag unset, so a later call can still copy data that
     * arrives meanwhile.
     */
    private void restoreChartData() {
        try {
            if (AltimeterData.getInstance().isChartDrawn()) {
                return;
            }
            if (altitudeChart != null) {
                if (ChartManager.getInstance().getChartAltitudeValues().size() > 0) {
                    altitudeChart.setAltitudeValues(ChartManager.getInstance().getChartAltitudeValues());
                    altitudeChart.setDividerPositions(ChartManager.getInstance().getChartDividerPositions());
                    AltimeterData.getInstance().setChartDrawn(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Single entry point for redrawing the altitude, used at startup, after the marker views are
     * bound and by reloadScreens.
     */
    private void refreshDisplay() {
        updateAltitudeDisplay();
    }

    /**
     * Swaps each value text for its spinner and starts the spinner's frame animation, skipping a
     * pair whose animation is already running so repeated loading readings do not restart it. The
     * spinner backgrounds must be AnimationDrawables or the casts throw.
     */
    private void startLoadingAnimations() {
        if (altitudeText != null && (altitudeSpinnerAnimation == null || (!altitudeSpinnerAnimation.isRunning()))) {
            altitudeText.setVisibility(View.INVISIBLE);
            // altitudeSpinner is not checked because it is bound in the same setupTopViews call as
            // altitudeText; pressureSpinner and pressureText are likewise bound together in
            // styleStatsTexts.
            altitudeSpinner.setVisibility(View.VISIBLE);

            altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
            altitudeSpinnerAnimation.start();
        }
        if (pressureText != null && (secondSpinnerAnimation == null || (!secondSpinnerAnimation.isRunning()))) {
            pressureText.setVisibility(View.INVISIBLE);
            pressureSpinner.setVisibility(View.VISIBLE);

            secondSpinnerAnimation = (AnimationDrawable) pressureSpinner.getBackground();
            secondSpinnerAnimation.start();
        }
    }

    /**
     * Reads the averaged altitude from AltitudesManager. The loading marker starts the spinners
     * and leaves the current texts as they are; every other value, including -9999 and -9998, goes
     * to displayAltitude.
     */
    private void updateAltitudeDisplay() {
        float altitude = AltitudesManager.getInstance().getDisplayedAverageAltitude();
        // -9997 marks an altitude that is still being measured
        if (altitude == -9997.0f) {
            startLoadingAnimations();
        } else {
            displayAltitude(altitude);
        }
    }

    /**
     * Writes one altitude reading to every bound view: the highest and lowest labels, the digital
     * texts and, once the analog page exists, the dials.
     */
    private void displayAltitude(float altitude) {
        boolean proVersionEnabled = AppPreferences.hasPremiumVersion(getContext());
        UnitsFormatter unitFormatter = new UnitsFormatter(getContext());
        // The top and bottom values are refreshed before the marker test, so they update even when
        // the main altitude shows "-". Both are labelled in the unit that the settings choose.
        if (topValueText != null && bottomValueText != null) {
            topValueText.setText(unitFormatter.formatWithUnit((float) AltitudesManager.getInstance().getDisplayedHighestAltitude(), altitudeUnit()));
            bottomValueText.setText(unitFormatter.formatWithUnit((float) AltitudesManager.getInstance().getDisplayedLowestAltitude(), altitudeUnit()));
        }

        // Spinners stop before the marker test, so a no-value marker passed in through
        // updateAltitude also ends the loading animation and leaves "-" showing.
        stopSpinnerAnimations();
        // -9999, -9998 and -9997 are markers for "no altitude value"
        if (altitude != -9999.0f && altitude != -9998.0f && altitude != -9997.0f) {
            if (altitudeText != null) {
                // altitudeText and pressureText both receive the same formatted altitude string.
                altitudeText.setText(unitFormatter.getFormattedAltitude(altitude));
            }
            if (pressureText != null) {
                pressureText.setText(unitFormatter.getFormattedAltitude(altitude));
            }
            // The dials move only after the analog page has been bound. The cast to int truncates
            // toward zero, for example 1234.9 becomes 1234 and -12.7 becomes -12.
            if (markerText != null) {
                int intAltitude = (int) altitude;
                SpannableString spannableString = unitFormatter.getFormattedAnalogAverageAltitude(altitude);
                animateDials(intAltitude, spannableString);
            }
        } else {
            if (altitudeText != null) {
                altitudeText.setText("-");
            }
            if (pressureText != null) {
                pressureText.setText("-");
            }
        }
    }

    /**
     * Counterpart of startLoadingAnimations: only a running animation is stopped, its field is
     * cleared so the next loading reading can start a fresh one, and the value text is shown again
     * in place of the spinner.
     */
    private void stopSpinnerAnimations() {
        if (altitudeText != null && (altitudeSpinnerAnimation != null && altitudeSpinnerAnimation.isRunning())) {
            altitudeSpinnerAnimation.stop();
            altitudeSpinnerAnimation = null;
            altitudeSpinner.setVisibility(View.GONE);
            altitudeText.setVisibility(View.VISIBLE);
        }
        if (pressureText != null && (secondSpinnerAnimation != null && secondSpinnerAnimation.isRunning())) {
            secondSpinnerAnimation.stop();
            secondSpinnerAnimation = null;
            pressureSpinner.setVisibility(View.GONE);
            pressureText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the marker text and turns the two dial images to the new altitude. The coarse dial
     * makes one full turn per 10000 converted units and the fine dial one full turn per 1000.
     */
    private void animateDials(int value, SpannableString formattedAltitude) {
        // The integer altitude is converted by UnitsFormatter and truncated back to an int before
        // any angle is computed.
        int subtip = (int) new UnitsFormatter(getContext()).getConvertedAltitude(value);
        markerText.setText(formattedAltitude);
        // Any rotation still in progress is cleared so the new animations start cleanly from the
        // stored angles.
        fineDial.clearAnimation();
        coarseDial.clearAnimation();
        // Example with 1234: the fine value 234 gives 84.24 degrees and the coarse angle is 1234 *
        // 0.036 = 44.424 degrees. With -250, Math.abs keeps the fine value at 250 (90 degrees)
        // while the coarse angle is -9 degrees.
        int fineValue = Math.abs(subtip % 1000);

        float newCoarseAngle = (float) (subtip * 0.036);
        // Rotates about the image centre over 500 ms from the stored angle; setFillAfter keeps the
        // end rotation on screen, and the new angle is stored as the start for the next call.
        Animation rotate1 = new RotateAnimation(coarseAngle, newCoarseAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate1.setDuration(500);
        rotate1.setFillAfter(true);
        coarseDial.startAnimation(rotate1);
        coarseAngle = newCoarseAngle;

        float newFineAngle = fineValue * 0.36f;
        Animation rotate2 = new RotateAnimation(fineAngle, newFineAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate2.setDuration(500);
        rotate2.setFillAfter(true);
        fineDial.startAnimation(rotate2);
        fineAngle = newFineAngle;
    }

    /**
     * Refreshes the four stats from a CalorieTracker built for the saved body weight while an
     * activity is being measured, then redraws the altitude. It needs all four stat texts bound,
     * otherwise it does nothing at all.
     */
    private void updateStatsTexts() {
        if (speedText != null && timeText != null && avgSpeedText != null && countText != null) {
            if (AltimeterData.getInstance().isMeasuringActivity()) {
                // 70 stays in use when parsing fails, for example when the weight preference holds
                // "abc"; a missing preference also yields "70".
                float weight = 70.0f;
                try {
                    weight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CalorieTracker calorieTracker = CalorieTracker.forWeight(weight);
                UnitsFormatter unitFormatter = new UnitsFormatter(getContext());
                if (calorieTracker.getCurrentSpeed() != null) {
                    float speedKmH = calorieTracker.getCurrentSpeed().getSpeed();
                    // Speeds are divided by 3.6 before formatting, for example 36 becomes 10.
                    speedText.setText(unitFormatter.formatSpeedFromMS(speedKmH / 3.6f));
                } else {
                    // A null current speed is shown as a speed of zero.
                    speedText.setText(unitFormatter.formatSpeedFromMS(0));
                }

                float avgSpeed = calorieTracker.getAverageSpeed().getSpeed();
                long time = calorieTracker.getElapsedTime();
                float calories = calorieTracker.getCalories();
                timeText.setText(UnitsFormatter.formatDuration(time));
                avgSpeedText.setText(unitFormatter.formatSpeedFromMS(avgSpeed / 3.6f));
                // Calories are cast to int, which drops the fraction: 152.9 shows as 152.
                countText.setText("" + (int) calories);
            } else {
                // Outside a measured activity all four stats show "-".
                speedText.setText("-");
                avgSpeedText.setText("-");
                timeText.setText("-");
                countText.setText("-");
            }
            // Also redraws the altitude, so binding the data page fills pressureText with the
            // current value.
            updateAltitudeDisplay();
        }
    }

    /**
     * Pushes externally computed stats straight to the data page. The speedText check also covers
     * avgSpeedText, because both are bound in the same styleStatsTexts call.
     */
    public void updateStats(float speedKmH, float maxspeedKmH, float avgspeedKmH, long time, int calories, float distance) {
        if (speedText != null) {
            UnitsFormatter unitFormatter = new UnitsFormatter(getContext());
            // Both speeds are divided by 3.6 before formatting, the same conversion
            // updateStatsTexts uses.
            speedText.setText(unitFormatter.formatSpeedFromMS(speedKmH / 3.6f));
            avgSpeedText.setText(unitFormatter.formatSpeedFromMS(avgspeedKmH / 3.6f));
        }
        if (timeText != null) {
            timeText.setText(UnitsFormatter.formatDuration(time));
        }
        if (countText != null) {
            countText.setText("" + calories);
        }

    }

    /**
     * Redraws everything unit-dependent after the units preference changes: the altitude texts and
     * dials, then the graph page, then the chart. altitudeChart is used without a null check, so
     * this must only run after the chart page has been bound.
     */
    public void refreshChartUnits() {
        updateAltitude(AltitudesManager.getInstance().getDisplayedAverageAltitude());
        if (altitudeFragment != null) {
            try {
                altitudeFragment.updateUnits();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        altitudeChart.setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0));
        // Re-scales with the chart's current top and bottom points, so its existing extent is
        // redrawn in the new unit.
        altitudeChart.updateScale(altitudeChart.getTopPoint(), altitudeChart.getBottomPoint());
    }

    /**
     * Each layout callback binds and colours the views of one page as soon as that page's layout
     * exists; the main pager callback has nothing to bind.
     */
    @Override
    public void onAnalogViewLayoutCreated() {
        bindMarkerViews();
    }

    @Override
    public void onDataViewLayoutCreated() {
        styleStatsTexts();
    }

    @Override
    public void onChartViewLayoutCreated() {
        setupTopViews();
    }

    @Override
    public void onMainViewsPagerLayoutCreated() {

    }

    @Override
    public void onCheckpointsLayoutCreated() {
        setupCheckpointList();
    }

    /**
     * Drops every ", null" part of the address before passing it to the graph page, for example
     * "Vienna, null" becomes "Vienna". A null argument throws before the try block is reached.
     */
    public void updateLocationText(String locationText) {
        if (locationText.contains(", null")) {
            locationText = locationText.replace(", null", "");
        }
        try {
            if (altitudeFragment != null) {
                altitudeFragment.updateAddress(locationText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the lower pager with animation, 0 for the graph page and 1 for the checkpoints
     * page; it does nothing before onCreateView has bound the pager.
     */
    public void setCurrentPage(int currentItem) {
        if (fragmentPager != null) {
            fragmentPager.setCurrentItem(currentItem, true);
        }
    }

    /**
     * Repeats the onActivityCreated setup for an attached fragment that has a view, for example
     * after the screen preferences change; calls made while detached are dropped.
     */
    public void reloadScreens() {
        if (isAdded() && getView() != null) {
            initScreens(getView());
            refreshDisplay();
            applyTheme();
        }
    }

    /**
     * Re-reads the screen preferences and resizes the upper pager and its dots to match. It does
     * nothing until setupScreenPager has created the adapter.
     */
    public void updateScreenVisibility() {
        if (screenAdapter != null) {
            List screens = readVisibleScreens();
            String order = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("screen_order", "0123");
            // The list test compares references, and readVisibleScreens builds a new list on every
            // call, so this branch is taken on each call even when the order is unchanged.
            if (!order.equals(screenOrder) || screens != visibleScreens) {
                // The adapter count is changed on the pager's next layout pass, and the listener
                // removes itself so the change is applied once.
                screenPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (screenPager != null) {
                            screenPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        if (screenAdapter != null) {
                            screenAdapter.setCount(screens.size());
                            screenAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // The new order and list are stored before the dots are updated, whether or not the
            // branch above ran.
            screenOrder = order;
            visibleScreens = screens;
            // Dots follow the same rule as in setupScreenPager, here without the premium check.
            switch (visibleScreens.size()) {
                case 0:
                    pageDots[0].setVisibility(View.GONE);
                    pageDots[1].setVisibility(View.GONE);
                    pageDots[2].setVisibility(View.GONE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 1:
                    pageDots[0].setVisibility(View.GONE);
                    pageDots[1].setVisibility(View.GONE);
                    pageDots[2].setVisibility(View.GONE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 2:
                    pageDots[0].setVisibility(View.VISIBLE);
                    pageDots[1].setVisibility(View.VISIBLE);
                    pageDots[2].setVisibility(View.GONE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 3:
                    pageDots[0].setVisibility(View.VISIBLE);
                    pageDots[1].setVisibility(View.VISIBLE);
                    pageDots[2].setVisibility(View.VISIBLE);
                    pageDots[3].setVisibility(View.GONE);
                    break;
                case 4:
                    pageDots[0].setVisibility(View.VISIBLE);
                    pageDots[1].setVisibility(View.VISIBLE);
                    pageDots[2].setVisibility(View.VISIBLE);
                    pageDots[3].setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Re-reads show_camera on every resume, so a settings change applies on return. A hidden
     * overlay loses its click listener, and a visible one gets a new listener and a camera image
     * that matches the theme.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_camera", true)) {
            rootView.findViewById(R.id.camera_overlay).setVisibility(View.GONE);
            rootView.findViewById(R.id.open_camera).setOnClickListener(null);
        } else {
            rootView.findViewById(R.id.camera_overlay).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof BaseAltimeterActivity) {
                        ((BaseAltimeterActivity) getActivity()).takePhoto();
                    }
                }
            });
            if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK) {
                ImageView camera = (ImageView) rootView.findViewById(R.id.camera_overlay);
                camera.setBackground(getContext().getResources().getDrawable(R.drawable.ic_camera_black));
            } else {
                ImageView camera = (ImageView) rootView.findViewById(R.id.camera_overlay);
                camera.setBackground(getContext().getResources().getDrawable(R.drawable.ic_camera));
            }
        }
    }

    /**
     * Public entry for a new altitude. Unlike updateAltitudeDisplay it sends -9997 straight to
     * displayAltitude, which stops the spinners and shows "-". Any exception is swallowed.
     */
    public void updateAltitude(float altitude) {
        try {
            displayAltitude(altitude);
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the chart series and divider positions and redraws; calls made while the chart page
     * is unbound are dropped.
     */
    public void setChartData(LinkedList chartData, ArrayList dividerPositions) {
        if (altitudeChart != null) {
            altitudeChart.setAltitudeValues(chartData);
            altitudeChart.setDividerPositions(dividerPositions);
            altitudeChart.invalidate();
        }
    }

    /**
     * Refills the adapter from the tracking service's checkpoint list. It only ever hides the
     * empty text, never shows it, and with no service the adapter gets a null list. Failures,
     * including a host that is not a TabsActivity, are printed.
     */
    public void updateCheckpoints() {
        try {
            if (checkpointAdapter != null) {
                if (((TabsActivity) getActivity()).getTrackingService() != null) {
                    checkpointAdapter.setSessions(((TabsActivity) getActivity()).getTrackingService().getCheckpointsHelper().getCheckpointModels());
                    if (((TabsActivity) getActivity()).getTrackingService().getCheckpointsHelper().getCheckpointModels().size() > 0) {
                        emptyCheckpointsText.setVisibility(View.GONE);
                    }
                } else {
                    checkpointAdapter.setSessions(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks from the settings button; without the premium version it hands the click
     * to the TabsActivity host.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_button) {
            if (!AppPreferences.hasPremiumVersion(getContext())) {
                ((TabsActivity) getActivity()).onSettingsButtonClick();
            }
        }
    }

    /**
     * Pager adapter for the lower pages. It reports a count of 2. getItem builds a new AltimeterGraphFragment
     * for position 0, a DashboardFragment for position 1, and returns null for any other position.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each creation replaces the stored reference, so dashboard updates always
                    // reach the newest AltimeterGraphFragment. The fragment gets this dashboard back as
                    // its owner.
                    altitudeFragment = new AltimeterGraphFragment();
                    altitudeFragment.setMainAltimeterFragment(DashboardFragment2.this);
                    return altitudeFragment;
                case 1:
                    checkpointsFragment = new DashboardFragment();
                    checkpointsFragment.setListener(DashboardFragment2.this);
                    return checkpointsFragment;
            }
            return null;
        }

        /**
         * A page that the fragment manager restored with the screen skips getItem: it is handed
         * this dashboard here as getItem hands a new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (page instanceof AltimeterGraphFragment) {
                altitudeFragment = (AltimeterGraphFragment) page;
                altitudeFragment.setMainAltimeterFragment(DashboardFragment2.this);
            } else if (page instanceof DashboardFragment) {
                checkpointsFragment = (DashboardFragment) page;
                checkpointsFragment.setListener(DashboardFragment2.this);
            }
            return page;
        }
    }

    /**
     * May be null before the lower pager has built or restored page 0.
     */
    public AltimeterGraphFragment getAltitudeFragment() {
        return altitudeFragment;
    }

    /**
     * The top (highest) and bottom (lowest) values are labelled with unit_m, or unit_feet when
     * the settings choose imperial units.
     */
    private String altitudeUnit() {
        // Any units value other than 0, for example 1, picks unit_feet.
        return getString(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0 ? R.string.unit_m : R.string.unit_feet);
    }

    /**
     * bottomValueText is not checked here; if it is not yet bound, the exception is swallowed and
     * nothing changes.
     */
    public void updateBottomValue(float altitude) {
        try {
            UnitsFormatter unitFormatter = new UnitsFormatter(getContext());
            bottomValueText.setText(unitFormatter.formatWithUnit(altitude, altitudeUnit()));
        } catch (Exception e) {

        }
    }

    /**
     * Same formatting as updateBottomValue, but the text is checked for null before use.
     */
    public void updateTopValue(float altitude) {
        try {
            if (topValueText != null) {
                UnitsFormatter unitFormatter = new UnitsFormatter(getContext());
                topValueText.setText(unitFormatter.formatWithUnit(altitude, altitudeUnit()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turns the rotation into a bearing, updates the direction text only when it changes, and
     * always rotates the compass image. Any exception is swallowed.
     */
    public void updateCompass(float compassRotation) {
        try {
            if (compassImage != null && compassText != null) {
                // The bearing is 360 minus the rotation: a rotation of 90 gives 270, and a
                // rotation of 0 gives 360.
                String newCompassDirection = UnitsFormatter.getFormattedBearing(360 - compassRotation);
                // The text is rewritten only when the direction string changes, ignoring case, so
                // small turns within the same direction leave compassText untouched.
                if (!newCompassDirection.equalsIgnoreCase(lastCompassText)) {
                    if (!newCompassDirection.equals(compassText.getText().toString())) {
                        compassText.setText(newCompassDirection);
                    }
                    int compassValue = (int) (360 - compassRotation);

                    SpannableString spannableString = new SpannableString(compassValue + "°\n ");
                    spannableString.setSpan(new RelativeSizeSpan(0.25f), (compassValue + "°").length(), (compassValue + "°\n ").length(), 0); // set size
                    lastCompassText = newCompassDirection;
                }
                this.compassRotation = compassRotation;
                // The image turns by the raw rotation on every call, even when the direction text
                // stays the same.
                compassImage.setRotation(compassRotation);
            }
            lastCompassRotation = compassRotation;
        } catch (Exception e) {

        }
    }

    /**
     * Passes the coordinates to the graph page, then reads the current address from AltimeterData
     * and runs it through updateLocationText. Any exception, such as one from a null address, is
     * swallowed.
     */
    public void updateLocation(double latitude, double longitude) {
        try {
            if (altitudeFragment != null) {
                altitudeFragment.updateCoordinates(latitude, longitude);
            }
            String locationName = AltimeterData.getInstance().getDisplayedAddress();
            updateLocationText(locationName);
        } catch (Exception e) {

        }
    }


    /**
     * With a barometer the value goes to updateSensorValue; otherwise it goes to
     * updateGpsAltitudeValue with 0 as the second argument. Nothing happens before the graph page
     * exists.
     */
    public void updateAltitudeFragment(float altitude, boolean supportsBarometer) {
        try {
            if (altitudeFragment != null) {
                if (supportsBarometer) {
                    altitudeFragment.updateSensorValue(altitude);
                } else {
                    altitudeFragment.updateGpsAltitudeValue(altitude, 0);
                }
            }
        } catch (Exception e) {


        }
    }

    /**
     * The value is forwarded only when both isNetworkInternetEnabled and isNetworkEnabled return
     * true and the graph page exists; any exception is swallowed.
     */
    public void syncAltitude(float altitude) {
        try {
            if (AppPreferences.isNetworkInternetEnabled(getContext())) {
                boolean networkEnabled = AppPreferences.isNetworkEnabled(getContext());
                if (networkEnabled) {
                    if (altitudeFragment != null) {
                        altitudeFragment.updateLocationBasedValue(altitude);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the chart drawing; a failure inside clear is printed and does not propagate.
     */
    public void clearChart() {
        if (altitudeChart != null) {
            try {
                altitudeChart.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the list returned by the adapter's getSessions and redraws; the empty-checkpoints
     * text keeps whatever visibility it had.
     */
    public void clearCheckpoints() {
        if (checkpointAdapter != null) {
            checkpointAdapter.getSessions().clear();
            checkpointAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts "-" in each bound stat text, the same display updateStatsTexts uses outside a measured
     * activity.
     */
    public void resetStatsTexts() {
        if (speedText != null) {
            speedText.setText("-");
        }
        if (avgSpeedText != null) {
            avgSpeedText.setText("-");
        }
        if (timeText != null) {
            timeText.setText("-");
        }
        if (countText != null) {
            countText.setText("-");
        }
    }

    /**
     * Reloads the checkpoint list after a checkpoint is reached and sets the empty text to match
     * the adapter count. Nothing happens until setupCheckpointList has created the adapter, and
     * failures are logged.
     */
    public void onCheckpointReached() {
        try {
            if (checkpointAdapter != null) {
                if (((TabsActivity) getActivity()).getTrackingService() != null) {
                    checkpointAdapter.setSessions(((TabsActivity) getActivity()).getTrackingService().getCheckpointsHelper().getCheckpointModels());
                    if (checkpointAdapter.getItemCount() == 0) {
                        emptyCheckpointsText.setVisibility(View.VISIBLE);
                    } else {
                        emptyCheckpointsText.setVisibility(View.GONE);
                        // Checks again after the current message on this thread's looper and shows
                        // the empty text if the adapter has emptied by then.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (checkpointAdapter.getItemCount() == 0) {
                                        emptyCheckpointsText.setVisibility(View.VISIBLE);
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
     * Applies the same chart_scale times 60 rule as configureChart, for example 2 gives 120, but
     * leaves the unit and theme unchanged.
     */
    public void updateChartScale() {
        if (altitudeChart != null) {
            altitudeChart.setNumberOfFragments(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
            altitudeChart.setRange(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_scale", 1) * 60);
            altitudeChart.invalidate();
        }
    }

    /**
     * Repaints every bound view for the current theme and forwards the theme to both lower pages
     * and the chart. Only a null context returns early; getView() is dereferenced afterwards, so a
     * view must exist.
     */
    public void applyTheme() {
        if (getContext() == null) {
            return;
        }
        // The child pages and the chart receive the raw theme value before the local views are
        // coloured.
        if (altitudeFragment != null) {
            altitudeFragment.switchTheme(AppPreferences.getTheme(getContext()));
        }
        if (checkpointsFragment != null) {
            checkpointsFragment.applyTheme(AppPreferences.getTheme(getContext()));
        }
        if (altitudeChart != null) {
            altitudeChart.setTheme(AppPreferences.getTheme(getContext()));
        }
        // Three cases follow: BLACK, then BLACK_OLD or AMOLED, then every other theme as light.
        if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK) {
            Log.d("AltimeterHistory", "SHOULD SET REGULAR BLACK THEME COLORS");
            if (columnLabel4 != null) {
                columnLabel1.setTextColor(Color.WHITE);
                columnLabel2.setTextColor(Color.WHITE);
                columnLabel3.setTextColor(Color.WHITE);
                columnLabel4.setTextColor(Color.WHITE);
            }
            if (emptyCheckpointsText != null) {
                emptyCheckpointsText.setTextColor(Color.WHITE);
            }
            if (checkpointAdapter != null) {
                checkpointAdapter.setTheme(AppPreferences.ThemeMode.BLACK);
            }
            if (themeContainer != null) {
                themeContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme));
            }
            View revealLayout = getView().findViewById(R.id.reveal_items);
            if (revealLayout != null) {
                revealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme));
            }
            if (altitudeSpinner != null) {
                altitudeSpinner.setBackgroundResource(R.drawable.altitude_spinner_inverted);

                if (altitudeText != null && altitudeText.getText().toString().equalsIgnoreCase("-")) {
                    altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
                    altitudeSpinnerAnimation.start();
                }
            }
            if (altitudeText != null) {
                altitudeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (compassText != null) {
                compassText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (getView().findViewById(R.id.location_text_top) != null) {
                ((TextView) getView().findViewById(R.id.location_text_top)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (topValueText != null) {
                topValueText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));

            }
            if (bottomValueText != null) {
                bottomValueText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (settingsButton != null) {
                settingsButton.setBackgroundResource(R.drawable.button_background_dark);
            }
            if (compassImage != null) {
                compassImage.setBackgroundResource(R.drawable.transparent_ic_compass_dark);
            }
            // Marker and stats colours change only with the premium version; without it they keep
            // the colours from bindMarkerViews and styleStatsTexts.
            if (AppPreferences.hasPremiumVersion(getContext())) {
                if (markerImage != null) {
                    markerImage.setImageResource(R.drawable.pupil_black);
                    fineDial.setImageResource(R.drawable.line_even_black);
                    coarseDial.setImageResource(R.drawable.line_odd_black);
                    markerText.setTextColor(getResources().getColor(R.color.dashboard_marker_text));
                }
                if (pressureText != null) {
                    pressureText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (speedText != null && getView().findViewById(R.id.current_speed_label) != null) {
                    ((TextView) getView().findViewById(R.id.current_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    speedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (avgSpeedText != null && getView().findViewById(R.id.average_speed_label) != null) {
                    ((TextView) getView().findViewById(R.id.average_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    avgSpeedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (timeText != null && getView().findViewById(R.id.stopwatch_label) != null) {
                    ((TextView) getView().findViewById(R.id.stopwatch_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    timeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (countText != null && getView().findViewById(R.id.checkpoints_count_label) != null) {
                    ((TextView) getView().findViewById(R.id.checkpoints_count_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    countText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
            }
        } else if (AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.BLACK_OLD || AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.AMOLED) {
            // BLACK_OLD and AMOLED share the older dark background, and the adapter gets the theme
            // as it is rather than BLACK.
            Log.d("AltimeterHistory", "SHOULD SET OLD BLACK THEME COLORS");
            if (columnLabel4 != null) {
                columnLabel1.setTextColor(Color.WHITE);
                columnLabel2.setTextColor(Color.WHITE);
                columnLabel3.setTextColor(Color.WHITE);
                columnLabel4.setTextColor(Color.WHITE);
            }
            if (emptyCheckpointsText != null) {
                emptyCheckpointsText.setTextColor(Color.WHITE);
            }
            if (checkpointAdapter != null) {
                checkpointAdapter.setTheme(AppPreferences.getTheme(getContext()));
            }
            if (themeContainer != null) {
                themeContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_old));
            }
            View revealLayout = getView().findViewById(R.id.reveal_items);
            if (revealLayout != null) {
                Log.d("AltimeterHistory", "SHOULD SET REVEAL LAYOUT COLORS");
                revealLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_old));
            }
            if (altitudeSpinner != null) {
                altitudeSpinner.setBackgroundResource(R.drawable.altitude_spinner_inverted);
                if (altitudeText != null && altitudeText.getText().toString().equalsIgnoreCase("-")) {
                    altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
                    altitudeSpinnerAnimation.start();
                }
            }
            if (altitudeText != null) {
                altitudeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (compassText != null) {
                compassText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (getView().findViewById(R.id.location_text_top) != null) {
                ((TextView) getView().findViewById(R.id.location_text_top)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (topValueText != null) {
                topValueText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));

            }
            if (bottomValueText != null) {
                bottomValueText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
            }
            if (settingsButton != null) {
                settingsButton.setBackgroundResource(R.drawable.button_background_dark);
            }
            if (compassImage != null) {
                compassImage.setBackgroundResource(R.drawable.transparent_ic_compass_dark);
            }
            if (AppPreferences.hasPremiumVersion(getContext())) {
                if (markerImage != null) {
                    markerImage.setImageResource(R.drawable.pupil_black);
                    fineDial.setImageResource(R.drawable.line_even_black);
                    coarseDial.setImageResource(R.drawable.line_odd_black);
                    markerText.setTextColor(getResources().getColor(R.color.dashboard_marker_text));
                }
                if (pressureText != null) {
                    pressureText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (speedText != null && getView().findViewById(R.id.current_speed_label) != null) {
                    ((TextView) getView().findViewById(R.id.current_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    speedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (avgSpeedText != null && getView().findViewById(R.id.average_speed_label) != null) {
                    ((TextView) getView().findViewById(R.id.average_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    avgSpeedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (timeText != null && getView().findViewById(R.id.stopwatch_label) != null) {
                    ((TextView) getView().findViewById(R.id.stopwatch_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    timeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
                if (countText != null && getView().findViewById(R.id.checkpoints_count_label) != null) {
                    ((TextView) getView().findViewById(R.id.checkpoints_count_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                    countText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_white));
                }
            }
        } else {
            Log.d("AltimeterHistory", "SHOULD SET LIGHT THEME COLORS");

            // In the light case reveal_items and altitudeText are used without null checks, so
            // both must be present.
            int lightTheme = getResources().getColor(R.color.light_theme);
            if (columnLabel4 != null) {
                columnLabel1.setTextColor(Color.BLACK);
                columnLabel2.setTextColor(Color.BLACK);
                columnLabel3.setTextColor(Color.BLACK);
                columnLabel4.setTextColor(Color.BLACK);
            }
            if (emptyCheckpointsText != null) {
                emptyCheckpointsText.setTextColor(Color.BLACK);
            }
            if (checkpointAdapter != null) {
                checkpointAdapter.setTheme(AppPreferences.ThemeMode.LIGHT);
            }
            if (themeContainer != null) {
                themeContainer.setBackgroundColor(lightTheme);
            }

            View revealLayout = getView().findViewById(R.id.reveal_items);
            revealLayout.setBackgroundColor(lightTheme);
            if (altitudeSpinner != null) {
                altitudeSpinner.setBackgroundResource(R.drawable.altitude_spinner);
                if (altitudeText.getText().toString().equalsIgnoreCase("-")) {
                    altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
                    altitudeSpinnerAnimation.start();
                }
            }
            if (altitudeText != null) {
                altitudeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (compassText != null) {
                compassText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (getView().findViewById(R.id.location_text_top) != null) {
                ((TextView) getView().findViewById(R.id.location_text_top)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (topValueText != null) {
                topValueText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));

            }
            if (bottomValueText != null) {
                bottomValueText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
            }
            if (settingsButton != null) {
                settingsButton.setBackgroundResource(R.drawable.button_background_light);
            }
            if (compassImage != null) {
                compassImage.setBackgroundResource(R.drawable.transparent_ic_compass_light);
            }
            if (AppPreferences.hasPremiumVersion(getContext())) {
                if (markerText != null) {
                    markerImage.setImageResource(R.drawable.pupil_black);
                    fineDial.setImageResource(R.drawable.line_even_black);
                    coarseDial.setImageResource(R.drawable.line_odd_black);
                    markerText.setTextColor(getResources().getColor(R.color.dashboard_marker_text));
                }
                if (pressureText != null) {
                    pressureText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (speedText != null && getView().findViewById(R.id.current_speed_label) != null) {
                    ((TextView) getView().findViewById(R.id.current_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                    speedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (avgSpeedText != null && getView().findViewById(R.id.average_speed_label) != null) {
                    ((TextView) getView().findViewById(R.id.average_speed_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                    avgSpeedText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (timeText != null && getView().findViewById(R.id.stopwatch_label) != null) {
                    ((TextView) getView().findViewById(R.id.stopwatch_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                    timeText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
                if (countText != null && getView().findViewById(R.id.checkpoints_count_label) != null) {
                    ((TextView) getView().findViewById(R.id.checkpoints_count_label)).setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                    countText.setTextColor(getResources().getColor(R.color.dashboard_text_secondary_dark));
                }
            }
        }
    }

    /**
     * Shows "-" in the digital texts and the marker and hides both spinners; the dial angles keep
     * their last values.
     */
    public void resetValues() {
        if (altitudeText != null) {
            altitudeText.setText("-");
            altitudeSpinner.clearAnimation();
            altitudeSpinner.setVisibility(View.GONE);
            altitudeText.setVisibility(View.VISIBLE);
        }
        if (pressureText != null) {
            pressureText.setText("-");
            pressureSpinner.clearAnimation();
            pressureSpinner.setVisibility(View.GONE);
            pressureText.setVisibility(View.VISIBLE);
        }
        if (markerText != null) {
            markerText.setText("-");
        }
    }

    /**
     * Unlike startLoadingAnimations, this restarts both spinners even if they are already running.
     */
    public void startSpinners() {
        if (altitudeText != null) {
            altitudeText.setVisibility(View.INVISIBLE);
            altitudeSpinner.setVisibility(View.VISIBLE);

            altitudeSpinnerAnimation = (AnimationDrawable) altitudeSpinner.getBackground();
            altitudeSpinnerAnimation.start();
        }
        if (pressureText != null) {
            pressureText.setVisibility(View.INVISIBLE);
            pressureSpinner.setVisibility(View.VISIBLE);

            secondSpinnerAnimation = (AnimationDrawable) pressureSpinner.getBackground();
            secondSpinnerAnimation.start();
        }
    }

    /**
     * Hands the request to the TabsActivity host; any failure, including a host of another type,
     * is printed.
     */
    public void restartTracking() {
        try {
            ((TabsActivity) getActivity()).restartTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
