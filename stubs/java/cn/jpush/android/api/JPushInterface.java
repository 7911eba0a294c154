/*
 * Stand-in for the JPush push service's client API (the JPush Android SDK cannot be had here).
 * It delivers no pushes; it only keeps what the app tells it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    static boolean debugMode;
    static Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
