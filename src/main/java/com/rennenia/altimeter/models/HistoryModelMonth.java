/*
 * Groups a month's day sessions under a timestamp and duration, with an expanded flag. Unlike the
 * day and single-session models, it takes its initial expanded state from the constructor, and it
 * has no animate flag.
 */
package com.rennenia.altimeter.models;

import java.util.ArrayList;

public class HistoryModelMonth {

	private long timestamp;
	private long duration;
	private ArrayList<HistoryModelDaySession> historyModelDaySessions;
	private boolean isExpanded;

	public HistoryModelMonth(long timestamp, long duration, ArrayList<HistoryModelDaySession> historyModelDaySessions, boolean isExpanded) {
		this.timestamp = timestamp;
		this.duration = duration;
		this.historyModelDaySessions = historyModelDaySessions;
		this.isExpanded = isExpanded;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getDuration() {
		return duration;
	}

	public ArrayList<HistoryModelDaySession> getHistoryModelDaySessions() {
		return historyModelDaySessions;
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
}
