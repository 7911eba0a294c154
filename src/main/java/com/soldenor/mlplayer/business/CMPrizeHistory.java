/*
 * Keeps a Java copy of a native list of point-history entries and exposes the native current and
 * used point values. The listener is given to the constructor before the native peer is created
 * with a weak reference to this object. Native reports come through the static callback and are
 * posted to a Handler on the main looper. Progress goes straight to the listener. A finish message
 * first copies new native items into mItems, and size() and get() read only that copy.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 页数据，Java版本
 *
 */
public class CMPrizeHistory {
	
	private static final String TAG = "CMPrizeHistory-Java";
	
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 1: //进度
        		if(m_pListener1 != null){
        			m_pListener1.OnUpdateDataProgress(msg.arg1);
        		}
        		break;
        	// Appends native items from the current cache size up to GetItemCount(). When
        	// IsRefresh() is true, the cache is cleared first and copying starts from 0. For
        	// example, 5 cached and 12 available gives indices 5..11.
        	case 2: //完成
        		int ifrom = mItems.size();
        		int ito = GetItemCount();
        		if(IsRefresh()){
        			mItems.clear();
        			ifrom = 0;
        		}
        		for(int i=ifrom;i<ito;i++){
        			mItems.add(GetItem(i));
        		}
        		// Code 100 updates the cache without notifying anyone.
        		if(msg.arg1!=100){
	        		if(m_pListener1 != null){
	        			m_pListener1.OnUpdateDataFinish(msg.arg1);
	        		}
        		}
        		break;
        	default:
        		Log.e(TAG, "[ CMPrizeHistory handleMessage ] Unknown type: " + msg.what);
        		break;
        	}
        }
    };
    
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	public CMPrizeHistory(IMCommon.IMUpdateDataListener pListener){
		super();
		m_pListener1 = pListener;
		nativeConstructor(new WeakReference<CMPrizeHistory>(CMPrizeHistory.this));
	}
	
	/**
	 * Creates no native peer.
	 */
	protected CMPrizeHistory(int na){
		super();
	}
	
	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}
	
	//C++构造函数
	private native void nativeConstructor(Object Ref);

	//C++析构函数
	private native void nativeDestructor();

	//C++取消Page
	public native void Cancel();

	//C++设置请求类型
	public native void SetRequestType(int nType);
	
	//C++判断是否为刷新
	public native boolean IsRefresh();
	
	//C++判断是否正在刷新
	public native boolean IsRunning();
	
	//C++判断是否请求到最后一页
	public native boolean IsEnd();
	
	//C++获取积分项总记录数
	public native int TotalCount();

	//C++获取积分项数目
	private native int GetItemCount();
	
	//C++获取积分项数据
	private native TPrizeHistoryItem GetItem(int nIndex);
	
	//C++获取积分项数据
	private native boolean GetItem(int nIndex, TPrizeHistoryItem pItem);
	
	//C++删除积分项数据
	public native void Remove(int nIndex);
	
	//刷新基本信息
	public native boolean Refresh(TPrizeHistoryItem pItem);
	
	//更新基本信息
	public native boolean Update(TPrizeHistoryItem pItem);
	
	//请求更多数据
	public native boolean RequestMore();
	
	//设置当前积分
	public native boolean SetCurrentValue(int value);
	
	//设置已用积分
	public native boolean SetUsedValue(int value);
	
	//获取当前积分
	public native int GetCurrentValue();
	
	//获取已用积分
	public native int GetUsedValue();
	
	//请求列表
	public native boolean RequestList();
	
	//大小
	public int size(){
		return mItems.size();
	}

	/**
	 * Logs a warning and returns null when the index is outside the cache.
	 */
	public TPrizeHistoryItem get(int nIndex){
		TPrizeHistoryItem pRet = null;
		try{
			pRet = mItems.get(nIndex);
		}
		catch(IndexOutOfBoundsException e){
			Log.w(TAG, "TPrizeHistoryItem get error. " + nIndex+" of "+size());
		}
		return pRet;
	}
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {  
		CMPrizeHistory pObj = (CMPrizeHistory)(((WeakReference<?>)thisReference).get());
		if (pObj == null) {  
			Log.e(TAG, "CMPrizeHistory obj from callback is null");
			return;
		}
	
		final Handler handler = pObj.mHandler;
		final Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
	
	private ArrayList<TPrizeHistoryItem> mItems = new ArrayList<TPrizeHistoryItem>();
}
