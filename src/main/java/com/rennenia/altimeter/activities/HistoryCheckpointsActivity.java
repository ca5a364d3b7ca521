/*
 * Shows the checkpoints of one recorded session, whose id comes from the "session_id" intent
 * extra. Once the base layout is ready the views are bound, and an AsyncTask on the shared thread
 * pool reads the checkpoints from the database. It shows a progress bar during the load and fills
 * a light-themed list afterwards; a failed load only hides the bar.
 */
package com.rennenia.altimeter.activities;

import altimeter.storage.AltimeterDatabase;

import app.gpx.io.StatusBarHelper;
import app.gpx.io.AppPreferences;
import app.ui.adapter.SessionAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.altimeter.R;

import java.util.List;

public class HistoryCheckpointsActivity extends BaseAltimeterActivity {

	private ProgressBar progressBar;
	private RecyclerView checkpointList;
	private SessionAdapter checkpointAdapter;
	private TextView durationView;
	private TextView maxSpeedView;
	private TextView averageSpeedView;
	private TextView distanceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The base class inflates the checkpoint layout under the history title; the views are
		// looked up later in onLayoutReady.
		super.setupContentBasic(savedInstanceState, R.layout.activity_hist_checkpoints, getString(R.string.history_label), true, true, false, false, false, false, false, false, true);
		StatusBarHelper.enableEdgeToEdge(this);

	}



	/**
	 * The list is always rendered in the light theme, to match the black summary labels set in
	 * initCheckpointViews.
	 */
	private void showCheckpoints(List checkpoints){

		checkpointAdapter = new SessionAdapter(this, checkpoints, AppPreferences.ThemeMode.LIGHT);
		checkpointList.setAdapter(checkpointAdapter);
	}

	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();

		initCheckpointViews();
	}

	private void initCheckpointViews(){

		Intent intent = getIntent();
		// A missing extra gives null here, which is passed to the database query.
		String sessionId = intent.getStringExtra("session_id");
		progressBar = (ProgressBar)findViewById(R.id.main_progress_bar);
		checkpointList = (RecyclerView)findViewById(R.id.hist_checkpoints_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		checkpointList.setLayoutManager(layoutManager);

		durationView = (TextView)findViewById(R.id.top_duration_label);
		maxSpeedView = (TextView)findViewById(R.id.top_max_speed_label);
		averageSpeedView = (TextView)findViewById(R.id.top_average_speed_label);
		distanceView = (TextView)findViewById(R.id.top_distance_label);


		durationView.setTextColor(Color.BLACK);
		maxSpeedView.setTextColor(Color.BLACK);
		averageSpeedView.setTextColor(Color.BLACK);
		distanceView.setTextColor(Color.BLACK);

		CheckpointLoader task = new CheckpointLoader();
		// Runs on the parallel thread pool so this load is not queued behind other AsyncTasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionId);
	}



	private class CheckpointLoader extends AsyncTask<String, Void, List>{

		/**
		 * Any database exception is printed and turned into a null result, which the UI treats as
		 * nothing to show.
		 */
		protected List loadCheckpoints(String ...sessions){

			try{
				List checkpoints = AltimeterDatabase.getInstance(getApplicationContext()).getCheckpoints(sessions[0]);

				return checkpoints;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}


		}

		/**
		 * Runs via onPostExecute on the UI thread; the spinner is hidden whether or not the load
		 * succeeded.
		 */
		protected void onCheckpointsLoaded(List checkpoints){
			super.onPostExecute(checkpoints);

			progressBar.setVisibility(View.GONE);
			if(checkpoints!=null){
				showCheckpoints(checkpoints);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List doInBackground(String... arg0) {
			return loadCheckpoints(arg0);
		}

		@Override
		protected void onPostExecute(List result) {
			onCheckpointsLoaded(result);
		}

	}

}
