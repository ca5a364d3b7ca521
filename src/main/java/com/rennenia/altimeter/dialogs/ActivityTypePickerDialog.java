/*
 * Shows a dialog with a swipeable pager of three activity types and treats whichever page gets
 * selected as the chosen type. During a swipe, the page listener rescales each page's image and
 * label so the incoming page grows and the others shrink. When a page is selected, the listener
 * swaps icons and label colours, stores the type in AltimeterData, notifies the callbacks and
 * copies the type into a TrackerDataManager obtained with the user's weight. setCallbacks must run
 * before the dialog is created: onPageSelected uses callbacks without a null check, and the
 * setCurrentItem calls at the end of onCreateDialog can trigger it.
 */
package com.rennenia.altimeter.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.adapters.ActivityPickerPagerAdapter;
import com.rennenia.altimeter.interfaces.ActivityTypeDialogCallbacks;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.Settings;
import com.rennenia.altimeter.views.PagerContainer;
import com.dranotia.exalocation.managers.TrackerDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager adapter and the callbacks are kept in fields because the anonymous listeners created
 * in onCreateDialog still read them after that method has returned.
 */
public class ActivityTypePickerDialog extends DialogFragment {

    /**
     * Wraps the ViewPager; the pager is taken from this container rather than looked up by its own
     * id.
     */
    private PagerContainer pagerContainer;
    /**
     * Shared by both page listeners, which reach every page's image and label through it by
     * hard-coded positions 0, 1 and 2.
     */
    private ActivityPickerPagerAdapter activityPickerPagerAdapter;

