/*
 * Help screen that lists feature explanations, each with a title, an icon and a description, in a
 * RecyclerView. The list is built only after the base class reports the layout ready. The energy
 * entry appears only for premium users, and the AMOLED theme gets a pure black list background.
 */
package com.rennenia.altimeter.activities;

import com.rennenia.altimeter.models.HelpModel;

import app.gpx.io.StatusBarHelper;
import app.gpx.io.AppPreferences;
import app.ui.adapter.ScreenAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.altimeter.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseAltimeterActivity {

	private RecyclerView helpList;
	private ScreenAdapter helpAdapter;

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The base class inflates the layout with the toolbar and help title, and its long flag
		// list configures the toolbar features.
		super.setupContentBasic(savedInstanceState, R.layout.activity_help, getString(R.string.help_label), false, true, true, true, false, false, false, false, true);
		StatusBarHelper.enableEdgeToEdge(this);
		hideLogo();
	}



	private void hideLogo() {
		ImageView v = (ImageView) findViewById(R.id.toolbar_logo);
		// The toolbar logo may be missing from the layout, so it is hidden only when found.
		if(v != null){
			v.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();

		setupHelpList();
	}

	private void setupHelpList() {

		helpList = (RecyclerView) findViewById(R.id.help_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		helpList.setLayoutManager(layoutManager);
		List<HelpModel> items = new ArrayList<>();
		HelpModel item1 = new HelpModel(getString(R.string.help_elevation_title), R.drawable.start_stop_help_elevation_icon, getString(R.string.help_elevation_description));
		HelpModel item2 = new HelpModel(getString(R.string.help_speed_title), R.drawable.help_speed_logo, getString(R.string.help_speed_description));
		HelpModel item3 = new HelpModel(getString(R.string.help_distance_title), R.drawable.help_distance_logo, getString(R.string.help_distance_description));
		HelpModel item4 = new HelpModel(getString(R.string.help_max_slope_title), R.drawable.help_slope_logo, getString(R.string.help_maxslope_description));
		HelpModel item5 = new HelpModel(getString(R.string.live_ruler_label), R.drawable.help_live_ruler_icon, getString(R.string.help_liveruler_description));
		// This duration entry is built but never added to items.
		new HelpModel(getString(R.string.help_duration_title), R.drawable.help_duration_logo, getString(R.string.help_duration_description));
		HelpModel item6 = new HelpModel(getString(R.string.help_energy_title), R.drawable.battery_high_ic_blue, getString(R.string.help_energy_description));
		HelpModel item7 = new HelpModel(getString(R.string.help_checkpoints_title), R.drawable.help_checkpoints_icon, getString(R.string.help_checkpoints_description));
		HelpModel item8 = new HelpModel(getString(R.string.help_avgspeed_title), R.drawable.help_avgspeed_logo, getString(R.string.help_avgspeed_description));
		HelpModel item9 = new HelpModel(getString(R.string.live_pressure_label), R.drawable.help_pressure_ic_blue, getString(R.string.help_pressure_description));
		
		
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
		// The energy help applies only to premium, so it is skipped otherwise and later entries
		// move up a position.
		if(AppPreferences.hasPremiumVersion(this)){
			items.add(item6);
		}
		items.add(item7);
		items.add(item8);
		items.add(item9);
		helpAdapter = new ScreenAdapter(this, items);
		helpList.setAdapter(helpAdapter);
		if(AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED){
			helpList.setBackgroundColor(0xFF000000);
		}
	}

}
