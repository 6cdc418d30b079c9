/*
 * Reacts to system-dialog-closing broadcasts and calls CountShow.pause only when the reason extra
 * is "homekey".
 */
package com.torvalia.venture.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvalia.venture.util.CountShow;

/** Home键按下时暂停消息轮询 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other reasons, or a missing extra, are ignored; calling equals on the constant handles
		// null.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			CountShow.pause();
		}
	}
}
