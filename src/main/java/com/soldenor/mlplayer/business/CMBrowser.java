package com.soldenor.mlplayer.business;


/**
 * The content items of a category, or the position courses.
 */
public class CMBrowser extends CMContenthandler {

	public CMBrowser(IMCommon.IMUpdateDataListener pListener1) {
		super(pListener1);
	}

	//请求一个类型（course、exam、contact、group）的分类内容
	public native boolean Request(String sType, String sCategoryID);

	//按顺序（new、hot）请求分类内容
	public native boolean RequestOrder(String sType, String sCategoryID, String sOrder);

	public native boolean RequestPisitionCourse();

	//为课程或课件发表评论，结果为消息2
	public native boolean SendComment(String sID, String sText);

}
