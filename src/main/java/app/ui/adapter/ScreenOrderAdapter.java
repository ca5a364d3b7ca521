/*
 * Lets the user reorder screens by dragging and show or hide them with checkboxes, saving both
 * choices to the default SharedPreferences. moveItem swaps two entries and their stored positions,
 * then rewrites screen_order as one digit per entry in list order. Toggling a checkbox writes
 * screen_n_visible for the toggled entry's digit. A touch-down on a row's divider tells the
 * OnStartDragListener to start a drag. ScreenPagerAdapter reads both keys back to build its pages.
 */
package app.ui.adapter;

import app.R;
import com.rennenia.altimeter.interfaces.OnStartDragListener;
import com.rennenia.altimeter.models.ScreenEntry;
import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class ScreenOrderAdapter extends RecyclerView.Adapter {

    private OnStartDragListener listener;
    private Context context;
    /**
     * This empty list is replaced by the constructor argument.
     */
    private ArrayList items = new ArrayList<>();

    public ScreenOrderAdapter(Context context, OnStartDragListener listener, ArrayList items) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Digits are chart 0, tracker data 1, checkpoints 2 and analog 3; for example, the entries
     * analog, chart, tracker data, checkpoints give "3012". A kind outside these four adds no
     * digit, so the string comes out shorter.
     */
    private void saveOrder() {
        String order = "";

        for (int index = 0; index < items.size(); index++) {
            switch (((ScreenEntry) items.get(index)).getKind()) {
                case CHART:
                    order += "0";
                    break;

                case TRACKER_DATA:
                    order += "1";
                    break;

                case CHECKPOINTS:
                    order += "2";
                    break;

                case ANALOG:
                    order += "3";
                    break;
            }
        }

        // commit writes synchronously, so the new order is stored before this method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("screen_order", order).commit();
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_drag_list_item, parent, false);

        // The holder shares this adapter's items list, so its keep-one-checked rule sees every
        // entry.
        SelectableViewHolder holder = new SelectableViewHolder(view, items) {
            @Override
            void notifySelected(RecyclerView.ViewHolder holder) {
                super.notifySelected(holder);
                if (listener != null) {
                    listener.onStartDrag(holder);
                }
            }

            @Override
            void onItemToggled(int pos) {
                notifyItemChanged(pos);
                setItems(items);

                // The key digits match those written by saveOrder, so visibility and order refer
                // to the same screens.
                switch (((ScreenEntry) items.get(pos)).getKind()) {
                    case CHART:
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("screen_0_visible", ((ScreenEntry) items.get(pos)).isChecked()).commit();
                        break;

                    case TRACKER_DATA:
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("screen_1_visible", ((ScreenEntry) items.get(pos)).isChecked()).commit();
                        break;

                    case CHECKPOINTS:
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("screen_2_visible", ((ScreenEntry) items.get(pos)).isChecked()).commit();
                        break;

                    case ANALOG:
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("screen_3_visible", ((ScreenEntry) items.get(pos)).isChecked()).commit();
                        break;

                    default:
                        break;
                }
            }
        };

        // Icon tint is applied only when a row is created, and only under AMOLED.
        if (AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            ViewColorUtils.applyIconTint(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((SelectableViewHolder) holder, pos);
    }

    public void bindItem(SelectableViewHolder holder, int pos) {
        holder.bind((ScreenEntry) items.get(pos));
        // Every bind resets the row to a transparent background, including recycled rows.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Stored positions are swapped before the list, so each entry ends with a position equal to
     * its new index; for example, moving 1 to 2 gives the entry that moved down position 2 and the
     * other entry position 1. The order is saved after every move.
     */
    public void moveItem(int from, int to) {
        ((ScreenEntry) items.get(from)).setPosition(to);
        ((ScreenEntry) items.get(to)).setPosition(from);

        Collections.swap(items, from, to);
        notifyItemMoved(from, to);

        saveOrder();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
