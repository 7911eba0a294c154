/*
 * Stand-in for aSmack's SmackAndroid (only in Smack 4.0.x and aSmack, which cannot be had here):
 * the one-time set-up of the XMPP library on Android. The app's chat needs nothing of it here.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid instance;

    public static synchronized SmackAndroid init(Context ctx) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
