/*
 * Opens the share UI for the app itself, optionally with a description text. It does nothing when
 * the activity is finishing or destroyed.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.view.View;

import com.selnevio.music.ui.share.ShareInfo;
import com.selnevio.music.ui.share.ShareType;
import com.selnevio.music.ui.share.ShareUI;

public class ShareUtils {
	// Share the app
	public static void shareApp(Activity activity, View anchor) {
		// Showing the share UI on an activity that is going away is skipped.
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}

		ShareInfo info = new ShareInfo();
		info.type = ShareType.app;

		ShareUI.show(activity, anchor, info);
	}

	public static void shareAppWithDescription(Activity activity, View anchor, String description) {
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}

		ShareInfo info = new ShareInfo();
		info.type = ShareType.app;
		info.description = description;

		ShareUI.show(activity, anchor, info);
	}
}
