/*
 * Holds the settings of a drawer row and inflates that row from them. A Builder starts from the
 * premium offer's icon and title, its setters change single values and return the Builder for
 * chaining, and build copies its values into a new item. createView reads the item's fields when
 * it is called, so setBackgroundColor changes only rows created afterwards.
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
 * One row of the navigation drawer: an icon, a title and a background. tintVector tints the icon
 * with the title's colour.
 */
public class DrawerItem {

    private final int iconRes;
    private final int titleRes;
    private final boolean tintVector;
    private final boolean clickable;
    /**
     * 0 means no colour of the item's own: the row keeps the layout's background.
     */
    private int backgroundColor;

    /**
     * The builder's values are copied, so changing the builder after build does not affect this
     * item.
     */
    private DrawerItem(Builder builder) {
        iconRes = builder.iconRes;
        titleRes = builder.titleRes;
        tintVector = builder.tintVector;
        clickable = builder.clickable;
        backgroundColor = builder.backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View row = inflater.inflate(R.layout.drawer_item_row, parent, false);
        TextView title = row.findViewById(R.id.drawer_row_text);
        ImageView icon = row.findViewById(R.id.drawer_row_icon);
        title.setText(titleRes);
        icon.setImageResource(iconRes);
        if (tintVector) {
            // The icon takes the title's text colour as the inflated layout sets it, so it follows
            // that colour.
            icon.setColorFilter(title.getCurrentTextColor());
        }
        // A colour of 0 leaves the layout's background in place.
        if (backgroundColor != 0) {
            row.setBackgroundColor(backgroundColor);
        }
        row.setClickable(clickable);
        return row;
    }

    public static class Builder {
        /**
         * Without setIcon or setTitle the row shows the premium offer's icon and title.
         */
        private int iconRes = R.drawable.ic_full_version;
        private int titleRes = R.string.full_version;
        private boolean tintVector;
        /**
         * Rows are clickable unless setClickable(false) is called.
         */
        private boolean clickable = true;
        private int backgroundColor;

        /**
         * Starts from the premium offer's icon and title.
         */
        public static Builder from(Context context) {
            return new Builder();
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTintVector(boolean tintVector) {
            this.tintVector = tintVector;
            return this;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public DrawerItem build() {
            return new DrawerItem(this);
        }
    }
}
