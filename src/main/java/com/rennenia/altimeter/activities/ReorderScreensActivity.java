/*
 * Lets the user reorder the app's screens by dragging rows in a list. loadScreens parses the
 * "screen_order" string, one digit per screen, into ScreenEntry rows carrying each screen's stored
 * visibility, and hands them to a ScreenOrderAdapter. The adapter gets swipeCallback so a row can
 * start a drag through itemTouchHelper. dragCallback forwards each vertical move to the adapter's
 * moveItem and highlights the row being dragged. Since itemTouchHelper is created in loadScreens,
 * drags can start only after the layout is ready.
 */
package com.rennenia.altimeter.activities;

import app.ui.adapter.ScreenOrderAdapter;
import app.ui.adapter.SelectableViewHolder;

import com.rennenia.altimeter.interfaces.OnStartDragListener;

import com.rennenia.altimeter.models.ScreenEntry;

import com.rennenia.altimeter.enums.ScreenEnum;

import app.gpx.io.AppPreferences;

import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.altimeter.R;

import java.util.ArrayList;
import java.util.List;

public class ReorderScreensActivity extends BaseAltimeterActivity {

  // Instance variables
  private ScreenOrderAdapter screenAdapter;
  private RecyclerView screenList;
  private ItemTouchHelper itemTouchHelper;
  /**
   * Routes drag events from ItemTouchHelper to the adapter and toggles the row highlight for the
   * drag.
   */
  private ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
    @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      super.onSelectedChanged(viewHolder, actionState);
      // Any non-idle state, such as an active drag, highlights the row; clearView removes the
      // highlight when the gesture ends.
      if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SelectableViewHolder) {
        ((SelectableViewHolder)viewHolder).highlight();
      }
    }
    // No swipe flags are returned, so rows cannot be swiped away and onSwiped has nothing to do.
    @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // Items may only be dragged vertically
      int dragFlags = ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
      return dragFlags;
    }
    @Override public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      // Each step of a drag passes the current and target adapter positions, e.g. 0 and 1 as the
      // first row passes the second; returning true tells ItemTouchHelper the move was applied.
      screenAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
      return true;
    }
    @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
    @Override public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      if (viewHolder instanceof SelectableViewHolder) {
        ((SelectableViewHolder)viewHolder).clearHighlight();
      }
    }
  };
  /**
   * Given to the adapter so a row can start a drag itself; it relies on itemTouchHelper being set,
   * which happens at the end of loadScreens.
   */
  private OnStartDragListener swipeCallback = new OnStartDragListener() {
    @Override public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
      itemTouchHelper.startDrag(viewHolder);
    }
  };

  // Life cycle
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.setupContentBasic(savedInstanceState, R.layout.reorder_screens_activity, getString(R.string.settings_reorder_screens), false, true, true, true, false, false, false, false, true);
  }

  @Override protected void onLayoutReady() {
    super.onLayoutReady();
    loadScreens();
  }

  /**
   * The AMOLED theme also sets the AMOLED style.
   */
  @Override public void applyAmoledTheme() {
    super.applyAmoledTheme();
    setTheme(R.style.Theme_AppCompat_AMOLED);
  }

  // Internal
  private void loadScreens() {
    ArrayList<ScreenEntry> screens = new ArrayList<>();

    // The default "0123" lists all four screens in order. Each character is parsed as one digit,
    // so digits other than 0 to 3 add no row, and a non-digit makes parseInt throw.
    String order = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("screen_order", "0123");
    for (int i=0; i<order.length(); i++) {
      int index = Integer.parseInt(order.charAt(i) + "");
      switch (index) {
        case 0:
          // screens.size() before each add becomes the entry's position, e.g. order "2013" gives
          // checkpoints 0, chart 1, tracker data 2 and analog 3; visibility uses
          // "screen_<digit>_visible", keyed by the screen digit rather than the position, and
          // defaults to true.
          screens.add(new ScreenEntry(getString(R.string.graph_title), screens.size(), androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screen_" + index + "_visible", true), R.layout.screen_chart, ScreenEnum.CHART));
          break;
        case 1:
          screens.add(new ScreenEntry(getString(R.string.tracker_data_title), screens.size(), androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screen_" + index + "_visible", true), R.layout.screen_tracker_data, ScreenEnum.TRACKER_DATA));
          break;
        case 2:
          screens.add(new ScreenEntry(getString(R.string.location_title), screens.size(), androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screen_" + index + "_visible", true), R.layout.screen_checkpoints, ScreenEnum.CHECKPOINTS));
          break;
        case 3:
          screens.add(new ScreenEntry(getString(R.string.analog_title), screens.size(), androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screen_" + index + "_visible", true), R.layout.screen_analog, ScreenEnum.ANALOG));
          break;
      }
    }

    screenList = findViewById(R.id.screen_list);
    screenAdapter = new ScreenOrderAdapter(this, swipeCallback, screens);
    screenList.setAdapter(screenAdapter);
    // Only the AMOLED theme paints the list black; other themes keep the layout's background.
    if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED) {
      screenList.setBackgroundColor(Color.BLACK);
    }

    // The helper is attached after the adapter is set, and from then on the rows can be dragged.
    itemTouchHelper = new ItemTouchHelper(dragCallback);
    itemTouchHelper.attachToRecyclerView(screenList);
  }
}
