/*
 * List adapter that draws each string item as a title with a radio button, checking only the row
 * whose index equals selectedPosition. Rows are recycled through a ViewHolder kept in the view's
 * tag, and setSelectedPosition redraws the list so the check moves to the new row.
 */
package app.ui.adapter;

import app.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RadioListAdapter extends ArrayAdapter {

    private Activity activity;
    private ArrayList items;
    /**
     * Starts at 0, so the first row is checked until setSelectedPosition is called; a value
     * outside the list leaves every row unchecked.
     */
    private int selectedPosition;

    private class ViewHolder {
        public TextView titleView;
        public RadioButton radioButton;
    }

    public RadioListAdapter(Activity activity, ArrayList items) {
        // -1 is passed as the layout resource because getView inflates its own layout.
        super(activity, -1, items);
        this.activity = activity;
        this.items = items;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_list_item_radio, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.radioTitleView);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText((CharSequence) items.get(position));
        // Both branches are needed, because a recycled row may still be checked from the position
        // it showed before.
        if (selectedPosition == position) {
            holder.radioButton.setChecked(true);
        }
        else {
            holder.radioButton.setChecked(false);
        }

        return convertView;
    }
}
