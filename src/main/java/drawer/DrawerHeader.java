/*
 * Holds the icon, title and width of the drawer's header and inflates the header view from them.
 * The only way to build one is through Builder, which passes its three values to the private
 * constructor.
 */
package drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.altimeter.R;

/**
 * The top of the navigation drawer: the maker's icon and name. width is the drawer's width in
 * pixels.
 */
public class DrawerHeader {

    private final int iconRes;
    private final int titleRes;
    private final int width;

    private DrawerHeader(int iconRes, int titleRes, int width) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The view is not attached to parent here; the caller adds it.
        View header = inflater.inflate(R.layout.drawer_header, parent, false);
        ((ImageView) header.findViewById(R.id.drawer_header_icon)).setImageResource(iconRes);
        ((TextView) header.findViewById(R.id.drawer_header_title)).setText(titleRes);
        return header;
    }

    public static class Builder {
        private final int iconRes;
        private final int titleRes;
        private final int width;

        public Builder(Context context, int iconRes, int titleRes, int width) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.width = width;
        }

        /**
         * Each call gives a new header with the values passed to the Builder's constructor.
         */
        public DrawerHeader build() {
            return new DrawerHeader(iconRes, titleRes, width);
        }
    }
}
