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
	static synchronized Downloader getDownloader(String url) {
		Downloader d = sDownloads.get(url);
		if (d == null || d.status == Downloader.STATUS_DONE && !d.getFile().exists()) {
			d = new Downloader(url, FileUtils.getAppUpdateDir());
			sDownloads.put(url, d);
		}
		return d;
	}

	public void startDownload(String url, Downloader.OnDownloadListener listener) {
		Downloader d = getDownloader(url);
		d.listener = listener;
		d.start();
	}
}
