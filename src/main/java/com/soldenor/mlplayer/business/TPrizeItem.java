/*
 * Native-backed prize record with only a level and a title. The public constructor creates the
 * native object, the protected one adopts a handle, and finalize destroys it.
 */
package com.soldenor.mlplayer.business;

public class TPrizeItem extends CMItem {
    public TPrizeItem() {
        super(0);
        nativeConstructor();
    }

    protected TPrizeItem(int id) {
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
}
