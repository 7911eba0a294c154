/*
 * Runs as a started service whose job depends on the incoming intent's extras. An intent without
 * extras starts two timers over the shared CMGetNewContent singleton. One timer refreshes the
 * content every hour. The other rotates a single notification through its items every 15 seconds.
 * Tapping that notification restarts the service with an index extra, and that path looks the
 * item's type up in the same singleton and opens it, either by CMGlobal navigation or by handing a
 * fragment to DetailActivity.
 */
package com.soldenor.mlplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.phone.DetailActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CMBackService extends Service {
	private static final long SHOW_INTERVAL = 1000 * 15;
	private static final long UPDATE_INTERVAL = 1000 * 60 * 60;

	/**
	 * Also used as the notification channel ID; cIndex is the extra key that carries an item
	 * position from a notification tap back to HandleCommand.
	 */
	public static final String cExtra = "CMGetNewContent";
	public static final String cIndex = "index";

	private Timer mTimer = new Timer();
	private Timer mTimer2 = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		HandleCommand(intent);
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimer2 != null) {
			mTimer2.cancel();
			mTimer2 = null;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// showNotification posts under the R.string.app_name ID, so this removes the rotating
		// notification.
		manager.cancel(R.string.app_name);

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HandleCommand(intent);
		// A sticky restart can deliver a null intent, which HandleCommand ignores, so only an
		// explicit start without extras sets the timers up.
		return START_STICKY;
	}

	void HandleCommand(Intent intent) {
		if (intent == null) return;

		Bundle bd = intent.getExtras();
		if (bd != null) {
			// The index is a position in CMGetNewContent's list, as set by showNotification; its
			// type picks one branch below, and any other type opens nothing.
			int nIndex = bd.getInt(cIndex);

			CMGetNewContent oGet = CMGetNewContent.GetInstance();
			int nType = oGet.GetItemType(nIndex);
			if (nType == 1 || nType == 2) {
				TBrowserItem item = new TBrowserItem();
				if (oGet.GetBrowserItem(nIndex, item)) {
					CMGlobal.getInstance().NavgateItem(CMBackService.this, item, -1);
				}
			} else if (nType == 3) {
				TExamListItem item = new TExamListItem();
				if (oGet.GetExamItem(nIndex, item)) {
					int nItemType = 4;
					// Mode 4 holds until the current number reaches the total; e.g. 3 of 5 gives
					// 4, while 5 of 5 gives 5.
					if (item.GetCurrNumber() >= item.GetTotalNumber()) {
						nItemType = 5;
					}

					CMExamExerciseFragment frag = CMExamExerciseFragment.newInstance(nItemType, item.GetID(), item.GetTitle(), 0, 0);

					PushFragmentToDetails(frag);
				}
			} else if (nType == 4) {
				TExerciseListItem item = new TExerciseListItem();
				if (oGet.GetExerciseItem(nIndex, item)) {
					CMExamExerciseFragment frag = CMExamExerciseFragment.newInstance(1, item.GetID(), item.GetTitle(), 0, 0);

					PushFragmentToDetails(frag);
				}
			} else if (nType == 5) {
				TSurveyListItem item = new TSurveyListItem();
				if (oGet.GetSurveyItem(nIndex, item)) {
					CMSurveyFragment frag = CMSurveyFragment.newInstance(item.GetID(), item.GetTitle());

					PushFragmentToDetails(frag);
				}

			}
		} else {
			// Both timers fire at once and then at a fixed rate, so the update timer refills the
			// list that the notification timer reads.
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The timer thread keeps one Looper for Update across its runs. Update's results
					// reach the main looper, so this thread runs no loop and is free for the next run.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					CMGetNewContent.GetInstance().Update();
				}
			}, 0, UPDATE_INTERVAL);

			mTimer2.scheduleAtFixedRate(new TimerTask() {
				// Position of the last shown item; starting at -1 makes the first run show item 0.
				int i = -1;

				@Override
				public void run() {
					CMGetNewContent oGet = CMGetNewContent.GetInstance();
					int max = oGet.GetItemCount();
					String s = String.valueOf(max);
					// Steps forward and wraps to 0 at the end or after the list shrank: with max
					// 3, i runs 0, 1, 2, 0; with i at 5 and max 3, it resets to 0. An empty list
					// leaves both i and the notification unchanged.
					if (max <= 0) {
					} else if (i < max - 1) {
						i += 1;
					} else {
						i = 0;
					}
					if (max > 0) {
						showNotification(i);
					}
				}
			}, 0, SHOW_INTERVAL);
		}
	}

	/** Shows new-content item i as the notification; its tap starts this service to open it. */
	private void showNotification(int i) {
		TBrowserItem item = new TBrowserItem();
		CMGetNewContent.GetInstance().GetBrowserItem(i, item);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(cExtra, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Request code i gives each index its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes
		// its extras; the shared notification ID makes each post replace the previous one.
		Intent open = new Intent(this, CMBackService.class).putExtra(cIndex, i);
		manager.notify(R.string.app_name, new NotificationCompat.Builder(this, cExtra).setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name)).setContentText(item.GetTitle()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getService(this, i, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build());
	}

	public void PushFragmentToDetails(BaseFragment frag) {
		Intent intent = new Intent();
		intent.setClass(CMBackService.this, DetailActivity.class);
		// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The fragment itself travels through the CMGlobal singleton; only its hash code goes in
		// the intent.
		intent.putExtra("hash", frag.hashCode());
		CMGlobal.getInstance().mDetailFragment = frag;
		startActivity(intent);


	}
}
