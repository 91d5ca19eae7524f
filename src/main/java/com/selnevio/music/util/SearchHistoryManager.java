/*
 * Keeps up to five recent search queries, newest first, as one preference string under
 * "search_history" joined by SEPARATOR. getHistory splits that string back apart, addHistory
 * reorders or inserts a query, and clearHistory empties it.
 */
package com.selnevio.music.util;

import android.content.Context;
import android.text.TextUtils;

import com.wcc.framework.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistoryManager {

	public static final String SEPARATOR = ";@_&!%";
	public static final int MAX_HISTORY_SIZE = 5;

	public static String[] getHistory(Context context) {
		String history = PrefsUtils.getString(context, "search_history");
		// An empty stored history gives null, not an empty array.
		if (TextUtils.isEmpty(history)) {
			return null;
		}
		if (history.contains(SEPARATOR)) {
			return history.split(SEPARATOR);
		} else {
			return new String[]{history};
		}
	}

	public static void addHistory(Context context, String query) {
		String history = PrefsUtils.getString(context, "search_history", "");
		if (TextUtils.isEmpty(history)) {
			PrefsUtils.putString(context, "search_history", query);
		} else {
			StringBuilder newHistory = new StringBuilder();

			String[] list = history.split(SEPARATOR);
			List<String> historyList = new ArrayList<>(Arrays.asList(list));
			// An index of 0 means the query is already first, so the list is written back
			// unchanged. An index above 0 shifts the earlier entries down one place and puts the
			// query first, so [a,b,c] plus c becomes [c,a,b]. An index below 0 shifts everything
			// down and keeps the last entry only while the list holds fewer than five, so
			// [a,b,c,d,e] plus f becomes [f,a,b,c,d].
			int historyIndex = historyList.indexOf(query);
			if (historyIndex > 0) {
				//move keyword to top
				for (int i = historyIndex - 1; i >= 0; i--) {
					historyList.set(historyIndex, historyList.get(i));
					historyIndex--;
				}
				historyList.set(historyIndex, query);
			} else if (historyIndex < 0) {
				//add new keyword
				String tail = historyList.get(historyList.size() - 1);
				for (int i = historyList.size() - 1; i > 0; i--) {
					historyList.set(i, historyList.get(i - 1));
				}
				if (historyList.size() < MAX_HISTORY_SIZE) {
					historyList.add(tail);
				}
				historyList.set(0, query);
			}

			for (int i = 0; i < historyList.size(); i++) {
				newHistory.append(historyList.get(i));
				if (i < historyList.size() - 1) {
					newHistory.append(SEPARATOR);
				}
			}
			PrefsUtils.putString(context, "search_history", newHistory.toString());
		}
	}

	public static void clearHistory(Context context) {
		PrefsUtils.putString(context, "search_history", "");
	}
}
