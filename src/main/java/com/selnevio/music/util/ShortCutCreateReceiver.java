/*
 * A broadcast receiver that only writes a debug log line under the tag "ShortCut" for each intent
 * it receives.
 */
package com.selnevio.music.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wcc.framework.log.NLog;

public class ShortCutCreateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NLog.d("ShortCut", "ShortCutCreateReceiver onReceive");
	}
}
