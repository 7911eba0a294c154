package com.soldenor.mlplayer.utils;

import com.soldenor.mlplayer.CMGlobal;

import java.io.File;

/**
 * The app's folders.
 */
public class FileUtils {

	/** Where update packages are downloaded to. */
	public static File getAppUpdateDir() {
		return new File(CMGlobal.getDownloadDir(), "update");
	}
}
