/*
 * Summarizes one day in the history: its timestamp, duration, lowest and highest altitude, and the
 * list of single sessions for that day, all fixed at construction. Besides this data it carries
 * two flags for display. The expanded state is switched by expand and collapse. The animate flag
 * is set to true by the constructor and can be cleared through setAnimate.
 */
package com.rennenia.altimeter.models;

import java.util.ArrayList;

public class HistoryModelDaySession {

	private long timestamp;
	private long duration;
	private int lowestAlatitude;
	private int highestAltitude;
	private ArrayList<HistoryModelSingleSession> historyModelSingleSessions;
	private boolean isExpanded;
	private boolean animate;

	public HistoryModelDaySession(long timestamp, long duration, int lowestAlatitude, int highestAltitude, ArrayList<HistoryModelSingleSession> historyModelSingleSessions) {
		this.timestamp = timestamp;
		this.duration = duration;
		this.lowestAlatitude = lowestAlatitude;
		this.highestAltitude = highestAltitude;
		this.historyModelSingleSessions = historyModelSingleSessions;
		// Animation is on by default for a new day entry, while isExpanded keeps its Java default
		// of false until expand is called.
		this.animate = true;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getDuration() {
		return duration;
	}

	public int getLowestAlatitude() {
		return lowestAlatitude;
	}

	public int getHighestAltitude() {
		return highestAltitude;
	}

	public ArrayList<HistoryModelSingleSession> getHistoryModelSingleSessions() {
		return historyModelSingleSessions;
	}

	public void expand() {
		isExpanded = true;
	}

	public void collapse() {
		isExpanded = false;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public boolean doAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}
}
