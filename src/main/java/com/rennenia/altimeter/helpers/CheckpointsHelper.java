/*
 * Splits an activity into checkpoint segments, each with its duration, distance, average speed and
 * pace. Speed samples passed to addSpeed pile up until a checkpoint is made. checkForCheckpoint
 * makes one when the time limit (TIME mode) or the distance limit (DISTANCE mode) is reached since
 * the previous checkpoint, while checkForLastCheckpoint makes one at once. Each checkpoint clears
 * the speed samples, moves the time and distance baselines to the current values and is appended
 * to the list. startNewActivity resets all of this.
 */
package com.rennenia.altimeter.helpers;

import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckpointsHelper {

    private CheckpointMode checkpointMode;
    private long checkpointModeTimeLimit, checkpointModeDistanceLimit;
    private List<CheckpointModel> checkpointModels;
    private List<Float> averageSpeedList;
    /**
     * Both baselines start at 0, so the time and distance passed in are taken as totals since the
     * activity began.
     */
    private long lastCheckpointTime;
    private long lastCheckpointDistance;
    private String sessionId;

    public enum CheckpointMode {
        NONE,
        TIME,
        DISTANCE;
    }

    public CheckpointsHelper(String sessionId, CheckpointMode mode, long modeTimeLimit, long modeDistanceLimit) {
        checkpointMode = mode;
        checkpointModeTimeLimit = modeTimeLimit;
        checkpointModeDistanceLimit = modeDistanceLimit;
        checkpointModels = new ArrayList<>();
        averageSpeedList = new ArrayList<>();
        this.sessionId = sessionId;
        lastCheckpointTime = 0;
        lastCheckpointDistance = 0;
    }

    /**
     * Clears the existing lists rather than replacing them, so a list obtained earlier from
     * getCheckpointModels is emptied too.
     */
    public void startNewActivity(String sessionId) {
        this.sessionId = sessionId;
        lastCheckpointTime = 0;
        lastCheckpointDistance = 0;
        checkpointModels.clear();
        averageSpeedList.clear();
    }

    public void setCheckpointMode(CheckpointMode checkpointMode) {
        this.checkpointMode = checkpointMode;
    }

    public void setCheckpointModeTimeLimit(long checkpointModeTimeLimit) {
        this.checkpointModeTimeLimit = checkpointModeTimeLimit;
    }

    public void setCheckpointModeDistanceLimit(long checkpointModeDistanceLimit) {
        this.checkpointModeDistanceLimit = checkpointModeDistanceLimit;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<CheckpointModel> getCheckpointModels() {
        return checkpointModels;
    }

    public void addSpeed(float speed) {
        averageSpeedList.add(speed);
    }

    /**
     * Records a checkpoint for whatever has passed since the last one, without checking any limit.
     * This happens in every mode except NONE, where it returns null.
     */
    public CheckpointModel checkForLastCheckpoint(long currentTime, long currentDistance) {
        CheckpointModel checkpointModel = null;
        if (checkpointMode == CheckpointMode.NONE) {
            // do nothing
        } else {
            float averageSpeed = 0;
            for (Float speed : averageSpeedList) {
                averageSpeed += speed;
            }
            // With no speed samples this is 0 / 0 = NaN, which the next line replaces with 0.
            averageSpeed = averageSpeed / averageSpeedList.size();
            if (Float.isNaN(averageSpeed)) averageSpeed = 0;
            // Works out to (time delta × 1000) / distance delta, so 300000 and 1000 give 300000. A
            // zero distance gives Infinity, which the cast turns into Long.MAX_VALUE and the check
            // below resets to 0. Zero time with zero distance gives NaN, which the cast turns into
            // 0.
            long pace = (long) (((currentTime - lastCheckpointTime) / 1000.0f / 60.0f) / ((currentDistance - lastCheckpointDistance) / 1000.0f) * 60.0f * 1000.0f);
            if (pace > 1000000000000l) {
                pace = 0;
            }
            averageSpeedList.clear();
            checkpointModel = new CheckpointModel(currentTime - lastCheckpointTime, currentDistance - lastCheckpointDistance, averageSpeed, pace);
            lastCheckpointTime = currentTime;
            lastCheckpointDistance = currentDistance;
            checkpointModels.add(checkpointModel);
        }
        return checkpointModel;
    }

    /**
     * Returns the new checkpoint, or null in NONE mode or when the limit for the current mode has
     * not been reached. Any mode other than NONE and TIME uses the distance limit.
     */
    public CheckpointModel checkForCheckpoint(long currentTime, long currentDistance) {
        CheckpointModel checkpointModel = null;
        if (checkpointMode == CheckpointMode.NONE) {
            // do nothing
        } else if (checkpointMode == CheckpointMode.TIME) {
            // The limit is compared with the time passed since the last checkpoint, not with the
            // total time.
            if (currentTime - lastCheckpointTime >= checkpointModeTimeLimit) {
                float averageSpeed = 0;
                for (Float speed : averageSpeedList) {
                    averageSpeed += speed;
                }
                averageSpeed = averageSpeed / averageSpeedList.size();
                if (Float.isNaN(averageSpeed)) averageSpeed = 0;
                long pace = (long) (((currentTime - lastCheckpointTime) / 1000.0f / 60.0f) / ((currentDistance - lastCheckpointDistance) / 1000.0f) * 60.0f * 1000.0f);
                if (pace > 1000000000000l) {
                    pace = 0;
                }
                LogUtils.log("PACE: "+pace);
                averageSpeedList.clear();
                checkpointModel = new CheckpointModel(currentTime - lastCheckpointTime, currentDistance - lastCheckpointDistance, averageSpeed, pace);
                lastCheckpointTime = currentTime;
                lastCheckpointDistance = currentDistance;
                checkpointModels.add(checkpointModel);
            }
        }
        else {
            if (currentDistance - lastCheckpointDistance >= checkpointModeDistanceLimit) {
                float averageSpeed = 0;
                for (Float speed : averageSpeedList) {
                    averageSpeed += speed;
                }
                averageSpeed = averageSpeed / averageSpeedList.size();
                if (Float.isNaN(averageSpeed)) averageSpeed = 0;
                long pace = (long) (((currentTime - lastCheckpointTime) / 1000.0f / 60.0f) / ((currentDistance - lastCheckpointDistance) / 1000.0f) * 60.0f * 1000.0f);
                if (pace > 1000000000000l) {
                    pace = 0;
                }
                averageSpeedList.clear();
                checkpointModel = new CheckpointModel(currentTime - lastCheckpointTime, currentDistance - lastCheckpointDistance, averageSpeed, pace);
                lastCheckpointTime = currentTime;
                lastCheckpointDistance = currentDistance;
                checkpointModels.add(checkpointModel);
            }
        }
        return checkpointModel;
    }
}
