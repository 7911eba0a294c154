/*
 * Asks the native core to check an SMS code for a user name and phone number, and reports the
 * result on the main thread. The weak reference given to nativeConstructor comes back in the
 * static callback, which forwards the message to the main-looper Handler; if the object has been
 * collected, the callback returns without doing anything.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java side of the native check of an SMS code for a forgotten password. The result arrives as
 * message 3 on the main thread.
 */
public class CMRetrievePass {

	private static final String TAG = "CMRetrievePass-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3 && m_pListener != null) {
				m_pListener.OnRequestFinish(msg.arg1);
			} else if (msg.what != 3) {
				Log.e(TAG, "[ CMRetrievePass handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;
	protected IMCommon.IMSimpleResultListener m_pListener = null;

	/**
	 * The listener is stored before nativeConstructor runs, and field initializers have already
	 * built mHandler, so a callback that arrives at once finds both in place.
	 */
	public CMRetrievePass(IMCommon.IMSimpleResultListener pListener) {
		super();
		m_pListener = pListener;
		nativeConstructor(new WeakReference<CMRetrievePass>(CMRetrievePass.this));
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor(Object Ref);

	private native void nativeDestructor();

	//校验短信验证码
	public native void FindPWD(String userName, String phone, String checkCode);

	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMRetrievePass pObj = (CMRetrievePass) (((WeakReference<?>) thisReference).get());
		if (pObj == null) {
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}
}
