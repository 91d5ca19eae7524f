/*
 * Checks the sleep timer screen: preset and custom times count down on the main looper's clock,
 * the timer keeps running after its screen is destroyed, and it posts "event_count_down_timer"
 * through NotificationCenter when it ends. Options are tapped by their view tags, and each tap is
 * followed by an idle so posted work runs. Tag "1" turns the timer off, "2" is the fifteen-minute
 * preset and "6" opens the custom picker dialog, whose wheels and confirm button are reached by
 * child index.
 */
package com.selnevio.music.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selnevio.music.R;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerActivityTest {

    /**
     * The idle runs the updates posted by the click before the test reads the screen.
     */
    private static void click(SleepTimerActivity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The shown time may trail by a second: drawing frames move the looper's clock too.
     */
    private static void assertCountDown(SleepTimerActivity activity, String time, String orTime) {
        String text = ((TextView) activity.findViewById(R.id.countDownTv)).getText().toString();
        // The failure message is the text actually shown.
        assertTrue(text, text.equals("Stops playing in " + time) || text.equals("Stops playing in " + orTime));
    }

    private static void assertOff(SleepTimerActivity activity) {
        assertCountDown(activity, "00:00", "00:00");
        assertTrue(marked(activity, R.id.tagCancelIv));
    }

    /**
     * The picker dialog's content: its button bar (cancel, space, confirm), a line, the wheels.
     */
    private static ViewGroup picker() {
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void confirmPicker() {
        ((ViewGroup) picker().getChildAt(0)).getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * An option counts as chosen when its mark view is VISIBLE.
     */
    private static boolean marked(SleepTimerActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fifteenMinutesCountDownAcrossScreensThenPausePlayback() {
        final List<String> heard = new ArrayList<>();
        // Records each topic it is called with, so the test can count the end-of-timer events.
        TopicSubscriber<Object> service = new TopicSubscriber<Object>() {
            @Override
            public void onEvent(String topic, Object data) {
                heard.add(topic);
            }
        };
        NotificationCenter.getInstance().subscribe("event_count_down_timer", service);

        ActivityController<SleepTimerActivity> first = Robolectric.buildActivity(SleepTimerActivity.class).setup();
        click(first.get(), "1"); // the timer state is static, as in the app: start from off
        click(first.get(), "2");
        assertCountDown(first.get(), "15:00", "14:59");
        assertTrue(marked(first.get(), R.id.tagFifteenIv));
        // The first screen is destroyed to show that the countdown lives outside the activity.
        first.pause().stop().destroy();

        // Five minutes of looper time bring 15:00 down to 10:00, which a newly built screen picks
        // up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        SleepTimerActivity again = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        assertCountDown(again, "10:00", "09:59");
        assertTrue(marked(again, R.id.tagFifteenIv));
        assertTrue(heard.isEmpty());

        // Ten more minutes make fifteen in total, so the timer ends: exactly one event arrives and
        // the screen shows off.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, heard.size());
        assertOff(again);
        // NotificationCenter is a singleton, so the subscriber must be removed or it would keep
        // receiving events in later tests.
        NotificationCenter.getInstance().unsubscribe("event_count_down_timer", service);
    }

    @Test
    public void customTimeCountsDownAndZeroOrCancelMeanOff() {
        SleepTimerActivity activity = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        click(activity, "1");
        click(activity, "6");
        ((NumberPicker) ((ViewGroup) picker().getChildAt(2)).getChildAt(0)).setValue(1);
        confirmPicker();
        assertCountDown(activity, "01:00:00", "59:59");
        assertTrue(marked(activity, R.id.tagCustomIv));
        // Tag "1" cancels a running custom timer.
        click(activity, "1");
        assertOff(activity);

        click(activity, "6");
        confirmPicker(); // 0:00
        assertOff(activity);

        click(activity, "6");
        // Cancelling the picker dialog leaves the timer off as well.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertOff(activity);
        // Two hours later it is still off, so no timer was left running in the background.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(2));
        assertOff(activity);
    }
}
