/*
 * Pauses an activity after the user has been detected as still for autopauseTime milliseconds and
 * resumes it when movement is seen again. userActivityChanged receives detected activities. While
 * AltimeterData reports a measured activity, a STILL reading arms a delayed runnable on the
 * Handler and a moving reading cancels it. The AutopauseCallbacks receive autopause when the
 * runnable fires and autostart when an autopaused activity sees movement.
 */
package com.rennenia.altimeter.helpers;

import android.os.Handler;

import com.rennenia.altimeter.interfaces.AutopauseCallbacks;
import com.rennenia.altimeter.utils.AltimeterData;
import com.google.android.gms.location.DetectedActivity;

public class AutopauseController {

    private Handler handler;
    private DetectedActivity previousActivity;
    private AutopauseCallbacks autopauseCallbacks;
    private long autopauseTime;
    private boolean isAutopauseOn;

    public AutopauseController(long autopauseTime, boolean isAutopauseOn, AutopauseCallbacks autopauseCallbacks) {
        this.autopauseTime = autopauseTime;
        this.isAutopauseOn = isAutopauseOn;
        this.autopauseCallbacks = autopauseCallbacks;

        // The Handler binds to the looper of the constructing thread, so the controller must be
        // built on a thread that has one, and the pause runs on that thread.
        handler = new Handler();
    }

    public void setAutopauseOn(boolean autopauseOn) {
        isAutopauseOn = autopauseOn;
        if(!isAutopauseOn){
            try {
                handler.removeCallbacks(pauseActivityRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void newActivity(){
        // Clearing the last reading lets the first STILL of the next activity arm the timer.
        previousActivity = null;
    }

    public void userActivityChanged(DetectedActivity detectedActivity){
        if(isAutopauseOn){
           if(AltimeterData.getInstance().isMeasuringActivity()){
               if(detectedActivity.getType() == DetectedActivity.STILL){
                   // Only the first STILL after movement or after a reset arms the timer, and
                   // repeated STILLs leave it running. With 60000 ms, a STILL at 0 s followed by
                   // more STILLs pauses at 60 s, while a moving reading at 30 s cancels the pause.
                   if(previousActivity != null && previousActivity.getType() != DetectedActivity.STILL){
                       // Removing before posting keeps at most one pause pending.
                       handler.removeCallbacks(pauseActivityRunnable);
                       handler.postDelayed(pauseActivityRunnable, autopauseTime);
                   }else if(previousActivity == null){
                       handler.removeCallbacks(pauseActivityRunnable);
                       handler.postDelayed(pauseActivityRunnable, autopauseTime);
                   }
                   previousActivity = detectedActivity;
               }else{
                   handler.removeCallbacks(pauseActivityRunnable);
                   previousActivity = detectedActivity;
               }
           }else if(AltimeterData.getInstance().isPausedByAutopause()) {
               // While autopaused, any non-STILL reading resumes and becomes previousActivity.
               if (detectedActivity.getType() != DetectedActivity.STILL) {
                   previousActivity = detectedActivity;
                   autostart();
               }
           }
        }
    }

    private Runnable pauseActivityRunnable = new Runnable() {
        @Override
        public void run() {
            autopause();
        }
    };

    private void autopause(){
        autopauseCallbacks.autopause();
    }

    private void autostart(){
        autopauseCallbacks.autostart();
    }
}
