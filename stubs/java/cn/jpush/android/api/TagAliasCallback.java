/*
 * Stand-in for the JPush push service's client API (the JPush Android SDK cannot be had here):
 * the answer to setting an alias and tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
