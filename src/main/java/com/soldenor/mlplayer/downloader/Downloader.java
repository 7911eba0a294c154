/*
 * Holds one download: its address, folder, file name and status. start fetches it on a new thread,
 * and every listener call is posted to the main thread. The status moves from new to downloading,
 * then to done or failed; the constructor and refresh set it from whether the final file exists.
 */
package com.soldenor.mlplayer.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: the file it is saved to and its state. The listener hears of it on the main thread.
 */
public class Downloader {

	public interface OnDownloadListener {
		void onStart();

		void onProgress(int progress, long speed, long completedSize, long totalSize);

		void onFail();

		void onSuccess(String filePath);

		void onDowning();

		void onServiceConnected();

		void onServiceDisconnected();

		void onPause();

		void onCancel();
	}

	public static final int STATUS_NEW = -1;
	public static final int STATUS_DONE = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_DOWNLOADING = 4;

	public OnDownloadListener listener = null;
	public int status = STATUS_NEW;
	public String url;
	public String filename;
	public String suffix;
	public final File dir;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Downloader(String url, File dir) {
		this.url = url;
		this.dir = dir;
		// The name is the last path segment before any query: for ".../a/app.apk?v=2" filename is
		// "app" and suffix is "apk".
		String name = nameOf(url);
		int dot = name.lastIndexOf('.');
		filename = dot > 0 ? name.substring(0, dot) : name;
		suffix = dot > 0 ? name.substring(dot + 1) : "";
		if (getFile().exists()) {
			status = STATUS_DONE;
		}
	}

	private static String nameOf(String url) {
		String path = url.split("\\?")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Brings the state in line with the file: a downloaded file that is gone is new again. */
	public static void refresh(Downloader d) {
		if (d.getFile().exists()) {
			d.status = STATUS_DONE;
		} else if (d.status == STATUS_DONE) {
			d.status = STATUS_NEW;
		}
	}

	public File getFile() {
		return new File(dir, filename + "." + suffix);
	}

	/** Downloads on a worker thread into a part file, renamed when complete. */
	void start() {
		// A second start while running opens no second thread; the listener just hears onDowning.
		if (status == STATUS_DOWNLOADING) {
			post(new Runnable() { public void run() { if (listener != null) listener.onDowning(); } });
			return;
		}
		status = STATUS_DOWNLOADING;
		post(new Runnable() { public void run() { if (listener != null) listener.onStart(); } });
		new Thread(new Runnable() {
			public void run() {
				File part = new File(dir, filename + "." + suffix + ".part");
				try {
					dir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// The length is -1 when the server gives none; progress then stays 0.
					final long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					long done = 0;
					long start = System.currentTimeMillis();
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						final long completed = done;
						// Speed is bytes per second since the start, with the divisor kept at
						// least 1 ms: 2,000,000 bytes after 4,000 ms gives 500,000. Progress for
						// 512 of 2,048 bytes gives 25.
						final long speed = completed * 1000 / Math.max(1, System.currentTimeMillis() - start);
						post(new Runnable() { public void run() {
							if (listener != null) listener.onProgress(total > 0 ? (int) (completed * 100 / total) : 0, speed, completed, total);
						} });
					}
					out.close();
					in.close();
					// The final name appears only for a complete file, which is what the
					// constructor and refresh take as done.
					if (!part.renameTo(getFile())) {
						throw new java.io.IOException("rename");
					}
					status = STATUS_DONE;
					post(new Runnable() { public void run() { if (listener != null) listener.onSuccess(getFile().getPath()); } });
				} catch (Exception e) {
					// Any failure, including the rename, drops the partial file, so a later start
					// begins anew.
					part.delete();
					status = STATUS_FAILED;
					post(new Runnable() { public void run() { if (listener != null) listener.onFail(); } });
				}
			}
		}).start();
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}
}
