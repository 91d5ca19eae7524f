/*
 * Tests the search history: it lists the newest first, is capped at five, moves repeats to the
 * front, and holds nothing once cleared.
 */
package com.selnevio.music.util;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsFiveNewestFirstAndClears() {
        for (String q : new String[]{"a", "b", "c", "d", "e", "f"}) {
            SearchHistoryManager.addHistory(context, q);
        }
        // Adding a sixth entry drops the oldest, a.
        assertArrayEquals(new String[]{"f", "e", "d", "c", "b"}, SearchHistoryManager.getHistory(context));

        // A repeated query moves to the front instead of being stored twice, so b stays in the
        // list.
        SearchHistoryManager.addHistory(context, "c");
        assertArrayEquals(new String[]{"c", "f", "e", "d", "b"}, SearchHistoryManager.getHistory(context));

        SearchHistoryManager.clearHistory(context);
        // Once cleared, the history reads as null, not as an empty array.
        assertNull(SearchHistoryManager.getHistory(context));
    }
}
