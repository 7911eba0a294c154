/*
 * Changes the user's password through the native core, either with an SMS check code (ChangePWD)
 * or with the old password (Commit), and reports the outcome on the main thread. The constructor
 * gives native code a weak reference to this object; native code passes it back to the static
 * callback, which posts the message to the main-looper Handler.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java side of the native password change. The result arrives as
 * message 3 on the main thread.
 */
public class CMResetPassword {

	private static final String TAG = "CMResetPassword-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 3 without a listener is dropped silently; only other message types are
			// logged.
			if (msg.what == 3 && m_pListener != null) {
				m_pListener.OnRequestFinish(msg.arg1);
			} else if (msg.what != 3) {
				Log.e(TAG, "[ CMResetPassword handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;
	protected IMCommon.IMSimpleResultListener m_pListener = null;

	public CMResetPassword(IMCommon.IMSimpleResultListener pListener) {
		super();
		m_pListener = pListener;
		nativeConstructor(new WeakReference<CMResetPassword>(CMResetPassword.this));
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	private native void nativeConstructor(Object Ref);

	private native void nativeDestructor();

	//用短信验证码设置新密码
	public native void ChangePWD(String userName, String checkCode, String newPassword);

	//用旧密码修改密码
	public native void Commit(String oldPassword, String newPassword);

	//取消请求
	public native void Cancel();

	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMResetPassword pObj = (CMResetPassword) (((WeakReference<?>) thisReference).get());
		// Once the object has been collected, the result is dropped without logging.
		if (pObj == null) {
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}
}
