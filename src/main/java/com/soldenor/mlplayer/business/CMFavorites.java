package com.soldenor.mlplayer.business;

/**
 * The user's favourite courses. Created once at start.
 */
public class CMFavorites {

	private static CMFavorites gCMFavorites = null;

	public static CMFavorites GetInstance() {
		if (gCMFavorites == null) {
			gCMFavorites = new CMFavorites();
		}
		return gCMFavorites;
	}
}
