/*
 * RecyclerView adapter for the screen reorder list; it shares one list of models with every holder
 * it creates. Each holder is an anonymous subclass that writes a screen's visibility to the
 * default SharedPreferences, under a key chosen by screen type, and passes drag starts to the
 * OnStartDragListener. swapItems exchanges two entries and their stored positions, notifies the
 * view and saves the new order as a digit string. The digit for each type matches the number in
 * that type's visibility key, so both preferences use one numbering.
 */
package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.interfaces.OnStartDragListener;
import com.rennenia.altimeter.models.ScreenReorderModel;

import java.util.ArrayList;
import java.util.Collections;

public class ReorderScreensAdapter extends RecyclerView.Adapter<ReoderScreenViewHolder> {

    private Context context;
    private ArrayList<ScreenReorderModel> screenReorderModels = new ArrayList<>();
    /**
     * May be null; onDragStarted checks for null before use.
     */
    private OnStartDragListener dragListener;

    public ReorderScreensAdapter(Context context, OnStartDragListener dragListener, ArrayList<ScreenReorderModel> screenReorderModels) {

        this.context = context;
        // The caller's list object is kept as is, so reorders and visibility changes show up in it
        // directly.
        this.screenReorderModels = screenReorderModels;
        this.dragListener = dragListener;
    }

    @Override
    public ReoderScreenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View iv = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_reorder_screens, parent, false);
        ReoderScreenViewHolder reoderScreenViewHolder = new ReoderScreenViewHolder(iv, screenReorderModels) {
            @Override
            void onScreenAvailabilityChanged(final int position) {
                // position comes from the model's position field, which swapItems keeps equal to
                // the list index, so it points at the same row that is read below.
                notifyItemChanged(position);
                setScreenReorderModels(screenReorderModels);
                // Only these four types are saved; any other type changes the model but writes no
                // preference.
                switch (screenReorderModels.get(position).getScreenType()) {
                    case CHART:
                        // commit writes the change synchronously before it returns.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screen_0_visible", screenReorderModels.get(position).isVisible()).commit();
                        break;
                    case TRACKER_DATA:
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screen_1_visible", screenReorderModels.get(position).isVisible()).commit();
                        break;
                    case CHECKPOINTS:
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screen_2_visible", screenReorderModels.get(position).isVisible()).commit();
                        break;
                    case ANALOG:
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screen_3_visible", screenReorderModels.get(position).isVisible()).commit();
                        break;
                    default:
                        break;
                }
            }

            @Override
            void onDragStarted(RecyclerView.ViewHolder holder) {
                // The base hook does nothing; the holder is passed to the listener only when a
                // listener was supplied.
                super.onDragStarted(holder);
                if (dragListener != null) {
                    dragListener.onStartDrag(holder);
                }
            }
        };

        return reoderScreenViewHolder;
    }

    @Override
    public void onBindViewHolder(ReoderScreenViewHolder holder, int position) {
        holder.onBind(screenReorderModels.get(position));
        // Clears any background colour left on the recycled row view.
        holder.itemView.setBackgroundColor(0);
    }

    @Override
    public int getItemCount() {
        return screenReorderModels.size();
    }

    public void swapItems(int pos1, int pos2) {
        // The position fields are swapped first, so that after the list swap each model's position
        // equals its new index. Example: swapItems(0, 2) gives the model moving to index 2
        // position 2.
        screenReorderModels.get(pos1).setPosition(pos2);
        screenReorderModels.get(pos2).setPosition(pos1);

        Collections.swap(screenReorderModels, pos1, pos2);
        // saveItemsOrder runs after the list swap, so it records the new order.
        notifyItemMoved(pos1, pos2);
        saveItemsOrder();
    }

    /**
     * Zapisywanie dancyh o kolejnosci tabów
     */
    private void saveItemsOrder(){
        // Builds one digit per model in list order. Example: CHECKPOINTS, CHART, ANALOG,
        // TRACKER_DATA gives "2031". An empty list gives "", and a type without a case adds
        // nothing.
        String orderString = "";
        for (int i = 0; i < screenReorderModels.size(); i++){
            switch (screenReorderModels.get(i).getScreenType()) {
                case CHART:
                    orderString += "0";
                    break;
                case TRACKER_DATA:
                    orderString += "1";
                    break;
                case CHECKPOINTS:
                    orderString += "2";
                    break;
                case ANALOG:
                    orderString += "3";
                    break;
                default:
                    break;
            }
        }
        // Stored under "screen_order" and replaced on every swap.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("screen_order", orderString).commit();
    }
}
