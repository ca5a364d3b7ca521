package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennenia.altimeter.R;

/**
 * ChartTypeAdapter - used to set adapter for chart type spinner
 */
public class ChartTypeAdapter extends ArrayAdapter<String> {
    /**
     * context
     */
    private Context context;
    /**
     * chart type strings (elevation, pace, etc.)
     */
    private String[] items;
    /**
     * chart type strings - short (el, pace, etc.)
     */
    private String[] itemsShort;

    /**
     * Constructor
     * @param context context
     * @param textViewResourceId text view resource id
     * @param items list of strings with chart options
     * @param itemsShort list of short strings with chart options
     */
    public ChartTypeAdapter(Context context, int textViewResourceId, String[] items, String[] itemsShort) {
        // items drives the adapter count. itemsShort must have at least as many entries, matched
        // by index.
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.itemsShort = itemsShort;
    }

    /**
     * The open drop-down list shows the full chart type names.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * The collapsed spinner shows the short name of the selected entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomViewShort(position, convertView, parent);
    }

    /**
     * Spinner drop down item view
     * @param position position
     * @param convertView convert view
     * @param parent parent view group
     * @return view of spinner
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call. Passing parent with
        // attachToRoot false applies its layout params without attaching the row.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.chart_type_spinner_item, parent, false);
        TextView label = (TextView) row.findViewById(R.id.spinner_item_tv);

        label.setText(items[position]);

        return row;
    }

    /**
     * Spinner selected item (collapsed state)
     * @param position position
     * @param convertView convert view
     * @param parent parent view group
     * @return view of spinner selected item
     */
    public View getCustomViewShort(int position, View convertView, ViewGroup parent) {

        // Uses the header layout and the itemsShort entry at the same index as items.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.chart_type_spinner_header, parent, false);
        TextView label = (TextView) row.findViewById(R.id.spinner_item_tv);

        label.setText(itemsShort[position]);

        return row;
    }
}
