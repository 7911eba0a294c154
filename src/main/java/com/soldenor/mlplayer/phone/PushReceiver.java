package com.soldenor.mlplayer.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldenor.mlplayer.CMLoginUI;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's broadcasts: the command of an opened notification ("cmdtype" and
 * "cmdkeys" in its extras) is kept as the pending push, and the app comes up to open it.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		Bundle command = new Bundle();
		try {
			JSONObject extras = new JSONObject(extra == null ? "{}" : extra);
			command.putString("cmdtype", extras.optString("cmdtype"));
			command.putString("cmdkeys", extras.optString("cmdkeys"));
		} catch (JSONException e) {
			return;
		}
		PushMessageUtils.saveIsPush(true, command);
		context.startActivity(new Intent(context, CMLoginUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
