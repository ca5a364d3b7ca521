package com.rennenia.altimeter.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennenia.altimeter.R;

import java.util.ArrayList;

/**
 * ChartScalesAdapter - used to set adapter for chart scales list
 * Radio button at the right side of the item
 */
public class ChartScalesAdapter extends ArrayAdapter<String> {
    /**
     * context
     */
    private final Activity context;
    /**
     * list of option titles
     */
    private ArrayList<String> values;
    /**
     * checked row int id
     */
    private int rowChecked;

    /**
     * Constructor
     * @param context context
     * @param values list of option titles
     */
    public ChartScalesAdapter(Activity context, ArrayList<String> values) {
        // The resource id -1 is never used, because getView inflates its own row layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Row view of the list
     * @param position position
     * @param convertView convert view
     * @param parent parent view group
     * @return row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder in its tag, so the child lookups run only
        // when a new row is inflated.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.themes_list_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) rowView.findViewById(R.id.themes_list_row_tv);
            viewHolder.radioButton = (RadioButton) rowView.findViewById(R.id.themes_list_row_rb);
            rowView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.titleTv.setText(values.get(position));

        // Only the row whose position equals rowChecked is checked. The field starts at 0, so the
        // first row is checked until setRowChecked is called. An out-of-range value leaves no row
        // checked.
        if (rowChecked == position) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }

        return rowView;
    }

    /**
     * UI holder class
     */
    private class ViewHolder {
        /**
         * option title text
         */
        public TextView titleTv;
        /**
         * radio button on the right
         */
        public RadioButton radioButton;
    }

    /**
     * Setter for checked row id and refreshing whole list
     * @param i int checked row id
     */
    public void setRowChecked(int i) {
        // Refreshes all rows so the previously checked radio button is cleared, not just the new
        // one set.
        rowChecked = i;
        notifyDataSetChanged();
    }
}
