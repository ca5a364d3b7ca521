/*
 * RecyclerView adapter that fills one row per HelpModel from a list, with each row's three views
 * found once in ScreenViewHolder and set again on every bind. Under the AMOLED theme, icon tint is
 * applied only when a row is created, so a theme change reaches existing rows only through new
 * view holders.
 */
package app.ui.adapter;

import app.R;
import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;
import com.rennenia.altimeter.models.HelpModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows show a HelpModel's title, icon and subtitle.
 */
public class ScreenAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;

    public ScreenAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ScreenViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_screen_item, parent, false);

        ScreenViewHolder holder = new ScreenViewHolder(view);

        if (AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            ViewColorUtils.applyIconTint(view);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // The count reads the list directly, so any change to the list must be followed by the
        // matching notify call before the RecyclerView lays out again.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only ever creates ScreenViewHolder instances.
        bindScreen((ScreenViewHolder) holder, pos);
    }

    public void bindScreen(final ScreenViewHolder holder, int pos) {
        // Each entry must be a HelpModel, or the cast throws.
        HelpModel item = (HelpModel) items.get(pos);
        holder.titleView.setText(item.getTitle());
        // getIcoResId must return a drawable resource id, since setImageResource resolves it as
        // one.
        holder.iconView.setImageResource(item.getIcoResId());
        holder.subtitleView.setText(item.getDescription());
    }

    public static class ScreenViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView iconView;
        private TextView subtitleView;

        /**
         * Views are looked up once per holder, so binding a row does no findViewById.
         */
        public ScreenViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.screenTitleView);
            iconView = (ImageView) itemView.findViewById(R.id.screenIconView);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitleView);
        }
    }
}
