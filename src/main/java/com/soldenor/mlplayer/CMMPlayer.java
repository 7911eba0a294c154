/*
 * Application class that sets up process-wide services at startup: push, analytics, CMGlobal, the
 * download directory, the Fresco image pipeline and the ORMLite helper given to XmppConnection.
 * onTerminate releases the helper and closes the XMPP connection.
 */
package com.soldenor.mlplayer;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;
import com.soldenor.mlplayer.utils.ConfigConstants;

public class CMMPlayer extends Application {

	static {
		// Loaded when the class initialises, before onCreate runs.
		System.loadLibrary("mlplayer-jni");
	}
	public CMGlobal mGlobal = null;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		MobclickAgent.setDebugMode(true);
		// CMGlobal.mApp is set before the CMGlobal instance is created and before the download
		// directory is moved.
		CMGlobal.mApp = this;
		mGlobal = new CMGlobal();
		CMGlobal.moveDownloadDir();
		Fresco.initialize(
				this,ConfigConstants.getImagePipelineConfig(this)
				);
		DatabaseHelper helper=OpenHelperManager.getHelper(this, DatabaseHelper.class);
		XmppConnection.getInstance().setHelper(helper);
	}

	@Override
	public void onTerminate() {
		mGlobal = null;
		OpenHelperManager.releaseHelper();
		XmppConnection.getInstance().closeConnection();
		super.onTerminate();
	}
}
