/*
 * Stand-in for Umeng's update service (its SDK cannot be had here): the newest version's facts.
 */
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
    public String new_md5;
    public String target_size;
}
