package com.soldenor.mlplayer.business;


/**
 * The items the user studied lately.
 */
public class CMRecentContent extends CMContenthandler {

	public CMRecentContent(IMCommon.IMUpdateDataListener pListener1) {
		super(pListener1);
	}

	public native boolean Update();

}
