/*
 * Gives Java access to a native login object. Login, offline login, SMS code requests and the
 * enterprise and ad-image queries are all native calls, and their results arrive asynchronously.
 * The native side reports through the static callback, which posts each code to a Handler on the
 * main looper. Code 4 becomes OnLogin with both args, and code 5 becomes OnSMSCode with the first.
 * No Java-side cache is kept, so every query goes straight to native code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CMLogin {
	
	private static final String TAG = "CMLogin-Java";

    /**
     * Dispatches on the main thread; codes other than 4 and 5 are only logged.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 4: //登录结果
        		if(m_pListener1 != null){
        			m_pListener1.OnLogin(msg.arg1,msg.arg2);
        		}
        		break;
        	case 5: //短信验证码结果
        		if(m_pListener1 != null){
        			m_pListener1.OnSMSCode(msg.arg1);
        		}
        		break;
        	default:
        		Log.e(TAG, "[ CMLogin handleMessage ] Unknown type: " + msg.what);
        		break;
        	}
        }
    };
    
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	/**
	 * In this class the listener can only be supplied here. The Handler reads it each time a
	 * message arrives.
	 */
	public CMLogin(IMCommon.IMLoginListener pListener){
		super();
		m_pListener1 = pListener;
		nativeConstructor(new WeakReference<CMLogin>(CMLogin.this));
	}
	
	/**
	 * Skips nativeConstructor, so no native peer is created.
	 */
	protected CMLogin(int na){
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
	
	//C++获取总记录数
	public native int TotalCount();

	//C++获取单位数
	public native int GetItemCount();
	
	//C++获取单位数据
	public native boolean GetItem(int nIndex, CMEnterpriseInfo pItem);
	
	//C++删除单位数据
	public native void Remove(int nIndex);
	
	//C++刷新单位对象基本信息
	public native boolean Refresh(CMEnterpriseInfo pItem);
	
	//C++更新单位对象基本信息
	public native boolean Update(CMEnterpriseInfo pItem);
	
	//请求登录单位
	public native void Login(String userName, String userKey, String CompCode,
			String Code, boolean autoLogin, String mobic);

	//请求登录单位
	public native void Login(String userName, String userKey, String CompCode, String Code, boolean autoLogin);
	
	//离线登录
	public native void LoginOffline(String userName, String userKey, String CompCode, boolean autoLogin);
	
	//取消登录
	public native void CancelLogin();
	
	//请求更多单位数据
	public native boolean RequestMore();
	
	//获取是否自动登录
	public native boolean GetAutoLogin();
	
	//从ini,sdb中读取数据
	public native void LoadFromDbs();
	
	//获取用户帐号
	public native String GetUserName();
	
	//获取用户密码
	public native String GetPassWord();
	
	//获取广告页数量与项
	public native int GetImagesItemCount();
	public native boolean GetImagesItem(int nIndex, TADImages pItem);
	
	//检查某用户是否第一次登录，并返回
	public native boolean isFirstLogin(String userName) ;
	
	//获取下载地址链接
	public native String GetDownloadUrl() ;
	
	//请求短信验证码
	public native boolean RequestSMSCode(String userName, 
								String userKey, String CompCode, 
								String SMSCode, String mobic);
	
	//获取单位数据
	public native boolean GetEnterpriseInfo(CMEnterpriseInfo pInfo);
	
	protected IMCommon.IMLoginListener m_pListener1 = null;
	
	//跟C++交互的函数
	private static void callback(Object thisReference, int what, int arg1, int arg2) {  
		CMLogin pObj = (CMLogin)(((WeakReference<?>)thisReference).get());
		if (pObj == null) {  
			Log.e(TAG, "CMLogin obj from callback is null");
			return;
		}
	
		final Handler handler = pObj.mHandler;
		final Message m = handler.obtainMessage(what, arg1, arg2, null);
		handler.sendMessage(m);
	}
}
