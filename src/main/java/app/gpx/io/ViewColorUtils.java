/*
 * Applies theme-dependent colors to views and builds themed popups and dialogs, picking alternate
 * resources when AppPreferences reports the AMOLED theme. Each apply method resolves a color from
 * the view's context and passes it to a matching set method. That method walks the view tree
 * depth-first through ViewGroup children and styles each leaf by type. Null views are ignored, and
 * so, in the apply methods, are views without a context.
 */
package app.gpx.io;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

public abstract class ViewColorUtils {

    public static void setTextColorRecursive(View view, int color) {
        if (view != null) {
            // A TextView is recoloured and not descended into; other non-group views are left
            // alone.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int index = 0; index < viewGroup.getChildCount(); index++) {
                    setTextColorRecursive(viewGroup.getChildAt(index), color);
                }
            }
        }
    }

    public static PopupMenu wrapWithTheme(View view) {
        // The popup's context is wrapped with one theme resource for AMOLED and another for all
        // other themes.
        return new PopupMenu(new ContextThemeWrapper(view.getContext(), AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED ? 2131951934 : 2131952872), view);
    }

    public static AlertDialog.Builder themedDialogBuilder(Context context) {
        return themedDialogBuilderFor(context, 2131951957);
    }

    public static AlertDialog.Builder themedDialogBuilderFor(Context context, int themeResId) {
        // AMOLED overrides whatever theme the caller passed; otherwise the caller's resource is
        // used as given.
        if (AppPreferences.getTheme(context) == AppPreferences.ThemeMode.AMOLED) {
            themeResId = 2131951625;
        }
        return new AlertDialog.Builder(context, themeResId);
    }

    public static void applyButtonTint(View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        // The color resolves through ContextCompat from the view's own context, with one color
        // resource for AMOLED and another otherwise.
        setButtonAndTextColor(view, ContextCompat.getColor(view.getContext(), AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED ? 2131099765 : 2131099670));
    }

    public static void setButtonAndTextColor(View view, int color) {
        if (view != null) {
            // CompoundButton is a TextView subclass, so it must be tested first; swapping the
            // branches would leave check marks and switches untinted.
            if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                CompoundButtonCompat.setButtonTintList(compoundButton, ColorStateList.valueOf(color));
                compoundButton.setTextColor(color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int index = 0; index < viewGroup.getChildCount(); index++) {
                    setButtonAndTextColor(viewGroup.getChildAt(index), color);
                }
            }
        }
    }

    public static void applyIconTint(View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        setIconColorFilter(view, ContextCompat.getColor(view.getContext(), AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED ? 2131099765 : 2131099670));
    }

    public static void setIconColorFilter(View view, int color) {
        if (view != null) {
            // SRC_IN keeps the icon's alpha shape and replaces its pixels with the color; text
            // views get a plain text color.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int index = 0; index < viewGroup.getChildCount(); index++) {
                    setIconColorFilter(viewGroup.getChildAt(index), color);
                }
            }
        }
    }



    public static void applyTextColor(View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        // Uses the same color choice as applyButtonTint and applyIconTint but recolours text only.
        setTextColorRecursive(view, ContextCompat.getColor(view.getContext(), AppPreferences.getTheme(view.getContext()) == AppPreferences.ThemeMode.AMOLED ? 2131099765 : 2131099670));
    }
}
