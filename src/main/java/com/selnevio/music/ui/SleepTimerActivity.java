/*
 * Sleep timer screen offering six options, identified by view tags "1" to "6": cancel, four preset
 * durations and a custom hour-and-minute picker. The running SleepCountDownTimer, the selected
 * option and the remaining-time text are static, so a countdown keeps running after the screen
 * closes, and a reopened screen restores its mark and text from them. Each tick and the finish are
 * posted as a CountDownEvent through NotificationCenter. The activity listens for these between
 * onCreate and onDestroy. On finish the timer also publishes the "event_count_down_timer" topic
 * and moves the selection back to cancel.
 */
package com.selnevio.music.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selnevio.music.R;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.util.DateUtils;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.widget.wheelpicker.TimePicker;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;

public class SleepTimerActivity extends BaseActivity implements View.OnClickListener {

    TextView countDownText;
    /**
     * Static so it outlives the activity. At most one timer counts down, because every new
     * selection cancels the old one before starting another.
     */
    static SleepCountDownTimer countDownTimer;
    /**
     * Indexed by option tag minus one. Tag 2 uses interval[1] = 900000 ms (15 min), and tag 5 uses
     * 3600000 ms (60 min). Entry 0 is never read, because tag 1 returns before the lookup.
     */
    long[] interval = new long[]{0, 15 * 60000, 30 * 60000, 45 * 60000, 60 * 60000};
    /**
     * Starts at 1 (cancel), and is reset to 1 by onFinish, by a 0:00 custom pick and by cancelling
     * the picker.
     */
    static int selectedIndex = 1;
    /**
     * Empty means no countdown to show, and the text then falls back to the sleep_countdown_end
     * string.
     */
    static String remainingTime = "";
    ImageView tagFifteenIv;
    ImageView tagCancelIv;
    ImageView tagThirtyIv;
    ImageView tagFortyFiveIv;
    ImageView tagSixtyIv;
    ImageView tagCustomIv;

