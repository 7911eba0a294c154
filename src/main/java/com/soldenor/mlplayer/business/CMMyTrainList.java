/*
 * Keeps a Java copy of a native list of the user's training items. The constructor creates the
 * native peer with a weak reference to this object. Requests such as RequestTrainApplyList and
 * RequestMore run natively and report back through the static callback, which posts to a Handler
 * on the main looper. On a finish message the Handler appends the newly available native items to
 * mItems. When the native side reports a refresh, it rebuilds the list from index 0 instead.
 * size(), get() and Remove all work against that cache.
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
public class CMMyTrainList {
	
	private static final String TAG = "CMMyTrainList-Java";
	
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 1: //进度
        		if(m_pListener1 != null){
        			m_pListener1.OnUpdateDataProgress(msg.arg1);
        		}
        		break;
        	case 2: //完成
        		// Example: with 10 items cached and a native count of 25, items 10..24 are fetched
        		// with GetItem and appended. On a refresh the cache is emptied and items 0..24 are
        		// fetched.
        		int ifrom = mItems.size();
        		int ito = GetItemCount();
        		if(IsRefresh()){
        			mItems.clear();
        			ifrom = 0;
        		}
        		for(int i=ifrom;i<ito;i++){
        			mItems.add(GetItem(i));
        		}
        		// The cache is updated for every finish code, but code 100 is not forwarded to the
        		// listener.
        		if(msg.arg1!=100){
	        		if(m_pListener1 != null){
	        			m_pListener1.OnUpdateDataFinish(msg.arg1);
	        		}
        		}
        		break;
        	default:
        		Log.e(TAG, "[ CMMyTrainList handleMessage ] Unknown type: " + msg.what);
        		break;
        	}
        }
    };
    
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	public CMMyTrainList(){
		super();
		nativeConstructor(new WeakReference<CMMyTrainList>(CMMyTrainList.this));
	}
	
	/**
	 * No native peer is made here.
	 */
	protected CMMyTrainList(int na){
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

	//设置Native层的监听者
	public native void nativeSetListener(Object listener);
	
	//请求我参与的培训项目
	public native boolean RequestTrainApplyList();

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
	
	//C++获取总记录数
	public native int TotalCount();

	//C++获取项数目
	private native int GetItemCount();
	
	//C++获取项数据
	private native TMyTrainItem GetItem(int nIndex);
	
	//C++获取项数据
	private native boolean GetItem(int nIndex, TMyTrainItem pItem);
	
	//C++删除项数据; the cached item goes with it, so that the cache keeps the core's order.
	public void Remove(int nIndex) {
		RemoveItem(nIndex);
		mItems.remove(nIndex);
	}

	private native void RemoveItem(int nIndex);
	
	//刷新基本信息
	public native boolean Refresh(TMyTrainItem pItem);
	
	//更新基本信息
	public native boolean Update(TMyTrainItem pItem);
	
	//请求更多数据
	public native boolean RequestMore();
	
	//大小
	public int size(){
		return mItems.size();
	}

	/**
	 * An out-of-range index logs a warning and yields null.
	 */
	public TMyTrainItem get(int nIndex){
		TMyTrainItem pRet = null;
		try{
			pRet = mItems.get(nIndex);
		}
		catch(IndexOutOfBoundsException e){
			Log.w(TAG, "TMyTrainItem get error. " + nIndex+" of "+size());
		}
		return pRet;
	}
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	/**
	 * The same listener serves the Handler's dispatch and is also registered with the native side.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener){
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}
	
	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {  
		CMMyTrainList pObj = (CMMyTrainList)(((WeakReference<?>)thisReference).get());
		if (pObj == null) {  
			Log.e(TAG, "CMMyTrainList obj from callback is null");
			return;
		}
	
		final Handler handler = pObj.mHandler;
		final Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
	
	private ArrayList<TMyTrainItem> mItems = new ArrayList<TMyTrainItem>();
}
