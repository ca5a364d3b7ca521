package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.Settings;

import java.util.List;

/**
 * ActivityPickerPagerAdapter - used to set adapter for activities viewpager
 */
public class ActivityPickerPagerAdapter extends PagerAdapter {
    /**
     * list of activity types provided in method constructor
     */
    private List<Settings.ActivityType> activityTypeList;
    /**
     * list of views to set in adapter - adapter provides views from list
     */
    private List<LinearLayout> viewList;
    /**
     * context
     */
    private Context context;
    /**
     * viewpager
     */
    private ViewPager viewPager;

    /**
     * Constructor
     * @param context context
     * @param activityTypeList list of activities to set adapter
     * @param viewPager viewpager
     * @param viewList list of views to set in adapter
     */
    public ActivityPickerPagerAdapter(Context context, List<Settings.ActivityType> activityTypeList, ViewPager viewPager,
                                      List<LinearLayout> viewList) {
        // viewList and activityTypeList are paired by index: the view at index i shows the
        // activity type at index i, so viewList needs at least as many entries as
        // activityTypeList.
        this.context = context;
        this.activityTypeList = activityTypeList;
        this.viewList = viewList;
        this.viewPager = viewPager;
    }

    /**
     * Instantiate item = add view from list to viewpager and set its image and title
     * @param collection container
     * @param position view position
     * @return object
     */
    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Pages are not inflated here. The caller's prebuilt view for this position is attached,
        // so the same instance is used every time the position is instantiated.
        collection.addView(viewList.get(position));
        ImageView activityTypeImgView = (ImageView) viewList.get(position).findViewById(R.id.activity_picker_img_view);
        TextView activityTypeTv = (TextView) viewList.get(position).findViewById(R.id.activity_picker_type_tv);
        // Only the type currently held in AltimeterData gets the selected icon, and the others get
        // the unselected one. A type not listed here keeps whatever image and text the view
        // already had.
        switch (activityTypeList.get(position)) {
            case HIKING:
                if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING) {
                    activityTypeImgView.setImageResource(R.drawable.ic_activity_hiking_choose_selected);
                } else {
                    activityTypeImgView.setImageResource(R.drawable.ic_activity_hiking_choose_unselected);
                }
                activityTypeTv.setText(context.getString(R.string.hike));
                break;
            case RUNNING:
                if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING) {
                    activityTypeImgView.setImageResource(R.drawable.ic_activity_running_choose_selected);
                } else {
                    activityTypeImgView.setImageResource(R.drawable.ic_activity_running_choose_unselected);
                }
                activityTypeTv.setText(context.getString(R.string.running));
                break;
            case CYCLING:
                if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING) {
                    activityTypeImgView.setImageResource(R.drawable.ic_activity_cycling_choose_selected);
                } else {
                    activityTypeImgView.setImageResource(R.drawable.ic_activity_cycling_choose_unselected);
                }
                activityTypeTv.setText(context.getString(R.string.bike));
                break;
        }

        // The page view itself is the key object; isViewFromObject matches it by identity.
        return viewList.get(position);
    }

    /**
     * Getter for view list
     * @return list of views
     */
    public List<LinearLayout> getViewList() {
        return viewList;
    }

    /**
     * Returns View's img view from given view list position
     * @param position views list position
     * @return ImageView view
     */
    public ImageView getImageFromPosition(int position) {
        return (ImageView) viewList.get(position).findViewById(R.id.activity_picker_img_view);
    }

    /**
     * Returns TextView from viewlist position
     * @param position view list position
     * @return TextView view
     */
    public TextView getTextViewFromPosition(int position) {
        return (TextView) viewList.get(position).findViewById(R.id.activity_picker_type_tv);
    }

    /**
     * Sets small page width
     * @param position position
     * @return page width as fraction of viewpager width
     */
    @Override
    public float getPageWidth(int position) {
        // Each page takes 85% of the pager width, so part of the neighbouring page stays visible.
        return 0.85f;
    }

    /**
     * Return setted screens count - from activity type list
     * @return activities in list count
     */
    @Override
    public int getCount() {
        // The page count follows activityTypeList, not viewList.
        return activityTypeList.size();
    }

    /**
     * Checks if page view is equal to object
     * @param view view
     * @param object object
     * @return boolean (true if equal, false if no)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Recreate All views in container
     * @param object object
     * @return position
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so the selected and
        // unselected icons are set again after the chosen type changes.
        return POSITION_NONE;
    }

    /**
     * Removes page view from container
     * @param container container
     * @param position view position
     * @param object object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
