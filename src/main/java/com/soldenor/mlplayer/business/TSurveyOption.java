package com.soldenor.mlplayer.business;

/**
 * Native-backed survey option that, unlike the item classes, does not extend CMItem and keeps its
 * own mNativeObj handle. The public constructor creates the native object, and finalize calls
 * nativeDestructor.
 */
public class TSurveyOption {
    protected int mNativeObj = 0;

    public TSurveyOption() {
        nativeConstructor();
    }

    /**
     * Adopts id as the handle without calling nativeConstructor.
     */
    protected TSurveyOption(int id) {
        mNativeObj = id;
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();

    private native void nativeDestructor();

    public native boolean GetCheck();

    public native String GetID();

    public native String GetText();

    public native boolean SetCheck(boolean flag2);

    public native boolean SetID(String strID);

    public native boolean SetText(String text);
}
