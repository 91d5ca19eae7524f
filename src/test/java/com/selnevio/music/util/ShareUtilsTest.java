/*
 * Tests sharing the app. Share targets are registered, and shareApp opens a popup whose ViewPager
 * pages each hold up to eight targets in a GridView. Tapping one starts an activity that carries,
 * in EXTRA_INTENT, a text intent aimed at that target with the app name and its store link. The
 * tap then closes the popup.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.stubs.ShareTargets;
import com.selnevio.music.ui.share.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void shareAppListsTheTextTargetsEightToAPageAndSendsTheAppToTheTappedOne() {
        // Registered before shareApp, so its lookup of text targets finds them.
        ShareTargets.install(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The anchor must be in a window for the popup to show.
        activity.setContentView(anchor);
        ShareUtils.shareApp(activity, anchor);
        ViewPager sheet = (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Lets the pager lay out its pages before their children are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sheet.getAdapter().getCount());
        GridView page = (GridView) sheet.getChildAt(0);
        assertEquals(8, page.getAdapter().getCount());
        // The second page takes the rest, so there are more than eight targets and at most
        // sixteen.
        assertEquals(ShareTargets.LABELS.length - 8, ((GridView) sheet.getChildAt(1)).getAdapter().getCount());
        String label = ((TextView) page.getChildAt(3).findViewById(R.id.item_title)).getText().toString();
        ShareInfo target = (ShareInfo) page.getAdapter().getItem(3);

        page.performItemClick(page.getChildAt(3), 3, 3);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(target.resolveInfo.activityInfo.packageName, sent.getComponent().getPackageName());
        // Each target's package is its label lowercased after com.example.share., which ties the
        // tapped cell to the component.
        assertEquals("com.example.share." + label.toLowerCase(), sent.getComponent().getPackageName());
        assertEquals("Music Downloader\nhttps://play.google.com/store/apps/details?id=com.selnevio.music",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
