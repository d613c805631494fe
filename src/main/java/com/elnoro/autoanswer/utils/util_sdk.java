/*
 * Picks between older and newer platform APIs by SDK level, so callers get one method each for
 * setting a background, reading the screen size, listing recent tasks and choosing a microphone
 * source.
 */
package com.elnoro.autoanswer.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Display;
import android.view.View;

import java.util.List;

@SuppressLint("NewApi")
public class util_sdk {
    @SuppressWarnings("deprecation")
    public static void setBackground(View v, Drawable drawable) {
        
        // Below Jelly Bean, only the deprecated setBackgroundDrawable exists. From Jelly Bean on,
        // setBackground does the same job.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }

    public static Point GetScreenSize(Display display) {
        Point size;
        // Before Honeycomb MR2, Display.getSize is not available, so width and height are copied
        // one at a time. Either branch returns a new Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            int width = display.getWidth();
            int height = display.getHeight();
            size = new Point();
            size.x = width;
            size.y = height;

        } else {
            size= new Point();
            display.getSize(size);
        }
        
        
        return size;
    }

    /**
     * Asks for at most 50 recent tasks. Older versions include tasks excluded from recents, and
     * newer ones leave out tasks that are no longer available.
     */
    public static List<ActivityManager.RecentTaskInfo> GetRecentTasks(ActivityManager am) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return am.getRecentTasks(50, ActivityManager.RECENT_WITH_EXCLUDED);
        } else {
            return am.getRecentTasks(50, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        }
    }

    /**
     * Uses the voice-recognition audio source from Ice Cream Sandwich on, and the plain microphone
     * before that.
     */
    public static int GetAudioSource() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return MediaRecorder.AudioSource.MIC;
        } else {
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        }
    }
}
