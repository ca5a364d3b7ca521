/*
 * Pairs a session id with a long time value; both are set once by the constructor and are only
 * read afterwards.
 */
package com.rennenia.altimeter.models;

public class TimeDataModel {

    private String sessionId;
    private long time;

    public TimeDataModel(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
