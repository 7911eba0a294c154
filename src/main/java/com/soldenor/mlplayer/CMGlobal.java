package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

	/** The page that DetailActivity shows next. */
	public BaseFragment mDetailFragment = null;

	private static final String PROPERTIES = "config.properties";

	public CMGlobal() {
		CMSettings.GetInstance().Init(mApp.getFilesDir().getPath(), readPropertiesURL("serverUrl"));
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
