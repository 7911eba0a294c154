/*
 * Native-backed subject list entry holding mark id, mark content, description and publish start
 * and end values. The native object is created by the public constructor and destroyed in
 * finalize.
 */
package com.soldenor.mlplayer.business;

public class TSubjectListItem extends CMItem {
    public TSubjectListItem() {
        super(0);
        nativeConstructor();
    }

    /**
     * Adopts an existing native handle rather than creating one, and finalize still destroys that
     * handle.
     */
    protected TSubjectListItem(int id) {
        super(0);
        mNativeObj = id;
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();

    private native void nativeDestructor();

    public native CMItem Clone();

    public native boolean SetMarkid(String strMarkid);

    public native String GetMarkid();

    public native boolean SetMarkcontent(String strMarkcontent);

    public native String GetMarkcontent();

    public native boolean SetDescription(String strDescription);

    public native String GetDescription();

    public native boolean SetPubStart(String strPubStart);

    public native String GetPubStart();

    public native boolean SetPubEnd(String strPubEnd);

    public native String GetPubEnd();

    /**
     * Returns a TSubjectListItem, with the copy from pSrc performed entirely in native code.
     */
    public native TSubjectListItem CopyFromTSubjectListItem(TSubjectListItem pSrc);
}
