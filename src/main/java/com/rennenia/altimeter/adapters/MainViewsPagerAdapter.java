package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennenia.altimeter.enums.MainPageItemEnum;
import com.rennenia.altimeter.enums.MainPageItemPremiumEnum;
import com.rennenia.altimeter.interfaces.OnMainViewsPagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Class MainViewsPagerAdapter - used as adapter for main view viewpagers
 */
public class MainViewsPagerAdapter extends PagerAdapter {
    /**
     * on main view pager listener
     */
    private OnMainViewsPagerListener onMainViewsPagerListener;

    /**
     * Context
     */
    private Context context;
    /**
     * If premium screens ready
     */
    private boolean premium;
    /**
     * If viewpager was created and view settled up
     */
    private boolean wasFirstTimeSetup;
    /**
     * If viewpager is setted
     */
    private boolean finishedLayout;
    /**
     * items count
     */
    private int itemsCount;

    /**
     * Constructor
     * @param context context
     * @param onMainViewsPagerListener Interface for pager
     * @param premium premium view set boolean (if premium visible should be true)
     * @param itemsCount items count for premium screens
     */
    public MainViewsPagerAdapter(Context context, OnMainViewsPagerListener onMainViewsPagerListener, boolean premium, int itemsCount) {
        // itemsCount is used only in premium mode. It must not exceed the number of visible
        // screens left in the filtered order string, or charAt(position) in instantiateItem
        // throws.
        this.context = context;
        this.premium = premium;
        this.onMainViewsPagerListener = onMainViewsPagerListener;
        this.itemsCount = itemsCount;
    }

    /**
     * Method which instantiate item
     * @param collection container
     * @param position view position
     * @return object to instantiate
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position)  {
        View layout;

        try {
            if (premium) {
                //set order base on preferences
                List<String> charsToReplace = new ArrayList<>();

                // screen_order is a string of digits, each an ordinal of MainPageItemPremiumEnum,
                // with default "0123". The loop reads four characters, so a shorter value throws
                // and falls to the catch below.
                String orderString = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("screen_order", "0123");
                for (int i = 0; i < 4; i++) {
                    String orderChar = "" + orderString.charAt(i);
                    // Screens are visible unless screen_<digit>_visible is explicitly false.
                    if (!PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("screen_"+orderChar+"_visible", true)) {
                        charsToReplace.add(orderChar);
                    }
                }

                // Hidden screens' digits are removed. For example "2031" with screen 0 hidden
                // becomes "231", so position 1 maps to screen 3.
                for (String charToReplace : charsToReplace) {
                    orderString = orderString.replace(charToReplace, "");
                }
                // position indexes the filtered string, so page positions count visible screens
                // only.
                String orderChar = "" + orderString.charAt(position);

                //change if premium screen is visible
                MainPageItemPremiumEnum customPagerEnum = MainPageItemPremiumEnum.values()[Integer.parseInt(orderChar)];
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());

                layout = inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);

                collection.addView(layout);
                // Callbacks by screen digit: 0 chart, 1 data, 2 checkpoints, 3 analog. They fire
                // after the layout is attached to the container.
                if (Integer.parseInt(orderChar) == 0) {
                    if (onMainViewsPagerListener != null) {
                        onMainViewsPagerListener.onChartViewLayoutCreated();
                    }
                }
                if (Integer.parseInt(orderChar) == 3) {
                    if (onMainViewsPagerListener != null) {
                        onMainViewsPagerListener.onAnalogViewLayoutCreated();
                    }
                }
                if (Integer.parseInt(orderChar) == 1) {
                    if (onMainViewsPagerListener != null) {
                        onMainViewsPagerListener.onDataViewLayoutCreated();
                    }
                }
                if (Integer.parseInt(orderChar) == 2) {
                    if (onMainViewsPagerListener != null) {
                        onMainViewsPagerListener.onCheckpointsLayoutCreated();
                    }
                }
            } else {
                // Without premium the position is the enum ordinal directly, and getCount keeps it
                // within values().length. The chart callback fires for every page.
                MainPageItemEnum customPagerEnum = MainPageItemEnum.values()[position];
                LayoutInflater inflater = LayoutInflater.from(context);

                layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);

                collection.addView(layout);
                if (onMainViewsPagerListener != null) {
                    onMainViewsPagerListener.onChartViewLayoutCreated();
                }
            }
        } catch (Exception exc) {
            // Any failure returns an empty RelativeLayout that is not added to the container.
            exc.printStackTrace();
            layout = new RelativeLayout(context);
        }
        return layout;
    }

    /**
     * Method called when view settled up
     * @param container container
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // onMainViewsPagerLayoutCreated fires only once per adapter instance, on the first
        // finishUpdate.
        if (!finishedLayout && onMainViewsPagerListener != null) {
            finishedLayout = true;
            onMainViewsPagerListener.onMainViewsPagerLayoutCreated();
        }
    }

    /**
     * Destroys old item
     * @param collection collection
     * @param position view position
     * @param view view to destroy
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Counterpart of addView in instantiateItem.
        collection.removeView((View) view);
    }

    /**
     * No state save for that adatper
     * @return null
     */
    @Override
    public Parcelable saveState() {
        // With no saved state, pages are always rebuilt through instantiateItem.
        return null;
    }

    /**
     * Gets count of items
     * @return items count
     */
    @Override
    public int getCount() {
        //change itemsCount on premium based on preferences
        if (premium) {
            return itemsCount;
        } else {
            return MainPageItemEnum.values().length;
        }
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
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so order,
        // visibility, count and premium changes take effect.
        return POSITION_NONE;
    }

    /**
     * Gets page title for tab in viewpager
     * @param position position
     * @return Charsequence of title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        if (premium) {
            // The title is looked up by using position directly as the enum ordinal, so position
            // must be below values().length.
            MainPageItemPremiumEnum customPagerEnum = MainPageItemPremiumEnum.values()[position];
            title = context.getString(customPagerEnum.getTitleResId());
        } else {
            MainPageItemEnum customPagerEnum = MainPageItemEnum.values()[position];
            title = context.getString(customPagerEnum.getTitleResId());
        }
        return title;
    }

    /**
     * Setter for item count
     * @param itemCount int
     */
    public void setItemsCount(int itemCount) {
        // Rebuilds all pages, since getItemPosition returns POSITION_NONE.
        itemsCount = itemCount;
        notifyDataSetChanged();
    }

    /**
     * Setter for premium
     * @param premium boolean
     */
    public void setPremium(boolean premium) {
        // Switches between the premium and basic screen sets and rebuilds all pages.
        this.premium = premium;
        notifyDataSetChanged();
    }

    /**
     * Checks which screens are ready (premium or no premium screens)
     * @return true if premium screens, false otherwise
     */
    public boolean isPremium() {
        return premium;
    }
}
