/*
 * Shows a list of checkpoint records as rows of four text fields: a 1-based index, the elapsed
 * time, the distance and the pace. Each holder inflates its row once and caches the four
 * TextViews. Each bind reads the checkpoint at that position, formats its values through
 * UnitsFormatter and colours all four fields from the current theme. Replacing the list or the
 * theme through the setters triggers a full rebind, so every visible row picks up the change.
 */
package com.rennenia.altimeter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.utils.Settings;
import com.rennenia.altimeter.utils.UnitsFormatter;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for checkpoints recyclerview
 */
public class CheckpointsRecyclerAdapter extends RecyclerView.Adapter<CheckpointsRecyclerAdapter.ViewHolder> {
    /**
     * Context
     */
    private Context context;
    /**
     * List of checkpoints
     */
    private List<CheckpointModel> checkpointModels;
    /**
     * Theme
     */
    private Settings.Theme theme;

    /**
     * Constructor
     * @param context activity context
     * @param checkpointModels list of checkpoints
     * @param theme settings theme
     */
    public CheckpointsRecyclerAdapter(Context context, List<CheckpointModel> checkpointModels, Settings.Theme theme) {
        this.context = context;
        this.checkpointModels = checkpointModels;
        this.theme = theme;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_row_checkpoint, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CheckpointModel checkpointModel = checkpointModels.get(position);
        // A null entry skips every set call below, so nothing on that row is updated.
        if (checkpointModel != null) {
            // The shown number is 1-based, so position 0 displays "1". Concatenating with an empty
            // string turns the int into text, so the String overload of setText is used rather
            // than the resource-id one.
            holder.idTv.setText(position+1 + "");
            String hms = "";
            // Times of one hour (3,600,000 ms) or more get an hours field. For example, 3,725,000
            // ms gives 01:02:05, with minutes and seconds taken modulo 60.
            if (checkpointModel.getTime() >= 3600000) {
                hms =
                    String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(checkpointModel.getTime()),
                            TimeUnit.MILLISECONDS.toMinutes(checkpointModel.getTime()) % TimeUnit.HOURS
                                    .toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(checkpointModel.getTime()) % TimeUnit.MINUTES
                                    .toSeconds(1));
            } else {
                // Under an hour only minutes and seconds are shown, so 125,000 ms gives 02:05.
                hms =
                        String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(checkpointModel.getTime()) % TimeUnit.HOURS
                                        .toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(checkpointModel.getTime()) % TimeUnit.MINUTES
                                        .toSeconds(1));
            }

            holder.timeTv.setText(hms);
            holder.distanceTv.setText(new UnitsFormatter(context).getFormattedDistance(checkpointModel.getDistanceInMeters()));
            // A pace of exactly zero is shown as a dash instead of being passed to the formatter.
            if (checkpointModel.getPace() == 0) {
                holder.speedTv.setText("-");
            } else {
                holder.speedTv.setText(new UnitsFormatter(context).formatPace(context, checkpointModel.getPace()));
            }

            // Colours are set on every bind because holders are reused across rows. BLACK and
            // BLACK_OLD both get white text, and every other theme gets black.
            if (theme == Settings.Theme.BLACK) {
                holder.idTv.setTextColor(Color.WHITE);
                holder.timeTv.setTextColor(Color.WHITE);
                holder.distanceTv.setTextColor(Color.WHITE);
                holder.speedTv.setTextColor(Color.WHITE);

            } else if (theme == Settings.Theme.BLACK_OLD) {
                holder.idTv.setTextColor(Color.WHITE);
                holder.timeTv.setTextColor(Color.WHITE);
                holder.distanceTv.setTextColor(Color.WHITE);
                holder.speedTv.setTextColor(Color.WHITE);
            } else {
                holder.idTv.setTextColor(Color.BLACK);
                holder.timeTv.setTextColor(Color.BLACK);
                holder.distanceTv.setTextColor(Color.BLACK);
                holder.speedTv.setTextColor(Color.BLACK);

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any checkpoints are
        // supplied.
        if (checkpointModels != null) {
            return checkpointModels.size();
        }
        return 0;
    }

    /**
     * Getter for checkpoints list
     * @return list of checkpoints
     */
    public List<CheckpointModel> getCheckpointModels() {
        return checkpointModels;
    }

    /**
     * Setter for checkpoints list
     * @param checkpointModels list of checkpoints
     */
    public void setCheckpointModels(List<CheckpointModel> checkpointModels) {
        // The given list reference itself is stored, and the whole data set is rebound because no
        // finer change notification is sent.
        this.checkpointModels = checkpointModels;
        notifyDataSetChanged();
    }

    /**
     * Sets the colour scheme
     * @param theme theme
     */
    public void setTheme(Settings.Theme theme) {
        // Changing the theme re-runs onBindViewHolder for the visible rows, which applies the new
        // text colours.
        this.theme = theme;
        notifyDataSetChanged();
    }

    /**
     * UI holder class
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * id of checkpoint
         */
        TextView idTv;
        /**
         * time in the moment of checkpoint
         */
        TextView timeTv;
        /**
         * distance in the moment of checkpoint
         */
        TextView distanceTv;
        /**
         * speed or pace in the moment of checkpoint
         */
        TextView speedTv;

        /**
         * Constructor
         * @param view main view
         */
        public ViewHolder(View view) {
            super(view);
            idTv = (TextView) view.findViewById(R.id.list_row_checkpoint_id_tv);
            timeTv= (TextView) view.findViewById(R.id.list_row_checkpoint_time_tv);
            distanceTv = (TextView) view.findViewById(R.id.list_row_checkpoint_distance_tv);
            speedTv = (TextView) view.findViewById(R.id.list_row_checkpoint_speed_tv);
        }
    }

}
