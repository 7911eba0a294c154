package com.soldenor.mlplayer.utils;

import com.soldenor.mlplayer.CMGlobal;

import java.io.File;

/**
 * The app's folders.
 */
public class FileUtils {

	/** A size in bytes as text: B, KB, MB or GB with two decimals. */
	public static String FormetFileSize(long size) {
		java.text.DecimalFormat df = new java.text.DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** Where update packages are downloaded to. */
	public static File getAppUpdateDir() {
		return new File(CMGlobal.getDownloadDir(), "update");
	}
}
