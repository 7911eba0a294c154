/*
 * Connects a screen to CMDownloadService. bindService starts the service if needed and binds it,
 * the connection callback stores the service and tells the listener, and unBindService releases
 * it. Download lookups go straight to the service's static table, so they work before the service
 * is connected.
 */
package com.soldenor.mlplayer.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A screen's link to the download service: binds it and finds the download of an address.
 */
public class CMDownload {

	private final Context mContext;
	private final Downloader.OnDownloadListener mListener;
	private CMDownloadService mService = null;
	private boolean mBound = false;

	/**
	 * The service is set here, so getDownloadService returns null until this runs after
	 * bindService.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((CMDownloadService.LocalBinder) service).getService();
			if (mListener != null) {
				mListener.onServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			if (mListener != null) {
				mListener.onServiceDisconnected();
			}
		}
	};

	public CMDownload(Context context, Downloader.OnDownloadListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void bindService() {
		// mBound records whether binding succeeded, so unBindService only unbinds a live binding.
		mBound = mContext.bindService(new Intent(mContext, CMDownloadService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void unBindService() {
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
	}

	public Downloader getDownload(String url) {
		return CMDownloadService.getDownloader(url);
	}

	/** The download of an update package; a downloaded file whose MD5 differs is dropped. */
	public Downloader getDownload(String url, String md5) {
		return CMDownloadService.getDownloader(url, md5);
	}

	public CMDownloadService getDownloadService() {
		return mService;
	}
}
