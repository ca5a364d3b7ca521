/*
 * Row holder for a list of app screens that the user can hide, show and drag into a new order.
 * onBind ties one model to the title and checkbox and attaches the listeners. A checkbox change
 * updates the model's visibility, keeps at least one screen visible, then calls
 * onScreenAvailabilityChanged. A touch-down on the drag handle calls onDragStarted. Both hooks do
 * nothing here, and ReorderScreensAdapter overrides them in an anonymous subclass; the holder
 * reads the same list object the adapter holds.
 */
package com.rennenia.altimeter.adapters;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.models.ScreenReorderModel;

import java.util.ArrayList;

public class ReoderScreenViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener,  View.OnTouchListener {

    private View container;
    private TextView name;
    private CheckBox checkBox;
    private ImageView icon;
    private View dragHandle;
    /**
     * Model set by the last onBind call; it is null before the first bind, and onCheckedChanged
     * cannot run then because the checkbox listener is only attached in onBind.
     */
    private ScreenReorderModel screenReorderModel;
    /**
     * Every screen model, so that unchecking this row can check whether any other screen is still
     * visible.
     */
    private ArrayList<ScreenReorderModel> screenReorderModels;

    ReoderScreenViewHolder(View itemView, ArrayList<ScreenReorderModel> screenReorderModels) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        name = (TextView) itemView.findViewById(R.id.list_row_reorder_handle_title_tv);
        checkBox = (CheckBox) itemView.findViewById(R.id.list_row_reorder_cbx);
        dragHandle = itemView.findViewById(R.id.list_row_reorder_handle_img_view);
        this.screenReorderModels = screenReorderModels;
    }

    void onBind(ScreenReorderModel screenReorderModel) {
        this.screenReorderModel = screenReorderModel;
        name.setText(screenReorderModel.getName());
        // The listener is removed while the stored state is restored, so binding a recycled row is
        // not taken as a user toggle that would rerun the visibility check and the hook.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(screenReorderModel.isVisible());
        checkBox.setOnCheckedChangeListener(this);
        dragHandle.setOnTouchListener(this);
    }

    /**
     * Hook called after each visibility change, with the position stored in the model rather than
     * the adapter position.
     */
    void onScreenAvailabilityChanged(int position){

    }
    void onDragStarted(RecyclerView.ViewHolder holder) {

    }

    public void onItemSelected() {
        container.setBackgroundColor(0x22367E94);
    }

    public void onItemClear() {
        // Colour 0 is fully transparent, which clears the highlight set by onItemSelected.
        container.setBackgroundColor(0);
    }

    public void setScreenReorderModels(ArrayList<ScreenReorderModel> screenReorderModels) {
        this.screenReorderModels = screenReorderModels;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // at least one screen has to stay visible
        boolean anyVisible = false;
        // Each model is compared by reference: the toggled row counts through the new isChecked
        // value, the other rows through their stored flag. Example: rows A, B, C with only A
        // visible, and the user unchecks A; A gives false, and B and C are hidden, so anyVisible
        // stays false.
        for(ScreenReorderModel rm: screenReorderModels) {
            if(rm==screenReorderModel) {
                if(isChecked) {
                    anyVisible = true;
                    break;
                }
            } else {
                if(rm.isVisible()) {
                    anyVisible = true;
                    break;
                }
            }
        }

        if(anyVisible) {
            screenReorderModel.setVisible(isChecked);
            onScreenAvailabilityChanged(screenReorderModel.getPosition());
        } else {
            // Rejected uncheck: the box is ticked again. The listener is still attached, so this
            // call re-enters onCheckedChanged with isChecked true before the next two lines run.
            checkBox.setChecked(true);
            screenReorderModel.setVisible(true);
            onScreenAvailabilityChanged(screenReorderModel.getPosition());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action drops the pointer-index bits, so ACTION_DOWN matches for a first
        // touch.
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            onDragStarted(this);
        }
        // Returning false does not consume the event, so the view's other touch handling still
        // runs.
        return false;
    }
}