    /**
     * Receives change and dismiss notifications; it stays null until setCallbacks is called.
     */
    private ActivityTypeDialogCallbacks callbacks;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ActivityPickMaterialDialogStyle);

        builder.setTitle(getString(R.string.activity_type));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.dialog_activity_picker, null);

        pagerContainer = (PagerContainer) view.findViewById(R.id.activity_picker_pager_container);

        ViewPager viewPager = pagerContainer.getViewPager();

        // This order fixes the page positions (0 hiking, 1 running, 2 cycling), and every
        // hard-coded position in both listeners and in the initial switch depends on it.
        List<Settings.ActivityType> activityTypeList = new ArrayList<>();
        activityTypeList.add(Settings.ActivityType.HIKING);
        activityTypeList.add(Settings.ActivityType.RUNNING);
        activityTypeList.add(Settings.ActivityType.CYCLING);

        List<LinearLayout> viewsList = new ArrayList<>();
        LinearLayout activityTypeImgView;
        // Inflates one row view per type, so viewsList matches activityTypeList in size and order.
        for(Settings.ActivityType atType : activityTypeList) {
            activityTypeImgView = (LinearLayout) inflater.inflate(R.layout.list_row_activity_type, null);
            viewsList.add(activityTypeImgView);
        }

        activityPickerPagerAdapter = new ActivityPickerPagerAdapter(getContext(), activityTypeList, viewPager, viewsList);
        viewPager.setAdapter(activityPickerPagerAdapter);
        // With the limit equal to the page count (3 here), the pager never destroys a page, so the
        // views that the listeners rescale by position stay attached and keep their scale.
        viewPager.setOffscreenPageLimit(activityPickerPagerAdapter.getCount());
        // The margin is in pixels; 15 px separates neighbouring pages.
        viewPager.setPageMargin(15);
        // Lets the scaled neighbouring pages draw outside the pager's own bounds instead of being
        // clipped.
        viewPager.setClipChildren(false);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Images scale between 0.5 and 1.0 and labels between 0.75 and 1.0; the values
                // named alpha are applied as label scale, not as transparency.
                float minScale = 0.5f;
                float maxScale = 1.0f;

                float alphaMinScale = 0.75f;
                float alphaMaxScale = 1.0f;

                // positionOffset runs from 0 to 1 as the page at position slides out. For example,
                // offset 0.4 gives val 0.7 and the mirrored image scale 0.5 + (1 - 0.7) = 0.8,
                // while alphaVal is 0.85 and its mirror is 0.75 + 0.15 = 0.9.
                float val = minScale + (maxScale - minScale) * positionOffset;
                float alphaVal = alphaMinScale + (alphaMaxScale - alphaMinScale) * positionOffset;
                Log.d("Altimeter4", "Page scrolled: " + position + ", val: " + val + ", reversed value: " + (minScale + (1.0f - val)));
                // position is the page on the left of the current swipe, so each case sets the
                // scale of all three pages, not only the two in motion.
                switch(position) {
                    // Between pages 0 and 1, page 1 grows from 0.5 to 1.0 with val, while pages 0
                    // and 2 both take the mirrored value, which falls from 1.0 to 0.5.
                    case 0:
                        activityPickerPagerAdapter.getImageFromPosition(1).setScaleX(val);
                        activityPickerPagerAdapter.getImageFromPosition(1).setScaleY(val);

                        activityPickerPagerAdapter.getImageFromPosition(2).setScaleX((minScale + (1.0f - val)));
                        activityPickerPagerAdapter.getImageFromPosition(2).setScaleY((minScale + (1.0f - val)));

                        activityPickerPagerAdapter.getImageFromPosition(0).setScaleX((minScale + (1.0f - val)));
                        activityPickerPagerAdapter.getImageFromPosition(0).setScaleY((minScale + (1.0f - val)));


                        activityPickerPagerAdapter.getTextViewFromPosition(1).setScaleX(alphaVal);
                        activityPickerPagerAdapter.getTextViewFromPosition(1).setScaleY(alphaVal);

                        activityPickerPagerAdapter.getTextViewFromPosition(2).setScaleX((alphaMinScale + (1.0f - alphaVal)));
                        activityPickerPagerAdapter.getTextViewFromPosition(2).setScaleY((alphaMinScale + (1.0f - alphaVal)));

                        activityPickerPagerAdapter.getTextViewFromPosition(0).setScaleX((alphaMinScale + (1.0f - alphaVal)));
                        activityPickerPagerAdapter.getTextViewFromPosition(0).setScaleY((alphaMinScale + (1.0f - alphaVal)));
                        break;
                    // Swiping from page 1 toward page 2 shrinks page 1 while page 2 grows with
                    // val and page 0 stays at minScale.
                    case 1:
                        activityPickerPagerAdapter.getImageFromPosition(0).setScaleX(minScale);
                        activityPickerPagerAdapter.getImageFromPosition(0).setScaleY(minScale);

                        activityPickerPagerAdapter.getImageFromPosition(2).setScaleX(val);
                        activityPickerPagerAdapter.getImageFromPosition(2).setScaleY(val);

                        activityPickerPagerAdapter.getImageFromPosition(1).setScaleX((minScale + (1.0f - val)));
                        activityPickerPagerAdapter.getImageFromPosition(1).setScaleY((minScale + (1.0f - val)));


                        activityPickerPagerAdapter.getTextViewFromPosition(0).setScaleX(alphaMinScale);
                        activityPickerPagerAdapter.getTextViewFromPosition(0).setScaleY(alphaMinScale);

                        activityPickerPagerAdapter.getTextViewFromPosition(2).setScaleX(alphaVal);
                        activityPickerPagerAdapter.getTextViewFromPosition(2).setScaleY(alphaVal);

                        activityPickerPagerAdapter.getTextViewFromPosition(1).setScaleX((alphaMinScale + (1.0f - alphaVal)));
                        activityPickerPagerAdapter.getTextViewFromPosition(1).setScaleY((alphaMinScale + (1.0f - alphaVal)));
                        break;
                    // Position 2 is the last page, where the offset is normally 0 and val is
                    // therefore 0.5. Pages 0 and 1 sit at half size with labels at 0.75, and page
                    // 2 gets 0.5 + (1 - 0.5) = 1.0 with a label scale of 1.0.
                    case 2:
                        activityPickerPagerAdapter.getImageFromPosition(0).setScaleX(val);
                        activityPickerPagerAdapter.getImageFromPosition(0).setScaleY(val);

                        activityPickerPagerAdapter.getImageFromPosition(1).setScaleX(val);
                        activityPickerPagerAdapter.getImageFromPosition(1).setScaleY(val);

                        activityPickerPagerAdapter.getImageFromPosition(2).setScaleX((minScale + (1.0f - val)));
                        activityPickerPagerAdapter.getImageFromPosition(2).setScaleY((minScale + (1.0f - val)));


                        activityPickerPagerAdapter.getTextViewFromPosition(0).setScaleX(alphaVal);
                        activityPickerPagerAdapter.getTextViewFromPosition(0).setScaleY(alphaVal);

                        activityPickerPagerAdapter.getTextViewFromPosition(1).setScaleX(alphaVal);
                        activityPickerPagerAdapter.getTextViewFromPosition(1).setScaleY(alphaVal);

                        activityPickerPagerAdapter.getTextViewFromPosition(2).setScaleX((alphaMinScale + (1.0f - alphaVal)));
                        activityPickerPagerAdapter.getTextViewFromPosition(2).setScaleY((alphaMinScale + (1.0f - alphaVal)));
                        break;
                }
            }

            // Fires once a page becomes current, both from a user swipe and from the
            // setCurrentItem calls below, and makes that page's type the active one.
            @Override
            public void onPageSelected(int position) {
                Log.d("AltimeterSwipe", "Page selected");

                // The weight defaults to 70. The preference is stored as a string, and any
                // exception while reading or parsing it, such as on an empty or non-numeric value,
                // is caught and leaves 70 in place.
                float mass = 70;
                try {
                    mass = Float.parseFloat(
                            PreferenceManager.getDefaultSharedPreferences(getContext()).getString("weight", "70"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tracker manager is fetched with the current weight on every selection,
                // before the switch sets its activity type.
                TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(mass);

                // Each case marks its own page with the selected icon and the accent colour and
                // the other two as unselected, then records the matching Settings type.
                switch(position) {
                    case 0:
                        activityPickerPagerAdapter.getImageFromPosition(position).setImageResource(R.drawable.ic_activity_hiking_choose_selected);
                        activityPickerPagerAdapter.getImageFromPosition(1).setImageResource(R.drawable.ic_activity_running_choose_unselected);
                        activityPickerPagerAdapter.getImageFromPosition(2).setImageResource(R.drawable.ic_activity_cycling_choose_unselected);

                        activityPickerPagerAdapter.getTextViewFromPosition(position).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorAccent));
                        activityPickerPagerAdapter.getTextViewFromPosition(1).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorActivityTypeUnselected));
                        activityPickerPagerAdapter.getTextViewFromPosition(2).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorActivityTypeUnselected));

                        // AltimeterData is updated before the callback, so the host already sees
                        // the new type inside onActivityTypeChanged, but the tracker manager only
                        // changes after the callback returns.
                        AltimeterData.getInstance().setActivityType(Settings.ActivityType.HIKING);
                        callbacks.onActivityTypeChanged();

                        // Reads the type just stored back from AltimeterData and maps it onto
                        // TrackerDataManager's own enum; a value matching none of the three leaves
                        // the tracker unchanged.
                        if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.HIKING);
                        else if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.RUNNING);
                        else if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.CYCLING);

                        break;
                    case 1:
                        activityPickerPagerAdapter.getImageFromPosition(position).setImageResource(R.drawable.ic_activity_running_choose_selected);
                        activityPickerPagerAdapter.getImageFromPosition(0).setImageResource(R.drawable.ic_activity_hiking_choose_unselected);
                        activityPickerPagerAdapter.getImageFromPosition(2).setImageResource(R.drawable.ic_activity_cycling_choose_unselected);

                        activityPickerPagerAdapter.getTextViewFromPosition(position).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorAccent));
                        activityPickerPagerAdapter.getTextViewFromPosition(0).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorActivityTypeUnselected));
                        activityPickerPagerAdapter.getTextViewFromPosition(2).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorActivityTypeUnselected));

                        AltimeterData.getInstance().setActivityType(Settings.ActivityType.RUNNING);
                        callbacks.onActivityTypeChanged();

                        if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.HIKING);
                        else if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.RUNNING);
                        else if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.CYCLING);

                        break;
                    case 2:
                        activityPickerPagerAdapter.getImageFromPosition(position).setImageResource(R.drawable.ic_activity_cycling_choose_selected);
                        activityPickerPagerAdapter.getImageFromPosition(0).setImageResource(R.drawable.ic_activity_hiking_choose_unselected);
                        activityPickerPagerAdapter.getImageFromPosition(1).setImageResource(R.drawable.ic_activity_running_choose_unselected);

                        activityPickerPagerAdapter.getTextViewFromPosition(position).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorAccent));
                        activityPickerPagerAdapter.getTextViewFromPosition(0).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorActivityTypeUnselected));
                        activityPickerPagerAdapter.getTextViewFromPosition(1).setTextColor(ContextCompat.getColor(getContext(), R.color.ColorActivityTypeUnselected));

                        AltimeterData.getInstance().setActivityType(Settings.ActivityType.CYCLING);
                        callbacks.onActivityTypeChanged();

                        if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.HIKING);
                        else if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.RUNNING);
                        else if(AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING)
                            trackerDataManager.setActivityType(TrackerDataManager.ActivityType.CYCLING);

                        break;
                }
            }

            // Needs no handling, because scaling is driven entirely by onPageScrolled.
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens the pager on the stored type; a value matching none of these cases leaves page 0
        // showing without onPageSelected having run.
        switch(AltimeterData.getInstance().getActivityType()) {
            case HIKING:
                // Move away first so that selecting page 0 actually fires onPageSelected
                viewPager.setCurrentItem(1, false);
                viewPager.setCurrentItem(0, true);
                break;
            case RUNNING:
                // Moving from the default page 0 fires onPageSelected, which refreshes the icons
                // and writes the same type back, and also notifies the callbacks again.
                viewPager.setCurrentItem(1, true);
                break;
            case CYCLING:
                viewPager.setCurrentItem(2, true);
                break;
        }

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Any exception thrown by dismiss() is printed instead of propagating out
                        // of the click handler.
                        try {
                            ActivityTypePickerDialog.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The dismiss listener is attached to the created AlertDialog, not to the builder.
        Dialog dialogBuilder = builder.create();
        ((AlertDialog) dialogBuilder).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The null check lets the dialog be dismissed even when no callbacks were ever
                // set.
                if(callbacks != null) {
                    callbacks.onActivityTypeDialogDismissed();
                }
            }
        });

        return dialogBuilder;
    }

    /**
     * Stores the receiver of onActivityTypeChanged and onActivityTypeDialogDismissed; call it
     * before the dialog is created.
     */
    public void setCallbacks(ActivityTypeDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
