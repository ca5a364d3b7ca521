package com.rennenia.altimeter.models;

import com.rennenia.altimeter.utils.Settings;

/**
 * Records which activity type belongs to a session, keyed by session id; both fields are fixed at
 * construction.
 */
public class ActivityTypeHistoryModel {

    private String sessionId;
    private Settings.ActivityType activityType;

    public ActivityTypeHistoryModel(String sessionId, Settings.ActivityType activityType) {
        this.sessionId = sessionId;
        this.activityType = activityType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Settings.ActivityType getActivityType() {
        return activityType;
    }
}
