/*
 * Keeps one shared favourites list, created on the first GetInstance with no listener; callers
 * attach one through SetListener. Toggling and listing run natively and report back through the
 * inherited handler.
 */
package com.soldenor.mlplayer.business;

/**
 * The user's favourite courses.
 */
public class CMFavorites extends CMContenthandler {

	private static CMFavorites gCMFavorites = null;

	public static CMFavorites GetInstance() {
		if (gCMFavorites == null) {
			gCMFavorites = new CMFavorites();
		}
		return gCMFavorites;
	}

	protected CMFavorites() {
		super(null);
	}

	//加入或取消收藏，结果为消息2
	public native boolean ToggleFavorite(String sCourseID, boolean bIsFav);

	//请求收藏列表
	public native boolean UpdateList();

	//收藏总数
	public native int GetTotalCount();
}
