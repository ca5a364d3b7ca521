package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.models.HelpModel;

import java.util.List;

/**
 * Recyclerview adapter for Help Activity
 */
public class HelpRecyclerAdapter extends RecyclerView.Adapter<HelpRecyclerAdapter.MainViewHolder> {

    /**
     * list of info model objects
     */
    private List<HelpModel> helpModelList;

    /**
     * context
     */
    private Context context;

    /**
     * constructor
     * @param context context
     * @param helpModels list of info models
     */
    public HelpRecyclerAdapter(Context context, List<HelpModel> helpModels) {
        // The context is held per instance, for the lifetime of this adapter.
        this.context = context;
        this.helpModelList = helpModels;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder viewHolderItem;
        // Inflates with the parent's context, not the stored one.
        View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_help, parent, false);
        viewHolderItem = new MainViewHolder(v);
        return viewHolderItem;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // helpModelList must be non-null, since getItemCount calls size() on it directly.
        HelpModel helpModel = helpModelList.get(position);
        holder.titleTv.setText(helpModel.getTitle());
        // getIcoResId must return a valid drawable resource id.
        holder.icoView.setImageResource(helpModel.getIcoResId());
        holder.descriptionTv.setText(helpModel.getDescription());
    }

    @Override
    public int getItemCount() {
        return helpModelList.size();
    }

    /**
     * Holder class for recyclerview
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {
        /**
         * title of item
         */
        private TextView titleTv;
        /**
         * image for item
         */
        private ImageView icoView;
        /**
         * description of item
         */
        private TextView descriptionTv;

        /**
         * Constructor
         * @param view view
         */
        public MainViewHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.list_row_help_title_tv);
            icoView = (ImageView) view.findViewById(R.id.list_row_help_ico_view);
            descriptionTv = (TextView) view.findViewById(R.id.list_row_help_desc_tv);
        }
    }
}
