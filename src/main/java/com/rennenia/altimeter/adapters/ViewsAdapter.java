/*
 * ArrayAdapter that lists strings with a radio button, using the same row layout as the themes
 * list, and ticks only the row at rowChecked. Recycled rows keep their child views in a tag
 * holder, so findViewById runs once per inflated row.
 */
package com.rennenia.altimeter.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rennenia.altimeter.R;

import java.util.ArrayList;

public class ViewsAdapter extends ArrayAdapter<String> {

    private Activity context;
    private ArrayList<String> values;
    /**
     * Defaults to 0, so the first row is ticked before setRowChecked is called.
     */
    private int rowChecked;

    public ViewsAdapter(Activity context, ArrayList<String> values) {

        // -1 stands in for the layout resource, since getView inflates the row itself.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if(rowView == null) {

            rowView = context.getLayoutInflater().inflate(R.layout.themes_list_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) rowView.findViewById(R.id.themes_list_row_tv);
            viewHolder.radioButton = (RadioButton) rowView.findViewById(R.id.themes_list_row_rb);
            rowView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.titleTv.setText(values.get(position));
        // Both states are set, so a recycled row does not keep a tick from an earlier position.
        if(rowChecked == position) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
        return rowView;
    }

    public void setRowChecked(int rowChecked) {
        this.rowChecked = rowChecked;
        // Triggers a redraw of all rows so only the new index shows as ticked.
        notifyDataSetChanged();
    }
    private class ViewHolder {

        public TextView titleTv;
        public RadioButton radioButton;
    }
}
