package com.rennenia.altimeter.activities;

import model.HelpItem;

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

		super.setupActivity(savedInstanceState, R.layout.activity_help, getString(R.string.help_label), false, true, true, true, false, false, false, false, true);
		StatusBarHelper.enableEdgeToEdge(this);
		hideLogo();
	}



	private void hideLogo() {
		ImageView v = (ImageView) findViewById(R.id.toolbar_logo);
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
		List<HelpItem> items = new ArrayList<>();
		HelpItem item1 = new HelpItem(getString(R.string.help_elevation_title), R.drawable.start_stop_help_elevation_icon, getString(R.string.help_elevation_description));
		HelpItem item2 = new HelpItem(getString(R.string.help_speed_title), R.drawable.help_speed_logo, getString(R.string.help_speed_description));
		HelpItem item3 = new HelpItem(getString(R.string.help_distance_title), R.drawable.help_distance_logo, getString(R.string.help_distance_description));
		HelpItem item4 = new HelpItem(getString(R.string.help_max_slope_title), R.drawable.help_slope_logo, getString(R.string.help_maxslope_description));
		HelpItem item5 = new HelpItem(getString(R.string.live_ruler_label), R.drawable.help_live_ruler_icon, getString(R.string.help_liveruler_description));
		new HelpItem(getString(R.string.help_duration_title), R.drawable.help_duration_logo, getString(R.string.help_duration_description));
		HelpItem item6 = new HelpItem(getString(R.string.help_energy_title), R.drawable.battery_high_ic_blue, getString(R.string.help_energy_description));
		HelpItem item7 = new HelpItem(getString(R.string.help_checkpoints_title), R.drawable.help_checkpoints_icon, getString(R.string.help_checkpoints_description));
		HelpItem item8 = new HelpItem(getString(R.string.help_avgspeed_title), R.drawable.help_avgspeed_logo, getString(R.string.help_avgspeed_description));
		HelpItem item9 = new HelpItem(getString(R.string.live_pressure_label), R.drawable.help_pressure_ic_blue, getString(R.string.help_pressure_description));
		
		
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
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
