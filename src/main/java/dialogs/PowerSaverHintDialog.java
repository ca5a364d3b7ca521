/*
 * Shows a help dialog with a checkbox bound directly to the show-dialog-point-help preference and
 * a warning line for users without premium. Each toggle is written to preferences at once. The
 * close text dismisses the dialog and reports the inverse of the checkbox to the listener.
 */
package dialogs;

import app.gpx.io.AppPreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.rennenia.altimeter.R;

public class PowerSaverHintDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView okText, warningText;
    private AppCompatCheckBox dontShowCheckbox;
    private final Context context;
    private final HintDialogListener listener;

    public PowerSaverHintDialog(final Context context, HintDialogListener listener) {
        super(context, R.style.Theme_App_Dialog_NoTitle);
        setContentView(R.layout.dialog_point_help);
        setCancelable(true);
        this.listener = listener;
        this.context = context;
        initViews();
    }

    private void initViews() {
        okText = findViewById(R.id.closeTxt);
        dontShowCheckbox = findViewById(R.id.checkbox);
        warningText = findViewById(R.id.limitWarnTxt);
        // The saved state is applied before the listener is attached, so restoring it writes
        // nothing back.
        dontShowCheckbox.setChecked(AppPreferences.isShowDialogPointHelp(context));
        dontShowCheckbox.setOnCheckedChangeListener(this);
        okText.setOnClickListener(this);
        // The limit warning appears only without premium.
        if (AppPreferences.hasPremiumVersion(getContext())) {
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setVisibility(View.VISIBLE);
        }
        applyAmoledTheme();
    }

    /**
     * Recursive tint; CompoundButton is tested before TextView because it is a TextView subclass
     * that also needs its button tinted.
     */
    private void applyTint(View v, int col) {
        if (v == null) return;
        if (v instanceof ViewGroup) {
            int childCount = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyTint(((ViewGroup) v).getChildAt(i), col);
            }
        } else if (v instanceof CompoundButton) {
            ColorStateList colorStateList = ColorStateList.valueOf(col);
            CompoundButtonCompat.setButtonTintList((CompoundButton) v, colorStateList);
            ((CompoundButton) v).setTextColor(col);
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(col);
        }
    }

    /**
     * Only the AMOLED theme changes colours here.
     */
    private void applyAmoledTheme() {
        if (AppPreferences.getTheme(context) == AppPreferences.ThemeMode.AMOLED) {
            View rl = findViewById(R.id.root);
            rl.setBackgroundResource(R.drawable.dialog_background_gradient_amoled);
            applyTint(rl.findViewById(R.id.btnsLayout), ContextCompat.getColor(getContext(), R.color.amoled_dialog_text));
            findViewById(R.id.bg).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.amoled_background));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is saved immediately, so the value holds even when the dialog is closed by
        // back or an outside touch instead of the close text.
        AppPreferences.setShowDialogPointHelp(context, isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeTxt) {
            dismiss();
            // Dismisses first, then passes the negated checkbox state, so a ticked box reports
            // false.
            if (listener != null) listener.onConfirmed(!dontShowCheckbox.isChecked());
        }
    }

    public interface HintDialogListener {
        void onConfirmed(boolean isShowAgain);
    }
}
