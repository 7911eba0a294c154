/*
 * Gives one shared access point to newly pushed content kept in native code, and to the pending
 * push command saved in shared preferences. Native code reports progress and completion through
 * the static callback. The callback posts each report to a main-looper handler, which passes it to
 * the single listener. No Java cache is kept, so callers read items by index through the typed
 * getters, which fill an item the caller passes in. The push getters read the saved values again
 * on every call.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.phone.PushMessageUtils;

import java.lang.ref.WeakReference;

/**
 * New content pushed to the user, and the pending push command.
 */
public class CMGetNewContent {

	private static final String TAG = "CMGetNewContent-Java";

	private static CMGetNewContent gCMGetNewContent = null;

	public static CMGetNewContent GetInstance() {
		if (gCMGetNewContent == null) {
			gCMGetNewContent = new CMGetNewContent();
		}
		return gCMGetNewContent;
	}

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
			// Completion copies nothing into Java; the count and the items stay native and are
			// read later through GetItemCount and the getters.
			case 2: //完成
				// With arg1 100 the cache is synced without telling the listener.
				if (msg.arg1 != 100 && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMGetNewContent handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

	protected CMGetNewContent() {
		super();
		// Native code gets only a weak reference, so it does not keep this object alive; once the
		// object is collected, callback logs and drops any results for it.
		nativeConstructor(new WeakReference<CMGetNewContent>(CMGetNewContent.this));
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	//C++构造函数
	private native void nativeConstructor(Object Ref);

	//C++析构函数
	private native void nativeDestructor();

	public native boolean Update();

	public native int GetItemCount();

	public native int GetItemType(int nIndex);

	public native boolean GetBrowserItem(int nIndex, TBrowserItem pItem);

	public native boolean GetExamItem(int nIndex, TExamListItem pItem);

	public native boolean GetExerciseItem(int nIndex, TExerciseListItem pItem);

	public native boolean GetSurveyItem(int nIndex, TSurveyListItem pItem);

	/** A tapped push whose item is still to open (kept by PushMessageUtils.saveIsPush). */
	public boolean Get_isPush() {
		// With nothing saved, this returns false and the two command getters return empty strings.
		return push().getBoolean("isPush", false);
	}

	public String Get_cmdtype() {
		return push().getString("cmdtype", "");
	}

	public String Get_cmdID() {
		return push().getString("cmdkeys", "");
	}

	private static SharedPreferences push() {
		// CMGlobal.mApp is read on each call, so it must already be set before any push getter
		// runs.
		return CMGlobal.mApp.getSharedPreferences(PushMessageUtils.PREFS, Context.MODE_PRIVATE);
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListenerU) {
		m_pListener1 = pListenerU;
	}

	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {
		CMGetNewContent pObj = (CMGetNewContent) (((WeakReference<?>) thisReference).get());
		if (pObj == null) {
			Log.e(TAG, "CMGetNewContent obj from callback is null");
			return;
		}
		// Each native report becomes a Message carrying what, arg1 and arg2, and the main thread
		// handles these in the order they were queued.
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

}
