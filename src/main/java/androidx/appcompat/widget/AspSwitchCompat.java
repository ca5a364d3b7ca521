package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AspSwitchCompat extends SwitchCompat {
	private boolean mSettingChecked = false;

    public AspSwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isShown() {
		// While setChecked runs, only this view's own visibility decides whether it counts as shown.
		if (mSettingChecked) {
			return getVisibility() == VISIBLE;
		}
		return super.isShown();
	}

	@Override
	public void setChecked(boolean checked) {
		// The flag is set only around super.setChecked, so isShown calls made during it skip the
		// ancestor visibility check.
		mSettingChecked = true;
		super.setChecked(checked);
		mSettingChecked = false;
	}
}
