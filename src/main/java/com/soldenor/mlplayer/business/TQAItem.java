/*
 * Java wrapper for a native question-and-answer item. Field access and the request, update,
 * refresh, attention, answer and cancel operations are native methods. nativeConstructor registers
 * a weak reference to the wrapper, and native events arrive through the static callback. The
 * callback reposts each event to a main-looper Handler. handleMessage then dispatches by code to
 * one of three listeners stored by SetListener. finalize releases the native object.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TQAItem extends CMItem {
    private static final String TAG = "TQAItem-Java";

    /**
     * Runs on the main looper, so listeners are always called on the main thread. Codes 1 and 2
     * reach the update-data listener, code 3 the simple-result listener, and code 6 the rating
     * listener with both arguments. For example, callback(ref, 6, 3, 5) ends as OnRating(3, 5).
     * Events for a null listener are dropped, and unknown codes are only logged.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (m_pListener3 != null)
                        m_pListener3.OnRating(msg.arg1, msg.arg2);
                    break;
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
                    Log.e(TAG, "[ TQAItem handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    private int mJniData = 0; // accessed by native methods
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    protected IMCommon.IMRatingListener m_pListener3 = null;

    public TQAItem() {
        super(0);
        nativeConstructor(new WeakReference<TQAItem>(this));
    }

    /**
     * With id 0 neither a handle nor a weak reference is set, so native events can never be
     * delivered to this wrapper. A nonzero id is adopted as the native handle and registered.
     */
    protected TQAItem(int id) {
        super(0);
        if (id != 0) {
            mNativeObj = id;
            nativeConstructor(new WeakReference<TQAItem>(this));
        }
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    /**
     * Any of the three may be null, which silences that group of events. The same objects are
     * passed on to native code as well.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1,
                            IMCommon.IMSimpleResultListener pListener2, IMCommon.IMRatingListener pListener3) {
        m_pListener1 = pListener1;
        m_pListener2 = pListener2;
        m_pListener3 = pListener3;
        nativeSetListener(pListener1, pListener2, pListener3);
    }

    /**
     * Looks up the wrapper through the weak reference created in a constructor. If it was garbage
     * collected, the event is logged and lost instead of being posted.
     */
    private static void callback(Object obj, int msg, int param1, int param2) {
        TQAItem pObj = (TQAItem) ((WeakReference) obj).get();
        if (pObj == null) {
            Log.e(TAG, "TQAItem obj from callback is null");
        } else {
            Message m = pObj.mHandler.obtainMessage(msg, param1, param2, null);
            pObj.mHandler.sendMessage(m);
        }
    }

    public native void nativeSetListener(Object pListener1, Object pListener2, Object pListener3);

    private native void nativeConstructor(Object obj);

    private native void nativeDestructor();

    public native CMItem Clone();

    public native boolean RequestInfo();

    public native boolean Update();

    public native boolean Refresh();

    public native boolean AttentionQuestion();

    public native boolean AnswerQuestion(String Content, int IsAnonymity, String Quentonid);

    /**
     * Same as the previous overload, with an extra Pic_url argument before the question id.
     */
    public native boolean AnswerQuestion(String Content, int IsAnonymity, String Pic_url, String Quentonid);

    public native void Cancel();

    public native TQAItem CopyFromTQAItem(TQAItem src);

    public native int GetAnswercount();

    public native int GetAttention();

    public native boolean GetIsanonymity();

    public native boolean GetIsresolved();

    public native int GetPV();

    public native String GetPic_url();

    public native String GetPubdate();

    public native String GetQcategoryid();

    public native String GetQcategorytitle();

    public native String GetQuestion();

    public native String GetQuestioner_fullname();

    public native String GetQuestioner_icon();

    public native String GetQuestioner_username();

    public native String GetThumburl();

    public native int GetVC();

    public native int GetValue();

    public native boolean SetAnswercount(int nCount);

    public native boolean SetAttention(int nValue);

    public native boolean SetIsanonymity(boolean nValue);

    public native boolean SetIsresolved(boolean nValue);

    public native boolean SetPV(int nPV);

    public native boolean SetPic_url(String Pic_url);

    public native boolean SetPubdate(String Pubdate);

    public native boolean SetQcategoryid(String Qcategoryid);

    public native boolean SetQcategorytitle(String Qcategorytitle);

    public native boolean SetQuestion(String text);

    public native boolean SetQuestioner_fullname(String fullname);

    public native boolean SetQuestioner_icon(String icon);

    public native boolean SetQuestioner_username(String username);

    public native boolean SetThumburl(String Thumburl);

    public native boolean SetVC(int Vc);

    public native boolean SetValue(int nValue);
}
