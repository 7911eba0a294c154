/*
 * Stand-in for Umeng's update service (its SDK cannot be had here): the answer of an update check,
 * 0 with a newer version, 1 none, 3 no network.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
