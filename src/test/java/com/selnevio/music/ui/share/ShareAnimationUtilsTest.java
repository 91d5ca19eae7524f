package com.selnevio.music.ui.share;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAnimationUtilsTest {

    @Test
    public void drawerShareAnimationRunsAndSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView icon = new ImageView(activity);
        View background = new View(activity);
        ShareAnimationUtils.startShareAnimation(icon, background);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, icon.getScaleX(), 0.01f);
        assertEquals(0f, background.getAlpha(), 0.01f);
    }
}
