/*
 * Pairs a session id with its activity type. Both fields are set once by the constructor and are
 * only read afterwards, because the class has no setters.
 */
package com.rennenia.altimeter.models;

import app.gpx.io.AppPreferences;

public class ActivityTypeHistoryModel {

    private String sessionId;
    private AppPreferences.ActivityType activityType;

    public ActivityTypeHistoryModel(String sessionId, AppPreferences.ActivityType activityType) {
        this.sessionId = sessionId;
        this.activityType = activityType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public AppPreferences.ActivityType getActivityType() {
        return activityType;
    }
}
