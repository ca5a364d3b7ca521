/*
 * Binds MainHistoryFragment's container, progress bar, no-data text and RecyclerView fields to
 * views found by id in the given root, and nulls them in unbind. unbind may run only once; a
 * second call throws IllegalStateException.
 */
package com.rennenia.altimeter.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennenia.altimeter.R;

public class MainHistoryFragment_ViewBinding implements Unbinder {
  private MainHistoryFragment target;

  @UiThread
  public MainHistoryFragment_ViewBinding(MainHistoryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is absent or the view has another type, so the history
    // layout must contain all four.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.history_main_container, "field 'mainContainer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.history_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.noDataTv = Utils.findRequiredViewAsType(source, R.id.no_data_tv, "field 'noDataTv'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.progressBar = null;
    target.noDataTv = null;
    target.recyclerView = null;
  }
}
