package com.soldenor.mlplayer.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMExamExerciseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.CMSubjectDetailFragment;
import com.soldenor.mlplayer.CMSurveyFragment;

/**
 * Push commands: a tapped push is kept until the main screen opens its item.
 */
public class PushMessageUtils {

	public static final String PREFS = "push";

	/** Keeps (or, with false, clears) the pending push and its "cmdtype" and "cmdkeys". */
	public static void saveIsPush(boolean isPush, Bundle bundle) {
		CMGlobal.mApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("isPush", isPush)
				.putString("cmdtype", bundle.getString("cmdtype", ""))
				.putString("cmdkeys", bundle.getString("cmdkeys", "")).apply();
	}

	/** Opens the item a push names: "cmdtype" is its kind, "cmdkeys" its id. */
	public static void HandleCommand(Bundle bundle, Context context) {
		String type = bundle.getString("cmdtype", "");
		String id = bundle.getString("cmdkeys", "");
		BaseFragment fragment;
		if ("course".equals(type)) {
			fragment = CMCourseInfoFragment.newInstance(-1, id, 0);
		} else if ("subject".equals(type)) {
			fragment = CMSubjectDetailFragment.newInstance(id);
		} else if ("qa".equals(type)) {
			fragment = CMQDetailFragment.newInstance(id);
		} else if ("survey".equals(type)) {
			fragment = CMSurveyFragment.newInstance(id, "");
		} else if ("exam".equals(type)) {
			fragment = CMExamExerciseFragment.newInstance(4, id, "", 0, 0);
		} else {
			return;
		}
		CMGlobal.getInstance().mDetailFragment = fragment;
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("hash", fragment.hashCode());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
