package com.soldenor.mlplayer.business;


/**
 * The content items of a category, or the position courses.
 */
public class CMBrowser extends CMContenthandler {

	public CMBrowser(IMCommon.IMUpdateDataListener pListener1) {
		super(pListener1);
	}

	public native boolean Request(String sCategoryID, String sFlag);

	public native boolean RequestPisitionCourse();

}
