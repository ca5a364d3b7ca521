/*
 * Builds the main pages of a ViewPager, inflating the layout of one ScreenEnum per position and
 * reporting each created layout to an OnMainViewsPagerListener. In custom mode, screen_order and
 * the screen_n_visible flags are read on every instantiation, so preference changes show once the
 * pager rebuilds. getItemPosition returns POSITION_NONE and setCount calls notifyDataSetChanged to
 * force that rebuild. In custom mode the count is supplied by the caller and has to match the
 * number of visible screens. Any failure while building a page yields an empty RelativeLayout
 * instead of an exception.
 */
package app.ui.adapter;

import com.rennenia.altimeter.enums.ScreenEnum;
import com.rennenia.altimeter.interfaces.OnMainViewsPagerListener;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * With customOrder, pages follow the stored screen_order minus hidden screens; otherwise every
 * ScreenEnum shows in declared order.
 */
public class ScreenPagerAdapter extends PagerAdapter {

    private Context context;
    private boolean customOrder;
    /**
     * Only used in custom mode; if it exceeds the number of visible screens,
     * order.charAt(position) throws and that page becomes an empty layout.
     */
    private int count;

    private OnMainViewsPagerListener listener;
    /**
     * Set on the first finishUpdate, so the pager-created callback fires once per adapter
     * instance.
     */
    private boolean started;

    public ScreenPagerAdapter(Context context, OnMainViewsPagerListener listener,
                              boolean customOrder, int count) {
        this.context = context;
        this.customOrder = customOrder;
        this.listener = listener;
        this.count = count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Collects the digits of screens whose visible flag is false.
        List<String> sortedOrder = new ArrayList<>();

        View view;
        try {
            if (customOrder) {
                String order = PreferenceManager.getDefaultSharedPreferences(context).getString("screen_order", "0123");

                // Reads exactly four characters, so a stored order shorter than four throws and
                // the page falls back to an empty layout.
                for (int i = 0; i < 4; i++) {
                    String currentItem = "" + order.charAt(i);

                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_" + currentItem + "_visible", true)) {
                        sortedOrder.add(currentItem);
                    }
                }

                // Example: order "3012" with screen 1 hidden becomes "302", so position 2 shows
                // screen 2, checkpoints.
                for (String noShow : sortedOrder) {
                    order = order.replace(noShow, "");
                }

                // The digit indexes ScreenEnum.values(), which relies on the enum declaring the
                // screens in digit order.
                String newOrder = "" + order.charAt(position);
                view = LayoutInflater.from(context)
                        .inflate(ScreenEnum.values()[Integer.parseInt(newOrder)].getLayoutRes(), container, false);
                container.addView(view);

                reportCreated(Integer.parseInt(newOrder));
            }
            else {
                view = (ViewGroup) LayoutInflater.from(context).inflate(ScreenEnum.values()[position].getLayoutRes(), container, false);
                container.addView(view);

                // Without a custom order the pages keep ScreenEnum's order, so the position is the
                // screen.
                reportCreated(position);
            }
        } catch (Exception e) {
            // Any exception, such as a bad index or an unparsable digit, is logged, and an empty
            // RelativeLayout is returned in place of the page.
            e.printStackTrace();
            view = new RelativeLayout(context);
        }

        return view;
    }

    /**
     * Screen n is ScreenEnum.values()[n]: 0 chart, 1 tracker data, 2 checkpoints, 3 analog, the
     * same digits ScreenOrderAdapter saves.
     */
    private void reportCreated(int screen) {
        if (screen == 0 && listener != null) {
            listener.onChartViewLayoutCreated();
        }

        if (screen == 3 && listener != null) {
            listener.onAnalogViewLayoutCreated();
        }

        if (screen == 1 && listener != null) {
            listener.onDataViewLayoutCreated();
        }

        if (screen == 2 && listener != null) {
            listener.onCheckpointsLayoutCreated();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (customOrder) {
            return count;
        }

        return ScreenEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0 == arg1;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        // onMainViewsPagerLayoutCreated fires once, after the first update pass.
        if (!started && listener != null) {
            started = true;
            listener.onMainViewsPagerLayoutCreated();
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across save and restore, so pages are rebuilt from
        // the preferences.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is recreated on notifyDataSetChanged, which re-reads the order and visibility
        // preferences.
        return POSITION_NONE;
    }

    /**
     * Call after visibility changes so the count agrees with the number of visible screens.
     */
    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }
}
