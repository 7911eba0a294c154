/*
 * Keeps one Downloader per address in a static table that every caller shares. An entry is
 * replaced when its save folder changed or its finished file is gone. The MD5 lookup adds a check
 * of a finished file, and startDownload gives the download its listener before starting it.
 */
package com.soldenor.mlplayer.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.soldenor.mlplayer.utils.FileUtils;

import java.util.HashMap;

/**
 * The service that runs the app's downloads; bound through CMDownload.
 */
public class CMDownloadService extends Service {

	private static final HashMap<String, Downloader> sDownloads = new HashMap<String, Downloader>();

	public class LocalBinder extends Binder {
		CMDownloadService getService() {
			return CMDownloadService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The download of this address, made on first request. */
	static synchronized Downloader getDownloader(String url, String md5) {
		Downloader d = getDownloader(url);
		// Only a finished download with a given hash is checked. On a mismatch the file is deleted
		// and the state reset, so the next start fetches it again.
		if (d.status == Downloader.STATUS_DONE && md5 != null && !md5.equalsIgnoreCase(md5Of(d.getFile()))) {
			d.getFile().delete();
			d.status = Downloader.STATUS_NEW;
		}
		return d;
	}

	private static String md5Of(java.io.File file) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			java.io.InputStream in = new java.io.FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				md.update(buf, 0, n);
			}
			in.close();
			// Padding to 32 hex digits keeps the digest's leading zeros, which BigInteger drops,
			// so the text can match a hash written with them.
			return String.format("%032x", new java.math.BigInteger(1, md.digest()));
		} catch (Exception e) {
			return "";
		}
	}

	static synchronized Downloader getDownloader(String url) {
		Downloader d = sDownloads.get(url);
		if (d == null || !d.dir.equals(FileUtils.getAppUpdateDir())
				|| d.status == Downloader.STATUS_DONE && !d.getFile().exists()) {
			d = new Downloader(url, FileUtils.getAppUpdateDir());
			sDownloads.put(url, d);
		}
		return d;
	}

	/** Goes on with a download that stopped; it starts the file again. */
	public void resumeDown(String url, Downloader.OnDownloadListener listener) {
		startDownload(url, listener);
	}

	public void startDownload(String url, Downloader.OnDownloadListener listener) {
		Downloader d = getDownloader(url);
		d.listener = listener;
		d.start();
	}
}
