package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK, which no registry serves. Events are only logged. The
 * online parameters live in the SharedPreferences file umeng_online_config: nothing fetches them
 * here, so whoever configures the app writes that file.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    public static final String ONLINE_CONFIG = "umeng_online_config";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: parameters are read from " + ONLINE_CONFIG);
    }

    /**
     * The stored parameter, or "" when it is not set.
     */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }
}
