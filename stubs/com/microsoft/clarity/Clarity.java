// Stand-in for Microsoft Clarity (not served): records nothing, keeps whether it runs.
package com.microsoft.clarity;

import android.content.Context;
import android.util.Log;

public class Clarity {

    private static boolean running;

    public static boolean initialize(Context context, ClarityConfig config) {
        Log.i("Clarity", "recording for project " + config.projectId);
        running = true;
        return true;
    }

    public static boolean pause() {
        running = false;
        return true;
    }

    public static boolean resume() {
        running = true;
        return true;
    }
}
