/*
 * Stand-in for the JPush push service's client API (the JPush Android SDK cannot be had here).
 * It delivers no pushes; it keeps the alias and tags the app tells it and answers an alias and
 * tags call at once with success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    /** The broadcast of a notification the user opened, and its extra holding the push's fields as JSON. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    static String alias = "";
    static Set<String> tags = new LinkedHashSet<>();

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context ctx) {
    }

    public static void stopPush(Context ctx) {
    }

    public static void resumePush(Context ctx) {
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
}
