/*
 * Sends a courseware study report to the server through the native core and hands the result back
 * on the main thread. One shared instance is built lazily by GetInstance, and its constructor
 * gives native code a weak reference to it, which native code later passes to the static callback.
 * The callback posts the message to a main-looper Handler, and message 3 reaches the listener set
 * by SetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.lang.ref.WeakReference;

/**
 * Reports of courseware study to the server.
 */
public class CMReportData {

	private static final String TAG = "CMReportData-Java";

	private static CMReportData gCMReportData = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards; the constructor
	 * sets no listener, so SetListener must be called to receive report results.
	 */
	public static CMReportData GetInstance() {
		if (gCMReportData == null) {
			gCMReportData = new CMReportData();
		}
		return gCMReportData;
	}

	/**
	 * Native results are handled on the main looper, so listener calls and the cache always
	 * change on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: //请求结果
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMReportData handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	protected IMCommon.IMSimpleResultListener m_pListener2 = null;

	protected CMReportData() {
		super();
		nativeConstructor(new WeakReference<CMReportData>(CMReportData.this));
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	//C++构造函数
	private native void nativeConstructor(Object Ref);

	//C++析构函数
	private native void nativeDestructor();

	public native boolean Report(TReportCoursewareItem pItem);

	public native boolean IsRunning();

	public void SetListener(IMCommon.IMSimpleResultListener pListenerS) {
		m_pListener2 = pListenerS;
	}

	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMReportData pObj = (CMReportData) (((WeakReference<?>) thisReference).get());
		if (pObj == null) {
			Log.e(TAG, "CMReportData obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

}
