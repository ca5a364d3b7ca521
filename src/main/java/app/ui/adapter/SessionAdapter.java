/*
 * Binds a list of CheckpointModel entries into rows, formatting each checkpoint's time as a clock
 * string and its distance and pace through UnitsFormatter. setSessions and setTheme replace the
 * list or the theme and redraw every row. A null list shows zero rows. A null entry returns before
 * any view is set, so a recycled row keeps its previous text.
 */
package app.ui.adapter;

import app.R;
import app.gpx.io.AppPreferences;
import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.utils.UnitsFormatter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rows show a CheckpointModel's index, duration, distance and pace, with text color chosen from the
 * theme.
 */
public class SessionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List sessions;
    private AppPreferences.ThemeMode theme;

    public SessionAdapter(Context context, List sessions, AppPreferences.ThemeMode theme) {
        this.context = context;
        this.sessions = sessions;
        this.theme = theme;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_checkpoint_list_item, parent, false);
        return new SessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSession((SessionViewHolder) holder, position);
    }

    public void bindSession(SessionViewHolder holder, int position) {
        // Entries must be CheckpointModel instances, or this cast throws.
        CheckpointModel checkpoint = (CheckpointModel) sessions.get(position);

        if (checkpoint == null) {
            return;
        }

        // The index shown is one-based, so position 0 shows "1".
        holder.indexView.setText("" + (position+ 1));

        String duration;

        // At one hour (3,600,000 ms) or more, hours are shown, for example 3,725,000 ms gives
        // 01:02:05; below that, 125,000 ms gives 02:05.
        if (checkpoint.getTime() >= 3600000) {
            // Hours are not wrapped, so 25 hours prints as 25.
            duration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(checkpoint.getTime()),
                    TimeUnit.MILLISECONDS.toMinutes(checkpoint.getTime())
                            % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(checkpoint.getTime())
                            % TimeUnit.MINUTES.toSeconds(1));
        }
        else {
            // The minute modulo changes nothing here, because the time is under an hour.
            duration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(checkpoint.getTime())
                            % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(checkpoint.getTime())
                            % TimeUnit.MINUTES.toSeconds(1));
        }

        holder.durationView.setText(duration);
        // A new UnitsFormatter is created for each bind, both for distance and again for pace.
        holder.distanceView.setText(new UnitsFormatter(context).getFormattedDistance(checkpoint.getDistanceInMeters()));

        // A pace of exactly zero prints a dash instead of a formatted pace.
        if (checkpoint.getPace() == 0) {
            holder.paceView.setText("-");
        }
        else {
            holder.paceView.setText(new UnitsFormatter(context)
                    .formatPace(context, checkpoint.getPace()));
        }

        // BLACK, BLACK_OLD and AMOLED all get white text, and every other theme gets black; color
        // is set on every bind, because recycled rows may carry another theme's color.
        if (theme == AppPreferences.ThemeMode.BLACK) {
            holder.indexView.setTextColor(Color.WHITE);
            holder.durationView.setTextColor(Color.WHITE);
            holder.distanceView.setTextColor(Color.WHITE);
            holder.paceView.setTextColor(Color.WHITE);
        }
        else if (theme == AppPreferences.ThemeMode.BLACK_OLD
                || theme == AppPreferences.ThemeMode.AMOLED) {

            holder.indexView.setTextColor(Color.WHITE);
            holder.durationView.setTextColor(Color.WHITE);
            holder.distanceView.setTextColor(Color.WHITE);
            holder.paceView.setTextColor(Color.WHITE);
        }
        else {
            holder.indexView.setTextColor(Color.BLACK);
            holder.durationView.setTextColor(Color.BLACK);
            holder.distanceView.setTextColor(Color.BLACK);
            holder.paceView.setTextColor(Color.BLACK);
        }
    }

    public void setSessions(List sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    public void setTheme(AppPreferences.ThemeMode theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return (sessions != null ? sessions.size() : 0);
    }

    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;
        TextView durationView;
        TextView distanceView;
        TextView paceView;

        public SessionViewHolder(View itemView) {
            super(itemView);

            indexView = (TextView) itemView.findViewById(R.id.indexView);
            durationView = (TextView) itemView.findViewById(R.id.durationView);
            distanceView = (TextView) itemView.findViewById(R.id.distanceView);
            paceView = (TextView) itemView.findViewById(R.id.paceView);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it show only after a notify call.
     */
    public List getSessions() {
        return sessions;
    }
}
