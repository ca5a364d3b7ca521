/*
 * Builds a dialog holding a three-page pager for hiking, running and cycling, whose pages are icon
 * layouts inflated here and handed to ActivityPagerAdapter. While the user drags, the scroll
 * callback rescales every page's icon and label so the incoming page grows and the others shrink.
 * When a page settles, the selection callback recolors icons and labels, stores the type in the
 * AltimeterData singleton, notifies the listener and sets the activity kind on a CalorieTracker
 * built from the saved body weight. On creation the pager moves to the page for the stored type,
 * which runs the same selection path, and any way of closing the dialog reports the dismissal to
 * the listener.
 */
package dialogs;

import com.rennenia.altimeter.utils.AltimeterData;
import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;
import app.ui.adapter.ActivityPagerAdapter;
import com.rennenia.altimeter.interfaces.ActivityTypeDialogCallbacks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.views.PagerContainer;

import java.util.ArrayList;
import java.util.List;

import calories.CalorieTracker;

/**
 * Lets the user swipe between hiking, running and cycling. The chosen type is written to
 * AltimeterData and reported to the listener.
 */
public class ActivityPagerDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Must be set before the dialog is created, because the first page selection happens inside
     * onCreateDialog and calls onActivityTypeChanged on this field directly.
     */
    private ActivityTypeDialogCallbacks listener;
    private PagerContainer pagerContainer;
    /**
     * Kept as a field so the page-change callbacks can reach icon and label views by page index,
     * with 0 hiking, 1 running and 2 cycling, as in the list built below.
     */
    private ActivityPagerAdapter pagerAdapter;

    public void setListener(ActivityTypeDialogCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.activity_pager_title));
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View converview = inflater.inflate(R.layout.dialog_activity_view, null);
        pagerContainer = converview.findViewById(R.id.pager_container);

        ViewPager viewPager = pagerContainer.getViewPager();

        // The order of this list fixes the page indices that every switch below relies on: 0 is
        // hiking, 1 running, 2 cycling.
        List<AppPreferences.ActivityType> activities = new ArrayList<>();
        activities.add(AppPreferences.ActivityType.HIKING);
        activities.add(AppPreferences.ActivityType.RUNNING);
        activities.add(AppPreferences.ActivityType.CYCLING);

        List<LinearLayout> layouts = new ArrayList<>();

        // Inflates a separate icon layout for each activity, so each page gets its own view
        // instance; the type itself is not read inside the loop.
        for (AppPreferences.ActivityType type: activities) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pager_item_icon, null);
            layouts.add(layout);
        }

        pagerAdapter = new ActivityPagerAdapter(getContext(), activities, viewPager, layouts);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps all three pages instantiated, so none
        // is torn down while the scroll callback rescales the views of every page.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setPageMargin(15);
        // Lets neighbouring pages draw outside the pager's bounds, so the side pages, spaced 15 px
        // apart by the margin above, stay visible beside the current one.
        viewPager.setClipChildren(false);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Grow the incoming page's icon and label while shrinking the others
                float val = (0.5f + positionOffset /2f);
                // positionOffset runs from 0 to 1 as page position+1 slides in, so val goes from
                // 0.5 to 1.0, reverseVal from 1.0 to 0.5, labelScale from 0.75 to 1.0 and 1.75 -
                // labelScale from 1.0 to 0.75; an offset of 0.4 gives val 0.7, reverseVal 0.8,
                // labelScale 0.85 and 0.9 for the shrinking labels.
                float labelScale = (0.75f + positionOffset * 0.25f);
                float reverseVal = 1.5f - val;

                Log.d("Altimeter4", "Page scrolled: " + position + ", val: " + val + ", reversed value: " + reverseVal);

                // position is the page on the left of the swipe: 0 covers moves between hiking and
                // running, 1 covers running and cycling, and 2 is reported only while resting on
                // the last page at offset 0.
                switch (position) {
                    // Page 1 grows by val while pages 0 and 2 take reverseVal; the labels follow
                    // the same split between 0.75 and 1.0.
                    case 0:
                        pagerAdapter.getIconView(1).setScaleX(val);
                        pagerAdapter.getIconView(1).setScaleY(val);
                        pagerAdapter.getIconView(2).setScaleX(reverseVal);
                        pagerAdapter.getIconView(2).setScaleY(reverseVal);
                        pagerAdapter.getIconView(0).setScaleX(reverseVal);
                        pagerAdapter.getIconView(0).setScaleY(reverseVal);
                        pagerAdapter.getLabelView(1).setScaleX(labelScale);
                        pagerAdapter.getLabelView(1).setScaleY(labelScale);
                        pagerAdapter.getLabelView(2).setScaleX(1.75f - labelScale);
                        pagerAdapter.getLabelView(2).setScaleY(1.75f - labelScale);
                        pagerAdapter.getLabelView(0).setScaleX(1.75f - labelScale);
                        pagerAdapter.getLabelView(0).setScaleY(1.75f - labelScale);
                        break;
                    case 1:
                        // Page 0 stays at the smallest scale while page 1 gives way to page 2.
                        pagerAdapter.getIconView(0).setScaleX(0.5f);
                        pagerAdapter.getIconView(0).setScaleY(0.5f);
                        pagerAdapter.getIconView(2).setScaleX(val);
                        pagerAdapter.getIconView(2).setScaleY(val);
                        pagerAdapter.getIconView(1).setScaleX(reverseVal);
                        pagerAdapter.getIconView(1).setScaleY(reverseVal);
                        pagerAdapter.getLabelView(0).setScaleX(0.75f);
                        pagerAdapter.getLabelView(0).setScaleY(0.75f);
                        pagerAdapter.getLabelView(2).setScaleX(labelScale);
                        pagerAdapter.getLabelView(2).setScaleY(labelScale);
                        pagerAdapter.getLabelView(1).setScaleX(1.75f - labelScale);
                        pagerAdapter.getLabelView(1).setScaleY(1.75f - labelScale);
                        break;
                    // At rest on the last page the offset is 0, so pages 0 and 1 sit at val 0.5
                    // with labels at 0.75, while page 2 is at full size 1.0.
                    case 2:
                        pagerAdapter.getIconView(0).setScaleX(val);
                        pagerAdapter.getIconView(0).setScaleY(val);
                        pagerAdapter.getIconView(1).setScaleX(val);
                        pagerAdapter.getIconView(1).setScaleY(val);
                        pagerAdapter.getIconView(2).setScaleX(reverseVal);
                        pagerAdapter.getIconView(2).setScaleY(reverseVal);
                        pagerAdapter.getLabelView(0).setScaleX(labelScale);
                        pagerAdapter.getLabelView(0).setScaleY(labelScale);
                        pagerAdapter.getLabelView(1).setScaleX(labelScale);
                        pagerAdapter.getLabelView(1).setScaleY(labelScale);
                        pagerAdapter.getLabelView(2).setScaleX(1.75f - labelScale);
                        pagerAdapter.getLabelView(2).setScaleY(1.75f - labelScale);
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("AltimeterSwipe", "Page selected");

                float weight;

                // Weight is stored as a string. A missing key yields "70", and a value that fails
                // to parse, such as empty or non-numeric text, or one stored with another type,
                // lands in the catch and also falls back to 70.
                try {
                    weight = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                    weight = 70;
                }

                // A new tracker is built on every page selection, using the weight read just
                // above.
                CalorieTracker calorieTracker = CalorieTracker.forWeight(weight);

                // Each case shows the white icon and blue label for the selected page and the
                // yellow icons and unselected label color for the other two, then stores the type
                // before notifying, so AltimeterData already holds the new type when
                // onActivityTypeChanged runs.
                switch (position) {
                    case 0:
                        pagerAdapter.getIconView(position).setImageResource(R.drawable.j_white);
                        pagerAdapter.getIconView(1).setImageResource(R.drawable.run_yellow);
                        pagerAdapter.getIconView(2).setImageResource(R.drawable.rower_yellow);
                        pagerAdapter.getLabelView(position).setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        pagerAdapter.getLabelView(1).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
                        pagerAdapter.getLabelView(2).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
                        AltimeterData.getInstance().setActivityType(AppPreferences.ActivityType.HIKING);
                        listener.onActivityTypeChanged();

                        // Maps the type just stored in AltimeterData to the tracker's own
                        // ActivityKind.
                        if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.HIKING);
                        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.RUNNING);
                        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.CYCLING);
                        }

                        break;
                    case 1:
                        pagerAdapter.getIconView(position).setImageResource(R.drawable.run_white);
                        pagerAdapter.getIconView(0).setImageResource(R.drawable.j_yellow);
                        pagerAdapter.getIconView(2).setImageResource(R.drawable.rower_yellow);
                        pagerAdapter.getLabelView(position).setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        pagerAdapter.getLabelView(0).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
                        pagerAdapter.getLabelView(2).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
                        AltimeterData.getInstance().setActivityType(AppPreferences.ActivityType.RUNNING);
                        listener.onActivityTypeChanged();

                        if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.HIKING);
                        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.RUNNING);
                        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.CYCLING);
                        }
                        break;
                    case 2:
                        pagerAdapter.getIconView(position).setImageResource(R.drawable.rower_white);
                        pagerAdapter.getIconView(0).setImageResource(R.drawable.j_yellow);
                        pagerAdapter.getIconView(1).setImageResource(R.drawable.run_yellow);
                        pagerAdapter.getLabelView(position).setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        pagerAdapter.getLabelView(0).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
                        pagerAdapter.getLabelView(1).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
                        AltimeterData.getInstance().setActivityType(AppPreferences.ActivityType.CYCLING);
                        listener.onActivityTypeChanged();

                        if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.HIKING);
                        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.RUNNING);
                        } else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING) {
                            calorieTracker.setActivityKind(CalorieTracker.ActivityKind.CYCLING);
                        }
                        break;
                }
            }
        });

        // The pager starts on page 0, and setting the item already shown does not fire
        // onPageSelected. Running and cycling therefore reach their page directly, hiking needs
        // the detour below, and any other type stays on page 0 without a selection callback.
        switch (AltimeterData.getInstance().getActivityType()) {
            case HIKING:
                // Move off the first page so that selecting it fires the page listener
                viewPager.setCurrentItem(1, false);
                viewPager.setCurrentItem(0, true);
                break;
            case RUNNING:
                viewPager.setCurrentItem(1, true);
                break;
            case CYCLING:
                viewPager.setCurrentItem(2, true);
                break;
            default:
                break;
        }


        // OK only closes the dialog; the type was already stored when its page was selected.
        builder.setView(converview).setPositiveButton(R.string.ok,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ActivityPagerDialog.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


        // Create the AlertDialog object and return it

        final AlertDialog dialog = builder.create();

        // Runs however the dialog closes, the OK button included, so the listener gets one
        // dismissal signal; here the listener is checked for null first.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onActivityTypeDialogDismissed();
                }
            }
        });

        return dialog;
    }
}
