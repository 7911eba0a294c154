/*
 * Native-backed survey list entry exposing counts, analysis text, completion state and dates
 * through native getters and setters. The public constructor creates the native object, the
 * protected constructor adopts a given handle, and finalize calls nativeDestructor in both cases.
 */
package com.soldenor.mlplayer.business;

public class TSurveyListItem extends CMItem {
    public TSurveyListItem() {
        super(0);
        nativeConstructor();
    }

    protected TSurveyListItem(int id) {
        super(0);
        mNativeObj = id;
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();

    private native void nativeDestructor();

    public native CMItem Clone();

    /**
     * Takes and returns a TSurveyListItem, with the copying itself done natively.
     */
    public native TSurveyListItem CopyFromTSurveyListItem(TSurveyListItem pSrc);

    public native int GetQuestioncount();

    public native String GetAnalyze();

    public native boolean GetIscomplete();

    public native String GetCompletetime();

    public native String GetExpiredate();

    public native int GetCompletecount();

    public native int GetInvitecount();

    public native boolean SetQuestioncount(int nCount);

    public native boolean SetAnalyze(String strAnalyze);

    public native boolean SetIscomplete(boolean nIscomplete);

    public native boolean SetCompletetime(String strCompletetime);

    public native boolean SetExpiredate(String strExpiredate);

    public native boolean SetCompletecount(int nCount);

    public native boolean SetInvitecount(int nCount);
}
