/*
 * Static, stateless helpers for the app's screens: date text relative to the current moment, a
 * year check on two date strings, a circular icon crop, opening a file through an intent, row
 * sizing for a ListView, an animated image loader and an integer read from settings. Two switch
 * tables share one set of lower-case keys, so one key can give both a fragment and an icon
 * resource id for the same feature. No method depends on another being called first, and nothing
 * is cached between calls.
 */
package com.soldenor.mlplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.CMCourseDownloadFragment;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMFavoriteFragment;
import com.soldenor.mlplayer.CMPrizeDrawFragment;
import com.soldenor.mlplayer.CMPushMsgFragment;
import com.soldenor.mlplayer.CMQAListFragment;
import com.soldenor.mlplayer.CMRecentContentFragment;
import com.soldenor.mlplayer.CMShakeFragment;
import com.soldenor.mlplayer.CMSurveyReportFragment;
import com.soldenor.mlplayer.CMTaskListFragment;
import com.soldenor.mlplayer.CMWeToolsFragment;
import com.soldenor.mlplayer.CMWmlFragment;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMItem;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.train.CMApplyListFragment;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	/**
	 * Patterns for android.text.format.DateFormat, picked by the two relative-time methods below
	 * by how far the date lies from now.
	 */
	public static final String YEAR_TO_MIN = "yyyy-MM-dd kk:mm";
	public static final String MON_TO_MIN = "MM-dd kk:mm";
	public static final String WEEK_TO_MIN = "EEEE kk:mm";
	public static final String HOUR_TO_MIN = "kk:mm";
	public static final String YEAR_TO_DAY = "yyyy-MM-dd";

	/**
	 * 获取形式：kk:mm/昨天kk:mm/星期四kk:mm/MM-dd kk:mm/yyyy-MM-dd
	 * kk:mm的时间显示形式
	 */
	public static String showTimeCompareNow(Date date, Context cxt) {
		// Only set in the yesterday branch, so every other result has no prefix.
		String day = "";
		String type = HOUR_TO_MIN;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar calNow = Calendar.getInstance(); // 获得当前时间
		Date current = new Date();
		calNow.setTime(current);

		// The year test runs first, so a date on the last day of one year, seen on the first day
		// of the next, gets the full year pattern rather than the yesterday label.
		if (calNow.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) { // 不在同一年显示
			type = YEAR_TO_MIN;
		} else if (calNow.get(Calendar.DAY_OF_YEAR)
				- cal.get(Calendar.DAY_OF_YEAR) > 7) { // 超过七天前显示日期
			// Example: today is day 100 of the year and the date is day 90, a difference of 10, so
			// only month, day and time are shown.
			type = MON_TO_MIN;
		} else if (calNow.get(Calendar.DAY_OF_YEAR)
				- cal.get(Calendar.DAY_OF_YEAR) > 1) { // 七天内显示星期X
			// A difference of 2 to 7 days shows the weekday name, for example day 100 against day
			// 95.
			type = WEEK_TO_MIN;
		} else if (calNow.get(Calendar.DAY_OF_YEAR) != cal
				.get(Calendar.DAY_OF_YEAR)) { // 昨天
			// Reached when the day differs but the difference is 1 or less; the time in
			// HOUR_TO_MIN follows the prefix.
			day = cxt.getString(R.string.yesterday);
		}

		// A date on the same day as now keeps the initial HOUR_TO_MIN pattern and an empty prefix.
		return day + DateFormat.format(type, date).toString();
	}
	
	/**
	 * Uses the same branches as showTimeCompareNow, except that the yesterday case returns the
	 * label alone with no time appended.
	 */
	public static String timeShowCompareNowMain(Date date, Context cxt){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar calNow = Calendar.getInstance(); // 获得当前时间
		Date current = new Date();
		calNow.setTime(current);
		
		String type = HOUR_TO_MIN;
		if (calNow.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) { // 不在同一年显示
			type = YEAR_TO_MIN;
		} else if (calNow.get(Calendar.DAY_OF_YEAR)
				- cal.get(Calendar.DAY_OF_YEAR) > 7) { // 超过七天前显示日期
			type = MON_TO_MIN;
		} else if (calNow.get(Calendar.DAY_OF_YEAR)
				- cal.get(Calendar.DAY_OF_YEAR) > 1) { // 七天内显示星期X
			type = WEEK_TO_MIN;
		} else if (calNow.get(Calendar.DAY_OF_YEAR) != cal
				.get(Calendar.DAY_OF_YEAR)) { // 昨天
			return cxt.getString(R.string.yesterday);
		}
		
		return DateFormat.format(type, date).toString();
	}
	
	
	/**
	 * Returns true only when both strings parse as yyyy-MM-dd and fall in the same calendar year;
	 * any ParseException is printed and gives false.
	 */
	public static boolean compileWithYear(String date1, String date2){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = formatter.parse(date1);
			Date d2 = formatter.parse(date2);
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d1);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(d2);
			int year1 = c1.get(Calendar.YEAR);
			int year2 = c2.get(Calendar.YEAR);
			if(year1 == year2)
				return true;
			else
				return false;
		} catch (ParseException e) {
			// Only ParseException is caught here; other exceptions from parse reach the caller.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 为图标添加圆角效果
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, Context cxt){
		if(bitmap == null){
			return null;
		}
		
		// The bitmap is scaled to a square of this dimension on both sides, so input that is not
		// square is stretched.
		final int toolbarIcon = cxt.getResources().getDimensionPixelOffset(R.dimen.toolbar_icon_height);
		Bitmap src = Bitmap.createScaledBitmap(bitmap, toolbarIcon, toolbarIcon, true);
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		final RectF rectF = new RectF(rect);
		// A radius of half the side rounds the square into a full circle, for example a 48 px side
		// gives a 24 px radius; the division is integer, so a 49 px side also gives 24.
		final float roundPX = src.getWidth() / 2;
		paint.setAntiAlias(true);
		// The opaque rounded shape drawn first acts as a mask for the next draw.
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		// SRC_IN keeps source pixels only where the mask already has alpha, so the corners outside
		// the circle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}
	
	/**
	 * 打开文件
	 */
	public static void openApkfile(File f, Context cxt) { 
	    // The intent comes from FileOpenUtils.openFileIntent and is started at once with the given
	    // context.
	    Intent install = FileOpenUtils.openFileIntent(f, cxt);
	    cxt.startActivity(install); 
	}
	
	public static BaseFragment getFragmentWithFlag(String key, CMItem item){
		BaseFragment f = null;
		if(key == null)
			return f;
		// The key is lower-cased here, so any casing selects the same screen. A null key or an
		// unlisted key returns null. "store" also returns null, because it sets no fragment.
		switch (key.toLowerCase()) {
		case "train": 
		case "mytrain":
			// Only this branch checks item for null; every later branch that reads the title or
			// URL dereferences item directly, so it must not be null there.
			if (item != null && !TextUtils.isEmpty(item.GetTitle()))
				f = CMMyTrainListFragment.newInstance(item.GetTitle());
			else
				f = CMMyTrainListFragment.newInstance();
			break;
		case "qa": // 在班问答
			// The same fragment serves "myqa" below with the first argument 2 instead of 1.
			f = CMQAListFragment.newInstance(1, null, item.GetTitle());
			break;
		case "interaction": // 课程互动
			f = CMInteractiveFragment.newInstance(0, null);
			break;
		case "mytask": // 我的任务
			f = CMTaskListFragment.newInstance(item.GetTitle());
			break;
		case "train_apply": // 培训报名
			Bundle b = new Bundle();
			b.putString("title", item.GetTitle());
			f = CMApplyListFragment.newInstance(b);
			break;
		case "train_signin": // 培训签到
			Bundle bd = new Bundle();
			bd.putString("title", item.GetTitle());
			f = CMSignListFragment.newInstance(bd);
			break;
		case "courseshake": // 课程摇一摇
			Bundle bd1 = new Bundle();
			bd1.putString("title", item.GetTitle());
			f = CMShakeFragment.newInstance(bd1);
			break;
		case "mysignin": // 我的课程签到
			// Unlike train_apply, no title is put in the bundle for this key.
			f = CMSignListFragment.newInstance(new Bundle());
			break;
		case "creditstore": // 积分商城
			CMGeneral g = new CMGeneral();
			// The item's URL is passed through FormatUrlBySID before the WML fragment loads it.
			String sUrl = g.FormatUrlBySID(item.GetUrl());
			f = CMWmlFragment.newInstance(null, sUrl, item.GetTitle(), null);
			break;
		case "store":
			break;
		case "prize": // 我的抽奖
			f = CMPrizeDrawFragment.newInstance(item.GetTitle());
			break;
		case "pushmsg": // 消息箱
			f = CMPushMsgFragment.newInstance(item.GetTitle());
			break;
		case "contacts": // 我的通讯录
			Bundle bt = new Bundle();
			bt.putString("title", item.GetTitle());
			f = CMContactsFragment.newInstance(bt, 0);
			break;
		case "exam": // 考试
			Bundle bexam = new Bundle();
			bexam.putString("title", item.GetTitle());
			f = CMExamCenterFragment.newInstance(-10, bexam);
			break;
		case "coursewetools": // 微沟通
			Bundle bwe = new Bundle();
			bwe.putString("title", item.GetTitle());
			f = CMWeToolsFragment.newInstance(bwe);
			break;
		case "survey":
			Bundle b1 = new Bundle();
			b1.putString("title", item.GetTitle());
			f = CMSurveyReportFragment.newInstance(b1);
			break;
		case "myqa": // 我的问答
			f = CMQAListFragment.newInstance(2, null, item.GetTitle());
			break;
		case "postscourses":
			f = CMBrowserNewFragment.newInstance(-2, item.GetTitle());
			break;
		case "download":
			f = CMCourseDownloadFragment.newInstance(new Bundle());
			break;
		case "collect":
			f = CMFavoriteFragment.newInstance(item.GetTitle());
			break;
		case "learnrecord":
			f = CMRecentContentFragment.newInstance(item.GetTitle());
			break;
		default:
			break;
		}
		
		return f;
	}
	
	/**
	 * Chooses which of three icon sets getDrawableId picks from for one key.
	 */
	public static enum DrawType{
		TypeApp,
		TypeMenu,
		TypeHome
	}
	
	/**
	 * Returns 0 when a key has no icon for the given placement or is not listed. The key is
	 * matched exactly, unlike getFragmentWithFlag, so "Exam" gives 0, and a null key makes the
	 * String switch throw NullPointerException.
	 */
	public static int getDrawableId(DrawType icoType, String key){
		int iconId = 0;
		switch (key) {
		case "train":
		case "mytrain":
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_app_train;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_train;
			else
				iconId = R.drawable.ic_home_train;
			break;
		case "qa": // 在班问答
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_qa;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_qa;
			break;
		case "interaction": // 课程互动
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_app_interaction;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_interaction;
			break;
		case "mytask": // 我的任务
			if(icoType == DrawType.TypeApp || icoType == DrawType.TypeMenu)
				iconId = 0;
			else 
				iconId = R.drawable.ic_home_task;
			break;
		case "train_apply": // 培训报名
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_apply;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_apply;
			break;
		case "train_signin": // 培训签到
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_signin;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_signin;
			break;
		// There is no else branch here, so TypeHome also leaves iconId at 0; "coursewetools" below
		// behaves the same way.
		case "courseshake": // 课程摇一摇
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_shake;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			break;
		case "mysignin": // 我的课程签到
			if(icoType == DrawType.TypeApp)
				iconId = 0;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_mysignin;
			else
				iconId = R.drawable.ic_home_signin;
			break;
		case "creditstore": // 积分商城
		// Both store keys share one home icon and have none for the app or menu placements.
		case "store":
			if(icoType == DrawType.TypeApp || icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_store;
			break;
		case "prize": // 我的抽奖
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_prize;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_prize;
			break;
		case "pushmsg": // 消息箱
			if(icoType == DrawType.TypeApp || icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_msg;
			break;
		case "contacts": // 我的通讯录
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_contact;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_contact;
			break;
		case "exam": // 考试
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_exam;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_exam;
			break;
		case "coursewetools": // 微沟通
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_we;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			break;
		case "survey":
			if(icoType == DrawType.TypeApp)
				iconId = R.drawable.menu_survey;
			else if(icoType == DrawType.TypeMenu)
				iconId = 0;
			else
				iconId = R.drawable.ic_home_survey;
			break;
		case "myqa": // 我的问答
			if(icoType == DrawType.TypeApp)
				iconId = 0;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_myqa;
			else
				iconId = R.drawable.ic_home_myqa;
			break;
		case "postscourses":
			if(icoType == DrawType.TypeApp)
				iconId = 0;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_workcouser;
			else
				iconId = R.drawable.ic_home_workcouser;
			break;
		case "download":
			if(icoType == DrawType.TypeApp)
				iconId = 0;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_download;
			else
				iconId = R.drawable.ic_home_download;
			break;
		case "collect":
			if(icoType == DrawType.TypeApp)
				iconId = 0;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_favorite;
			else
				iconId = R.drawable.ic_home_fav;
			break;
		case "learnrecord":
			if(icoType == DrawType.TypeApp)
				iconId = 0;
			else if(icoType == DrawType.TypeMenu)
				iconId = R.drawable.left_menu_recent;
			else
				iconId = R.drawable.ic_home_recent;
			break;
		default:
			break;
		}
		return iconId;
	}
	
	/**
	 * 设置ListView的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    View v = null;
	    // With UNSPECIFIED mode the width value carries no constraint, so each row is measured at
	    // its natural size; before layout getWidth() can be 0.
	    int temp = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // The previous row view is passed back as the convert view, so an adapter that reuses
	        // it measures every row with one view object.
	        v = listAdapter.getView(i, v, listView);
	        // Layout params are set only on the first row view, and the same view may come back
	        // for later rows.
	        if (i == 0)
	            v.setLayoutParams(new ViewGroup.LayoutParams(temp, ViewGroup.LayoutParams.WRAP_CONTENT));
	        v.measure(temp, View.MeasureSpec.UNSPECIFIED);
	        // The sum covers every adapter row, so the result must be recomputed by calling this
	        // again whenever the adapter's data changes.
	        totalHeight += v.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // The divider height is added once between each pair of rows, which is count - 1 times.
	    // For example, 5 rows with 2 px dividers add 8 px, and no rows add none.
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    // Applying the summed height lets the ListView show all rows at once inside a parent that
	    // scrolls, instead of scrolling itself.
	    listView.setLayoutParams(params);
	}

	/**
	 * 自动播放GIF
	 */
    public static void SetAutoGifUrl(SimpleDraweeView imageView, Uri uri) {
        // The controller starts any animation as soon as the image loads, and setting it replaces
        // whatever controller the view had before.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(controller);
    }
    
	/**
	 * 返回指定config的int值
	 */
	public static int getConfigInt(String name, int defValue){
		// The default is kept unless the whole lookup and parse succeed.
		int time = defValue;
		try {
			String strTime = CMSettings.GetInstance().GetConfig(name);
			// A null or non-numeric string, for example "abc", makes this throw; the catch below
			// logs the name and the default is returned.
			time = Integer.valueOf(strTime);
		} catch (Exception e) {
			Log.e("GetConfigInt", "get " + name + " config failed.\n" + e.toString());
		}
		
		return time;
	}
    
}
