/*
 * Builds the rows of a navigation drawer list: a header at position 0, one row per title and icon
 * pair, and a footer holding a button that opens a link. getItemViewType maps each position to one
 * of three view types, and onCreateViewHolder inflates the matching layout. ViewHolder records the
 * type in holderId so that onBindViewHolder knows which rows to fill. Only item rows are bound
 * with data; the header and footer take their content from their layouts, and the footer's click
 * listener is attached once, when its holder is created.
 */
package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.altimeter.R;

/**
 * Adapter for recyclerview (drawer)
 */

public class RecyclerViewAdapter extends
        RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * use as view type
     */
    private static final int TYPE_HEADER = 0;
    /**
     * use as view type
     */
    private static final int TYPE_ITEM = 1;
    /**
     * use as view type
     */
    private static final int TYPE_FOOTER = 2;

    /**
     * use as list of items
     */
    private String[] navTitles;
    /**
     * use as list of icon resource ids
     */
    private int[] navIcons;
    /**
     * context
     */
    private Context context;

    /**
     * Constructor
     * @param titles text strings
     * @param icons icon resource ids
     * @param context context
     */
    public RecyclerViewAdapter(String[] titles, int[] icons, Context context) {
        // The context belongs to this instance; the footer click listener uses the view's context.
        this.context = context;
        // The titles and icons arrays are indexed together, so the icon at index i belongs to the
        // title at index i.
        navTitles = titles;
        navIcons = icons;
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        RecyclerViewAdapter.ViewHolder viewHolderItem = null;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_item_row, parent, false);
            viewHolderItem = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_header, parent, false);
            viewHolderItem = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_FOOTER) {
            View v;
            try {
                // If footer_layout cannot be inflated, the InflateException is caught and
                // footer_layout_no_gplus is used in its place, so the footer row still appears.
                v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.footer_layout, parent, false);
            } catch (InflateException exc) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_layout_no_gplus, parent, false);
                exc.printStackTrace();
            }

            viewHolderItem = new ViewHolder(v, viewType);
        }
        // getItemViewType only ever returns the three types handled above, so every position gets
        // a non-null holder.
        return viewHolderItem;
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder,
                                 int position) {
        if (holder.holderId == TYPE_ITEM) {
            // Position 0 is the header, so item rows are shifted by one: position 3 reads
            // navTitles[2] and navIcons[2].
            holder.textView.setText(navTitles[position - 1]);
            holder.imageView.setImageResource(navIcons[position - 1]);
        } else if (holder.holderId == TYPE_FOOTER) {
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer. With four titles the count is 6,
        // covering positions 0 to 5.
        return navTitles.length + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        else if (isPositionFooter(position))
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /**
     * @param position position
     * @return true if position is header
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * @param position position
     * @return true if position is footer
     */
    private boolean isPositionFooter(int position) {
        // The footer position is fixed at 5 rather than derived from the title count, so it is the
        // last row when there are exactly four titles.
        return position == 5;
    }

    /**
     * viewHolder class used to hold holder for view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * image
         */
        ImageView imageView;
        /**
         * textview
         */
        TextView textView;
        /**
         * facebook button
         */
        Button fbBtn;

        /**
         * id of holder
         */
        int holderId;

        /**
         * Constructor
         * @param itemView item view
         * @param ViewType viewType
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            if (ViewType == TYPE_ITEM) {
                textView = (TextView) itemView
                        .findViewById(R.id.drawer_row_text);
                imageView = (ImageView) itemView
                        .findViewById(R.id.drawer_row_icon);
                // holderId takes the same values as TYPE_ITEM, TYPE_HEADER and TYPE_FOOTER (1, 0
                // and 2), and onBindViewHolder compares against those values.
                holderId = 1;
            } else if (ViewType == TYPE_HEADER) {

                holderId = 0;
            } else if (ViewType == TYPE_FOOTER) {
                fbBtn = (Button) itemView
                        .findViewById(R.id.buttonFbLike);
                fbBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read from a string resource through the clicked view's
                        // context, and an ACTION_VIEW intent passes it to whichever app handles
                        // that URI.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(v.getContext().getString(R.string.applib_exa_fblink)));
                        v.getContext().startActivity(browserIntent);
                    }
                });
                holderId = 2;
            }
        }
    }
}
