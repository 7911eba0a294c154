/*
 * Stand-in for the JPush push service's client API (the JPush Android SDK cannot be had here).
 * It delivers no pushes; it keeps what the app tells it (alias, tags, stopped or not) and answers
 * an alias and tags call at once with success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    /** The broadcast of a notification the user opened, and its extra holding the push's fields as JSON. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    static boolean debugMode;
    static Context context;
    static boolean stopped;
    static String alias = "";
    static Set<String> tags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void stopPush(Context ctx) {
        stopped = true;
    }

    public static void resumePush(Context ctx) {
        stopped = false;
    }

    public static boolean isPushStopped(Context ctx) {
        return stopped;
    }

    /** A null alias or null tags leave that part as it is. */
    public static void setAliasAndTags(Context ctx, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = new LinkedHashSet<>(newTags);
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
