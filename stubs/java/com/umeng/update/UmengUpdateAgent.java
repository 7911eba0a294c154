/*
 * Stand-in for Umeng's update service (its SDK cannot be had here). An update check asks the
 * learning server (serverUrl of the app's config.properties) for the newest version, compares it
 * with the app's version code and tells the listener: 0 with an UpdateResponse, 1 none, 3 no network.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    /**
     * Ignored: checks run on any network, unlike Umeng's agent, which by default checks only on
     * Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /**
     * Ignored: no update dialog is ever shown here, unlike Umeng's agent, which pops one up by
     * default; only the listener hears of an update.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(final Context ctx) {
        final UmengUpdateListener l = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        final int versionCode = versionCode(ctx);
        final String server = serverUrl(ctx);
        new Thread(new Runnable() {
            public void run() {
                int status;
                UpdateResponse r = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(server + "update/check").openConnection();
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    in.close();
                    JSONObject j = new JSONObject(out.toString("UTF-8"));
                    if (j.optInt("versionCode") > versionCode) {
                        r = new UpdateResponse();
                        r.version = j.optString("version");
                        r.updateLog = j.optString("updateLog");
                        r.path = new URL(new URL(server), j.optString("path")).toString();
                        r.new_md5 = j.optString("md5");
                        r.target_size = j.optString("size");
                        status = 0;
                    } else {
                        status = 1;
                    }
                } catch (Exception e) {
                    // Any failure (server, parsing, config) gives 3.
                    status = 3;
                }
                final int s = status;
                final UpdateResponse resp = r;
                main.post(new Runnable() {
                    public void run() {
                        if (l != null) l.onUpdateReturned(s, resp);
                    }
                });
            }
        }).start();
    }

    private static int versionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static String serverUrl(Context ctx) {
        Properties p = new Properties();
        try {
            java.io.File copy = new java.io.File(ctx.getFilesDir(), "config.properties");
            InputStream in = copy.exists() ? new java.io.FileInputStream(copy)
                    : ctx.getResources().openRawResource(ctx.getResources().getIdentifier("config", "raw", ctx.getPackageName()));
            p.load(in);
            in.close();
        } catch (Exception e) {
            return "";
        }
        String url = p.getProperty("serverUrl", "");
        return url.endsWith("/") ? url : url + "/";
    }
}
