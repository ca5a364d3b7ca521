/*
 * Row holder for the reorderable screen list, showing a ScreenEntry's title and checkbox.
 * Subclasses supply onItemToggled and may extend notifySelected, which runs when the row's divider
 * gets a touch-down. A checkbox change is accepted only if some entry in the shared items list
 * would still be checked afterwards; otherwise the box is forced back on. In both cases the
 * entry's checked state is written and onItemToggled receives its stored position.
 */
package app.ui.adapter;

import app.R;
import com.rennenia.altimeter.models.ScreenEntry;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

abstract public class SelectableViewHolder extends RecyclerView.ViewHolder implements
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    private View container;
    private TextView titleView;
    private CheckBox checkBox;
    private View divider;

    private ScreenEntry boundItem;
    private ArrayList items;

    SelectableViewHolder(View itemView, ArrayList items) {
        super(itemView);

        container = itemView.findViewById(R.id.container);
        titleView = (TextView) itemView.findViewById(R.id.titleView);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        divider = itemView.findViewById(R.id.divider);

        this.items = items;
    }

    void bind(ScreenEntry item) {
        boundItem = item;
        titleView.setText(item.getTitle());
        // The listener is detached while the bound state is set, so binding a recycled row does
        // not fire onCheckedChanged and write preferences.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(this);
        divider.setOnTouchListener(this);
    }

    void notifySelected(RecyclerView.ViewHolder holder) { }

    public void clearHighlight() {
        container.setBackgroundColor(Color.TRANSPARENT);
    }

    public void highlight() {
        container.setBackgroundColor(0x22367E94);
    }

    abstract void onItemToggled(int pos);

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        boolean toggleAllowed = false;

        // at least one entry has to stay checked
        for (ScreenEntry item : (ArrayList<ScreenEntry>) items) {
            // For the bound entry the incoming value is used, because its stored flag has not been
            // updated yet; for example, unchecking the only checked entry finds no true value and
            // is refused.
            if (item == boundItem ? isChecked : item.isChecked()) {
                toggleAllowed = true;
                break;
            }
        }

        if (toggleAllowed) {
            boundItem.setChecked(isChecked);
            onItemToggled(boundItem.getPosition());
        }
        else {
            // Re-checking the box re-enters this listener with true, which is accepted and
            // reported before this branch reports again.
            checkBox.setChecked(true);
            boundItem.setChecked(true);
            onItemToggled(boundItem.getPosition());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
            notifySelected(this);
        }
        // Returning false does not consume the touch, so it goes on to the view's other handling.
        return false;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