    /**
     * Held in a field so the same instance can be unsubscribed in onDestroy.
     */
    private Subscriber<CountDownEvent> countDownSubscriber = new Subscriber<CountDownEvent>() {
        @Override
        public void onEvent(CountDownEvent countDownEvent) {
            onCountDownEvent(countDownEvent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_timer);
        StatusBarUtil.setupStatusBar(this);

        this.initViews();
        NotificationCenter.getInstance().subscribe(CountDownEvent.class, countDownSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unsubscribe(CountDownEvent.class, countDownSubscriber);
        super.onDestroy();
    }

    /**
     * running is true for every tick, which shows the remaining time. It is false only when
     * posted from onFinish, which moves the mark back to cancel.
     */
    private void onCountDownEvent(CountDownEvent countDownEvent) {
        if (countDownEvent.running) {
            countDownText.setText(getString(R.string.sleep_close, TextUtils.isEmpty(remainingTime) ? this.getResources().getString(R.string.sleep_countdown_end) : remainingTime));
        } else {
            this.hideAllTags();
            tagCancelIv.setVisibility(View.VISIBLE);
            countDownText.setText(getString(R.string.sleep_close, this.getResources().getString(R.string.sleep_countdown_end)));
        }
    }

    private void initViews() {
        View rightBtn = findViewById(R.id.toolbar_right);
        rightBtn.setVisibility(View.GONE);

        TextView titleText = findViewById(R.id.toolbar_title);
        ImageView leftBtn = findViewById(R.id.toolbar_left);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setOnClickListener(this);

        countDownText = findViewById(R.id.countDownTv);
        titleText.setText(getString(R.string.sleep_timer));

        tagFifteenIv = findViewById(R.id.tagFifteenIv);
        tagCancelIv = findViewById(R.id.tagCancelIv);
        tagThirtyIv = findViewById(R.id.tagThirtyIv);
        tagFortyFiveIv = findViewById(R.id.tagFortyFiveIv);
        tagSixtyIv = findViewById(R.id.tagSixtyIv);
        tagCustomIv = findViewById(R.id.tagCustomIv);

        // Rebuilt from static state, so reopening the screen while a timer runs shows the last
        // formatted remaining time and marks the selected option.
        countDownText.setText(getString(R.string.sleep_close, TextUtils.isEmpty(remainingTime) ? this.getResources().getString(R.string.sleep_countdown_end) : remainingTime));
        this.hideAllTags();
        this.showTag(selectedIndex);
    }


    // The view tag holds the option index: 1 cancels, 2-5 are preset durations, 6 opens the custom picker.
    public void onClickItem(View view) {
        // The tag must be a numeric string, or parseInt throws.
        String tag = (String) view.getTag();
        int index = Integer.parseInt(tag);
        // Tapping the option that is already selected does nothing. The custom option is the
        // exception and reopens the picker every time.
        if (selectedIndex == index && index != 6) {
            return;
        }
        selectedIndex = index;
        hideAllTags();
        showTag(selectedIndex);
        // Any running countdown is stopped first, so cancel, a preset or the custom picker always
        // replaces it rather than adding a second timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (index == 1) {
            remainingTime = "";
            countDownText.setText(getString(R.string.sleep_close, this.getResources().getString(R.string.sleep_countdown_end)));
            return;
        }
        if (index == 6) {
            showCustomTimePicker();
            return;
        }
        // Tag 3, for example, counts 1800000 ms in 1000 ms ticks.
        countDownTimer = new SleepCountDownTimer(interval[index - 1], 1000);
        countDownTimer.start();
    }

    private void showTag(int selectedIndex) {
        switch (selectedIndex) {
            case 1: {
                tagCancelIv.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                tagFifteenIv.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                tagThirtyIv.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                tagFortyFiveIv.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                tagSixtyIv.setVisibility(View.VISIBLE);
                break;
            }
            case 6: {
                tagCustomIv.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void hideAllTags() {
        tagCancelIv.setVisibility(View.GONE);
        tagFifteenIv.setVisibility(View.GONE);
        tagThirtyIv.setVisibility(View.GONE);
        tagFortyFiveIv.setVisibility(View.GONE);
        tagSixtyIv.setVisibility(View.GONE);
        tagCustomIv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left: {
                finish();
            }
        }
    }

    public void showCustomTimePicker() {
        // The picker allows 00:00 to 23:59 and starts at 00:00.
        TimePicker picker = new TimePicker(this, TimePicker.HOUR_24);
        picker.setTopLineVisible(false);
        picker.setDividerVisible(false);
        picker.setCanceledOnTouchOutside(false);
        picker.setRangeStart(0, 0);
        picker.setRangeEnd(23, 59);
        picker.setSelectedItem(0, 0);
        picker.setUseWeight(false);
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                int h = Integer.parseInt(hour);
                int m = Integer.parseInt(minute);
                // Picking 0:00 counts as cancel: the mark goes back to option 1 and no timer
                // starts. The earlier timer was already stopped in onClickItem.
                if (h == 0 && m == 0) {
                    selectedIndex = 1;
                    remainingTime = "";
                    countDownText.setText(getString(R.string.sleep_close, getResources().getString(R.string.sleep_countdown_end)));
                    hideAllTags();
                    showTag(selectedIndex);
                    return;
                }

                // 1 h 30 min gives 3600000 + 1800000 = 5400000 ms. The L suffix makes the final
                // multiplications long.
                long intervalTime = h * 60 * 60 * 1000L + m * 60 * 1000L;
                countDownTimer = new SleepCountDownTimer(intervalTime, 1000);
                countDownTimer.start();

            }

            @Override
            public void onCancel() {
                // onClickItem already stopped the old timer, so dismissing the picker leaves
                // nothing running, and the mark moves back to cancel.
                selectedIndex = 1;
                remainingTime = "";
                countDownText.setText(getString(R.string.sleep_close, getResources().getString(R.string.sleep_countdown_end)));
                hideAllTags();
                showTag(selectedIndex);
            }
        });
        picker.show();
    }

    /**
     * Being a static nested class, it holds no reference to an activity and can keep counting
     * after the screen is destroyed. It reaches the UI only through NotificationCenter events and
     * the static fields.
     */
    private static class SleepCountDownTimer extends CountDownTimer {

        SleepCountDownTimer(long mills, long interval) {
            super(mills, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            NLog.i("onTick", "millisUntilFinished = %d", millisUntilFinished);
            // A zero value keeps the previous text instead of formatting a zero duration.
            if (millisUntilFinished != 0) {
                remainingTime = DateUtils.formatMillisDuration(millisUntilFinished);
            }
            CountDownEvent countDownEvent = new CountDownEvent();
            countDownEvent.running = true;
            countDownEvent.message = remainingTime;
            NotificationCenter.getInstance().post(countDownEvent);
        }

        @Override
        public void onFinish() {
            NLog.i("onTick", "onFinish ");
            // Clears the shared state and, below, countDownTimer, so a later screen opens with
            // cancel selected and no timer to stop.
            remainingTime = "";
            selectedIndex = 1;
            CountDownEvent countDownEvent = new CountDownEvent();
            countDownEvent.running = false;
            countDownEvent.message = remainingTime;
            NotificationCenter.getInstance().post(countDownEvent);
            NotificationCenter.getInstance().publish("event_count_down_timer", null);
            countDownTimer = null;
        }
    }


}
