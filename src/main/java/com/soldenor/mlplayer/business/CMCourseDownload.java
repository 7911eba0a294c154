package com.soldenor.mlplayer.business;

/**
 * The courses the user keeps for offline study, with their coursewares.
 */
public class CMCourseDownload extends CMContenthandler {

	private static CMCourseDownload gCMCourseDownload = null;

	public static CMCourseDownload GetInstance() {
		if (gCMCourseDownload == null) {
			gCMCourseDownload = new CMCourseDownload();
		}
		return gCMCourseDownload;
	}

	protected CMCourseDownload() {
		super(null);
	}

	//加入课程与其选中的课件，返回课件数，失败为-1
	public native int Append(CMCourseInfo pCourseInfo);

	//读入已下载的课程，结果为消息2
	public native boolean LoadList();

	//课程数
	public native int GetItemCount();

	//课件是否已下载
	public native boolean IsDonwloaded(TCoursewareItem pItem);

	//课件的本地文件
	public native String GetLocalFilePath(String sCoursewareID);
}
