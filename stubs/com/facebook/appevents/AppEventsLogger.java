// Stand-in for the Facebook SDK's AppEventsLogger (not rebuilt here): logs each activation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "app activated: " + context.getPackageName());
    }
}
