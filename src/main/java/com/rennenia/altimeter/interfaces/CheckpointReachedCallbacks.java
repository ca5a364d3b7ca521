/*
 * Declares a callback that receives the CheckpointModel of a reached checkpoint.
 */
package com.rennenia.altimeter.interfaces;

import com.rennenia.altimeter.models.CheckpointModel;

public interface CheckpointReachedCallbacks {

    void onCheckpointReached(CheckpointModel checkpointModel);
}
