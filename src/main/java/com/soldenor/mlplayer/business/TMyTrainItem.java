/*
 * Java wrapper for a native train item, with all field getters and setters and the RequestInfo,
 * Update, Refresh and Cancel operations implemented natively. The Java side only routes native
 * events to listeners. nativeConstructor receives a weak reference to the wrapper, and native code
 * reports events through the static callback. The callback posts each event to a main-looper
 * Handler, and handleMessage forwards it to the listeners stored by SetListener. finalize tears
 * down the native object.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TMyTrainItem extends CMItem {
    private static final String TAG = "TMyTrainItem-Java";

    /**
     * Bound to the main looper, so listener methods always run on the main thread, whichever
     * thread called callback. Codes 1 and 2 go to the update-data listener and code 3 to the
     * simple-result listener, each receiving arg1. A null listener means the event is silently
     * dropped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (m_pListener2 != null)
                        m_pListener2.OnRequestFinish(msg.arg1);
                    break;
                case 1:
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    break;
                case 2:
                    if (m_pListener1 != null)
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    break;
                default:
                    Log.e(TAG, "[ TMyTrainItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    private int mJniData = 0; // accessed by native methods
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    public TMyTrainItem() {
        super(0);
        nativeConstructor(new WeakReference<TMyTrainItem>(this));
    }

    /**
     * Adopts an existing native handle. With id 0 no weak reference is registered, so callbacks
     * cannot reach this wrapper, and mNativeObj stays as the superclass constructor left it.
     */
    protected TMyTrainItem(int id) {
        super(0);
        if (id != 0) {
            mNativeObj = id;
            nativeConstructor(new WeakReference<TMyTrainItem>(this));
        }
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Fields are stored for handleMessage to dispatch to, and the same objects are also handed to
     * native code.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1,
                            IMCommon.IMSimpleResultListener pListener2) {
        m_pListener1 = pListener1;
        m_pListener2 = pListener2;
        nativeSetListener(pListener1, pListener2);
    }

    /**
     * obj is the weak reference given to nativeConstructor; a collected wrapper just logs and
     * drops the event. Example: msg 1 with param1 40 becomes a Message with what 1 and arg1 40,
     * which ends as OnUpdateDataProgress(40) on the main thread.
     */
    private static void callback(Object obj, int msg, int param1, int param2) {
        TMyTrainItem pObj = (TMyTrainItem) ((WeakReference) obj).get();
        if (pObj == null) {
            Log.e(TAG, "TMyTrainItem obj from callback is null");
        } else {
            Message m = pObj.mHandler.obtainMessage(msg, param1, param2, null);
            pObj.mHandler.sendMessage(m);
        }
    }

    public native void nativeSetListener(Object pListener1, Object pListener2);

    private native void nativeConstructor(Object obj);

    private native void nativeDestructor();

    public native CMItem Clone();

    public native boolean RequestInfo();

    public native boolean Update();

    public native boolean Refresh();

    public native void Cancel();

    public native TMyTrainItem CopyFromTMyTrainItem(TMyTrainItem src);

    public native String GetID();

    public native boolean SetID(String strId);

    public native String GetTitle();

    public native boolean SetTitle(String strText);

    public native String GetDesc();

    public native boolean SetDesc(String strXml);

    public native String GetAddress();

    public native boolean SetAddress(String strAddress);

    public native String GetTrainTime();

    public native boolean SetTrainTime(String strTrainTime);

    public native String GetRemark();

    public native boolean SetRemark(String strDescript);

    public native String GetIcon();

    public native boolean SetIcon(String strIcon);

    public native String GetMode();

    public native boolean SetMode(String strMode);

    public native String GetTrainNumber();

    public native boolean SetTrainNumber(String strTrainNumber);

    public native String GetRoomJID();

    public native boolean SetRoomJID(String strRoomJid);

    public native String GetRoomID();

    public native boolean SetRoomID(String strRoomId);

    public native String GetRoomPwd();

    public native boolean SetRoomPwd(String strRoomPwd);

    public native String GetTabList();

    public native boolean SetTabList(String strTabList);

    public native int GetUserCount();

    public native boolean SetUserCount(int nCount);
}
