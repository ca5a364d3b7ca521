/*
 * Spinner adapter that shows subtitles in the closed view and titles in the drop-down list, with
 * colors taken from the app theme. The text color and drop-down background are resolved once in
 * the constructor from the stored theme and again in applyTheme, which then calls
 * notifyDataSetChanged so the spinner redraws with the new colors. Every row is inflated fresh and
 * convertView is never reused. titles and subtitles are parallel arrays; the base ArrayAdapter
 * counts titles, so subtitles needs at least that many entries.
 */
package app.ui.adapter;

import app.R;
import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ColorArrayAdapter extends ArrayAdapter {

    private String[] subtitles;
    private String[] titles;
    private Context context;
    private int textColor;
    private int dropDownBackgroundColor;

    public ColorArrayAdapter(Context context, int id, String[] titles, String[] subtitles) {
        // id is passed to ArrayAdapter as its layout resource, but getView and getDropDownView are
        // both overridden to inflate their own rows.
        super(context, id, titles);

        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;

        // AMOLED gets its own text and background colors; every other theme shares the default
        // pair.
        if (AppPreferences.getTheme(context) == AppPreferences.ThemeMode.AMOLED) {
            textColor = ContextCompat.getColor(getContext(), R.color.textColorPrimaryDarkAmoled);
            dropDownBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorBackgroundAmoled);
        }
        else {
            textColor = ContextCompat.getColor(getContext(), R.color.textColorPrimary);
            dropDownBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        }
    }

    /**
     * convertView is ignored, so a new row is inflated on every call.
     */
    public View createDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_drop_down_item,
                parent, false);

        TextView amountLabel = (TextView)view.findViewById(R.id.spinnerLabel);
        amountLabel.setText(titles[position]);

        // Icon tint is applied to every drop-down row whatever the theme, unlike the closed view,
        // which only gets a text color.
        ViewColorUtils.applyIconTint(view);

        return view;
    }

    public View createView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_spinner_view_item,
                parent, false);

        TextView amountLabel = (TextView)view.findViewById(R.id.spinnerLabel);
        // The closed view shows the subtitle at the same index as the title listed in the
        // drop-down.
        amountLabel.setText(subtitles[position]);
        amountLabel.setTextColor(textColor);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View view = createDropDownView(position, convertView, parent);

        // The background is set here rather than in createDropDownView, so each drop-down row uses
        // the color from the latest applyTheme.
        view.setBackgroundColor(dropDownBackgroundColor);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    /**
     * Repeats the constructor's color choice for the given theme instead of the stored one, then
     * redraws so both the open and closed views pick up the new colors.
     */
    public void applyTheme(AppPreferences.ThemeMode theme) {
        if (theme == AppPreferences.ThemeMode.AMOLED) {
            textColor = ContextCompat.getColor(getContext(), R.color.textColorPrimaryDarkAmoled);
            dropDownBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorBackgroundAmoled);
        }
        else {
            textColor = ContextCompat.getColor(getContext(), R.color.textColorPrimary);
            dropDownBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        }

        notifyDataSetChanged();
    }
}
