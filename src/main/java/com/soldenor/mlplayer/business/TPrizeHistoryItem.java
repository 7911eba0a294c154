/*
 * Native-backed prize history record exposing level, prize title and draw time through native
 * getters and setters. The native object is released in finalize.
 */
package com.soldenor.mlplayer.business;

public class TPrizeHistoryItem extends CMItem {
    public TPrizeHistoryItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle without calling nativeConstructor, yet finalize still calls
     * nativeDestructor for it.
     */
    protected TPrizeHistoryItem(int id) {
        super(0);
        mNativeObj = id;
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();

    private native void nativeDestructor();

    public native CMItem Clone();

    public native int GetLevel();

    public native boolean SetLevel(int nLevel);

    public native String GetPrizeTitle();

    public native boolean SetPrizeTitle(String strTitle);

    public native String GetDrawTime();

    public native boolean SetDrawTime(String strDrawTime);
}
