package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's global state: the data handed from one screen to the next, the app's properties file,
 * and leaving the app.
 */
public class CMGlobal {

	public static Application mApp = null;

	/** What the login screen hands on. */
	public static class CMLoginUIData {
		public boolean mblogin = false;
		public boolean mLogout = false;
		public boolean mHasNewVersion = false;
		public String mEid = "";
		public String mUserName = "";
		public String mPassWord = "";
		public String mAdertUrl = "";
	}

	public CMLoginUIData mLoginUIData = new CMLoginUIData();

	/** The main screen's current tab type and the item a browser hands on. */
	public static class CMBrowserUIData {
		public String sFlag = "";
		public TBrowserItem item = null;
	}

	public CMBrowserUIData mBrowserUIData = new CMBrowserUIData();

	/** The item the player plays. */
	public static class CMPlayUIData {
		public TBrowserItem item = null;
	}

	public CMPlayUIData mPlayUIData = new CMPlayUIData();

	/** The question a list hands to its detail page. */
	public static class CMQaUIData {
		public TQAItem item = null;
	}

	public CMQaUIData mQaUIData = new CMQaUIData();

	/** The training a list hands to its detail pages. */
	public static class CMTrainUIData {
		public TMyTrainItem mytrainItem = null;
		public TTrainApplyItem applyItem = null;
	}

	public CMTrainUIData mTrainUIData = new CMTrainUIData();

	/** A newer version found by the update check. */
	public static class CMUmengUpdateData {
		public boolean newVerion = false;
		public UpdateResponse updateResponse = null;
	}

	public CMUmengUpdateData cmUmengUpdateData = new CMUmengUpdateData();

	/** The screen's width in pixels, once getScreenSize has run. */
	public static int mWidth = 0;

	/** The page that DetailActivity shows next. */
	public BaseFragment mDetailFragment = null;

	private static final String PROPERTIES = "config.properties";

	public CMGlobal() {
		getDownloadDir().mkdirs();
		int version = 0;
		try {
			version = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// The app's own package is always there.
		}
		CMSettings.GetInstance().Init(mApp.getFilesDir().getPath(), readPropertiesURL("serverUrl"), getDownloadDir().getPath(), version);
	}

	public static CMGlobal getInstance() {
		return ((CMMPlayer) mApp).mGlobal;
	}

	/** Moves downloads of the old folder in the app's files into the current download folder. */
	public static void moveDownloadDir() {
		File old = new File(mApp.getFilesDir(), "download");
		File dir = getDownloadDir();
		File[] files = old.listFiles();
		if (files == null) {
			return;
		}
		dir.mkdirs();
		for (File f : files) {
			f.renameTo(new File(dir, f.getName()));
		}
	}

	public static File getDownloadDir() {
		File ext = mApp.getExternalFilesDir("download");
		return ext != null ? ext : new File(mApp.getCacheDir(), "download");
	}

	/** Copies the bundled properties file into the app's files, once. */
	public void CopyRawFile() {
		File target = new File(mApp.getFilesDir(), PROPERTIES);
		if (target.exists()) {
			return;
		}
		try {
			InputStream in = mApp.getResources().openRawResource(R.raw.config);
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			target.delete();
		}
	}

	/** A value of the app's properties file (the copy in the app's files, else the bundled one). */
	public String readPropertiesURL(String key) {
		Properties p = new Properties();
		File copy = new File(mApp.getFilesDir(), PROPERTIES);
		try {
			InputStream in = copy.exists() ? new FileInputStream(copy) : mApp.getResources()
					.openRawResource(R.raw.config);
			p.load(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		return p.getProperty(key);
	}

	public Application GetApplication() {
		return mApp;
	}

	public static void getScreenSize() {
		mWidth = mApp.getResources().getDisplayMetrics().widthPixels;
	}

	/** The network: 0 none, 3 wifi, 1 any other. */
	public int CurrentType() {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 3 : 1;
	}

	/**
	 * Opens an item by its flag: a course in its course page, a courseware or other content in the
	 * player (video and audio) or the web page of its address.
	 */
	public void NavgateItem(Context context, TBrowserItem item, int from) {
		String flag = item.GetFlag();
		BaseFragment fragment;
		if ("course".equals(flag)) {
			fragment = CMCourseInfoFragment.newInstance(from, item.GetID(), item.GetModel());
		} else if (item.GetType().contains("video") || item.GetType().contains("audio")) {
			mPlayUIData.item = item;
			Intent intent = new Intent(context, CMVideoUI.class);
			intent.putExtra("title", item.GetTitle());
			intent.putExtra("type", item.GetType());
			intent.putExtra("url", item.GetUrl());
			intent.putExtra("filename", item.GetID());
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return;
		} else {
			fragment = CMWmlFragment.newInstance(null, new CMGeneral().FormatUrlBySID(item.GetUrl()), item.GetTitle(), null);
		}
		mDetailFragment = fragment;
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("hash", fragment.hashCode());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The user data that the WE tool is started with. */
	public Map<String, String> createMapForWE() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("eid", CMSettings.GetInstance().GetCustomer());
		map.put("username", CMSettings.GetInstance().GetUserName());
		map.put("sid", Uri.parse(new CMGeneral().FormatUrlBySID("")).getQueryParameter("sid"));
		return map;
	}

	/** The size of the app's caches, as text. */
	public String getCacheSize() {
		long size = sizeOf(mApp.getCacheDir()) + sizeOf(mApp.getExternalCacheDir());
		return android.text.format.Formatter.formatFileSize(mApp, size);
	}

	/** Empties the app's caches; true when nothing is left in them. */
	public boolean ClearCache() {
		delete(mApp.getCacheDir(), false);
		delete(mApp.getExternalCacheDir(), false);
		com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearDiskCaches();
		return sizeOf(mApp.getCacheDir()) + sizeOf(mApp.getExternalCacheDir()) == 0;
	}

	private static long sizeOf(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		long size = f.isFile() ? f.length() : 0;
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			size += sizeOf(children[i]);
		}
		return size;
	}

	private static void delete(File f, boolean self) {
		File[] children = f == null ? null : f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i], true);
		}
		if (self) {
			f.delete();
		}
	}

	/** Back to the login screen; the calling screen ends. */
	public void BackToLogin(Activity activity) {
		Intent intent = new Intent(activity, CMLoginUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Logs out: the stored session and password go, and the login screen shows. */
	public void LogOut(Activity activity) {
		CMSettings.GetInstance().SetSID("");
		CMSettings.GetInstance().SetUserPass("");
		mLoginUIData.mblogin = false;
		mLoginUIData.mLogout = true;
		BackToLogin(activity);
	}

	public static void HideIME(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Leaves the app: every screen down to the login screen closes, and that one ends too. */
	public void Exit(Activity activity) {
		Intent intent = new Intent(activity, CMLoginUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("exitflag", true);
		activity.startActivity(intent);
		activity.finish();
	}
}
