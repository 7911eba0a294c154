package com.soldenor.mlplayer.business;


/**
 * Courses found by shaking the device.
 */
public class CMShake extends CMContenthandler {

	public CMShake(IMCommon.IMUpdateDataListener pListener1) {
		super(pListener1);
	}

	public native boolean Request();

}
