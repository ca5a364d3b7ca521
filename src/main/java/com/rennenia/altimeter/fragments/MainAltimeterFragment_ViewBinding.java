/*
 * Binds MainAltimeterFragment's six view fields to views found by id in a given root, and clears
 * them again in unbind, following Butterknife's Unbinder contract. The constructor fills the
 * fields and unbind nulls them. A second unbind throws IllegalStateException.
 */
package com.rennenia.altimeter.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennenia.altimeter.R;

public class MainAltimeterFragment_ViewBinding implements Unbinder {
  private MainAltimeterFragment target;

  @UiThread
  public MainAltimeterFragment_ViewBinding(MainAltimeterFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the fragment's
    // layout must contain all six. main_view_pager and main_pager are both ViewPagers but are
    // bound to separate fields.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", LinearLayout.class);
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mainViewPager'", ViewPager.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'viewPager'", ViewPager.class);
    target.mainIndicatorsLayout = Utils.findRequiredViewAsType(source, R.id.main_indicators_layout, "field 'mainIndicatorsLayout'", LinearLayout.class);
    target.lowestAltitudeTv = Utils.findRequiredViewAsType(source, R.id.lowest_altitude_tv, "field 'lowestAltitudeTv'", TextView.class);
    target.highestAltitudeTv = Utils.findRequiredViewAsType(source, R.id.highest_altitude_tv, "field 'highestAltitudeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAltimeterFragment target = this.target;
    // target is cleared before the fields, so any later unbind sees null and fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.mainViewPager = null;
    target.viewPager = null;
    target.mainIndicatorsLayout = null;
    target.lowestAltitudeTv = null;
    target.highestAltitudeTv = null;
  }
}
