package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.lang.ref.WeakReference;

/**
 * The WE companion tool: its version, size and download address.
 */
public class CMWetools {

	private static final String TAG = "CMWetools-Java";

	/**
	 * Native results are handled on the main looper, so listener calls and the cache always
	 * change on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //进度
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2: //完成
				// With arg1 100 the cache is synced without telling the listener.
				if (msg.arg1 != 100 && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMWetools handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

	public CMWetools(IMCommon.IMUpdateDataListener pListenerU) {
		super();
		m_pListener1 = pListenerU;
		nativeConstructor(new WeakReference<CMWetools>(CMWetools.this));
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	//C++构造函数
	private native void nativeConstructor(Object Ref);

	//C++析构函数
	private native void nativeDestructor();

	//请求WE工具的信息，结果为消息2
	public native boolean GetWetool();

	public native String GetWeversion();

	public native String GetWesize();

	public native String GetWeUrl();

	public void SetListener(IMCommon.IMUpdateDataListener pListenerU) {
		m_pListener1 = pListenerU;
	}

	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMWetools pObj = (CMWetools) (((WeakReference<?>) thisReference).get());
		if (pObj == null) {
			Log.e(TAG, "CMWetools obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

}
