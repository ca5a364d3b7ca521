/*
 * Colors the area behind the system status bar and pads or clears padding on the activity's
 * content view for window insets. Both color setters paint the content view and install an insets
 * listener on it. On each dispatch that listener records the status-bar height in static state and
 * sets a flag that insets have arrived. The fit path then recolors or adds a tagged status-bar
 * view in the decor view and pads content by bar, cutout and keyboard insets, or hides that view.
 * The no-fit path clears the padding.
 */
package app.gpx.io;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class StatusBarHelper {

	// set once window insets have been received
	private static boolean insetsApplied;
	/**
	 * Holds the top inset of the status bars from the latest dispatch, shared across activities
	 * because it is static.
	 */
	private static int bottomInset;

	public static void setStatusBarColor(Activity activity, int statusBarColor, final boolean fitSystemWindow) {
		View content = activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}

		content.setBackgroundColor(statusBarColor);
		// Setting a listener replaces any earlier one on this view, so the latest call decides
		// between the fit and no-fit behavior.
		ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> onApplyInsets(fitSystemWindow, activity, statusBarColor, v, insets));
	}

	public static void setStatusBarColorNoFit(Activity activity, int statusBarColor) {
		View content = activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}

		content.setBackgroundColor(statusBarColor);
		ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> onApplyInsetsNoFit(v, insets));
	}

	/**
	 * A tagged view that already exists is made visible and recolored. A new one is built only
	 * after an insets dispatch. Otherwise null is returned, so callers must handle a null result.
	 */
	public static View ensureStatusBarView(Window window, int statusBarColor, boolean has_api_20, int statusBarHeight) {
		ViewGroup parent_view = (ViewGroup) (has_api_20 ? window.getDecorView() : window.findViewById(android.R.id.content));

		View statusBarView = findViewByTag(parent_view, "status_bar");
		if (statusBarView != null) {
			if (statusBarView.getVisibility() == View.GONE) {
				statusBarView.setVisibility(View.VISIBLE);
			}
			statusBarView.setBackgroundColor(statusBarColor);
		} else if (insetsApplied) {
			statusBarView = createStatusBarView(window.getContext(), statusBarColor, statusBarHeight);
			parent_view.addView(statusBarView);
		}
		return statusBarView;
	}

	private static View createStatusBarView(Context context, int statusBarColor, int statusBarHeight) {
		View statusBarView = new View(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
		statusBarView.setLayoutParams(params);
		statusBarView.setBackgroundColor(statusBarColor);
		statusBarView.setTag("status_bar");
		return statusBarView;
	}

	public static void enableEdgeToEdge(ComponentActivity activity) {
		// only on API 30 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			androidx.activity.EdgeToEdge.enable(activity);
		}
	}

	// helper function to find View by Tag
	private static View findViewByTag(ViewGroup parent, String tag) {
		// Only direct children are checked, so a tagged view nested deeper is not found.
		for (int i = 0; i < parent.getChildCount(); i++) {
			final View child = parent.getChildAt(i);
			if (tag.equals(child.getTag())) {
				return child;
			}
		}


		return null;
	}

	// FIT!!!
	private static WindowInsetsCompat onApplyInsets(final boolean checkInsets, Activity activity, int statusBarColor, View v, WindowInsetsCompat insets) {
		// Without platform insets, nothing is recorded and no padding is changed.
		if (insets.toWindowInsets() == null) {
			return WindowInsetsCompat.CONSUMED;
		}

		WindowInsetsCompat defaultInsets = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets());

		androidx.core.graphics.Insets defaultInsetsTypes = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());

		// This top inset becomes the height of any status-bar view created below, for example 24
		// px gives a 24 px tall strip.
		bottomInset = defaultInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

		// The flag must be set before the call below, because ensureStatusBarView creates a view
		// only once it is true.
		insetsApplied = true;

		if (checkInsets) {
			ensureStatusBarView(activity.getWindow(), statusBarColor, true, bottomInset);
		} else {
			ViewGroup parent_view = (ViewGroup) activity.getWindow().getDecorView();
			View currStatusBarView = findViewByTag(parent_view, "status_bar");
			if (currStatusBarView != null) {
				currStatusBarView.setVisibility(View.GONE);
			}
		}

		// Apply padding as needed
		v.setPadding(
				defaultInsetsTypes.left, defaultInsetsTypes.top,
				defaultInsetsTypes.right, defaultInsetsTypes.bottom);


		// Returning CONSUMED stops the insets from reaching this view's children.
		return WindowInsetsCompat.CONSUMED;
	}

	// NO-FIT!!!
	private static WindowInsetsCompat onApplyInsetsNoFit(View v, WindowInsetsCompat insets) {
		if (insets.toWindowInsets() == null) {
			return WindowInsetsCompat.CONSUMED;
		}

		WindowInsetsCompat defaultInsets = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets());

		insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());

		bottomInset = defaultInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

		insetsApplied = true;

		// Zero padding lets the content draw under the system bars.
		v.setPadding(
				0,0,
				0, 0);


		return WindowInsetsCompat.CONSUMED;
	}


}
