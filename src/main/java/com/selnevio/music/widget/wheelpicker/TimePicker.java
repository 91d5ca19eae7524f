/*
 * Builds the whole dialog in code each time show runs, reading the fields set before it, so
 * setters called afterwards don't change an open dialog. Two NumberPicker wheels are created: the
 * hour wheel over the range's hours and the minute wheel over 0 to 59. Every hour change narrows
 * the minute wheel through limitMinutes. Confirm dismisses the dialog and reports both values as
 * text, while every cancel path goes through the dialog's cancel listener.
 */
package com.selnevio.music.widget.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * A bottom dialog with an hour and a minute wheel between a cancel and a confirm button. Confirm
 * reports the wheels as two-digit strings ("07", "05"); cancel, back and (when allowed) a tap
 * outside report onCancel. The minute wheel keeps inside the range at the first and last hour.
 */
public class TimePicker {

    /**
     * Mode: hours 0 to 23. Other modes default to hours 0 to 11.
     */
    public static final int HOUR_24 = 3;

    private final Activity activity;
    private boolean topLineVisible = true;
    private boolean dividerVisible = true;
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight = true;
    /**
     * The range defaults to 00:00 up to the mode's last hour at minute 59.
     */
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour;
    private int endMinute = 59;
    private int selectedHour;
    private int selectedMinute;
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
        this.endHour = mode == HOUR_24 ? 23 : 11;
    }

    /**
     * The line between the buttons and the wheels.
     */
    public void setTopLineVisible(boolean visible) {
        this.topLineVisible = visible;
    }

    /**
     * The lines around each wheel's selected row (shown by Android 10 and later).
     */
    public void setDividerVisible(boolean visible) {
        this.dividerVisible = visible;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void setRangeStart(int hour, int minute) {
        this.startHour = hour;
        this.startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        this.endHour = hour;
        this.endMinute = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        this.selectedHour = hour;
        this.selectedMinute = minute;
    }

    /**
     * True: the two wheels share the dialog's width. False: they keep their own width, centred.
     */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttonBar = new LinearLayout(activity);
        Button cancelButton = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        cancelButton.setText(android.R.string.cancel);
        Button confirmButton = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        confirmButton.setText(android.R.string.ok);
        buttonBar.addView(cancelButton);
        // A zero-width spacer with weight 1 takes the free width, pushing confirm to the right
        // edge.
        buttonBar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        buttonBar.addView(confirmButton);
        root.addView(buttonBar);

        View topLine = new View(activity);
        topLine.setBackgroundColor(Color.LTGRAY);
        topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        // A line one pixel high across the full width.
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        final NumberPicker hourPicker = newWheel(startHour, endHour, selectedHour);
        final NumberPicker minutePicker = newWheel(0, 59, selectedMinute);
        // The minute wheel starts at 0..59 and is narrowed at once for the shown hour, read from
        // the wheel and not from selectedHour, so the first minutes shown already respect the
        // range.
        limitMinutes(hourPicker.getValue(), minutePicker);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Runs on every hour change, so moving away from the last hour, for example,
                // widens the minutes back to 59.
                limitMinutes(newVal, minutePicker);
            }
        });

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        TextView colon = new TextView(activity);
        colon.setText(":");
        wheels.addView(hourPicker, wheelParams());
        wheels.addView(colon);
        wheels.addView(minutePicker, wheelParams());
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, triggers the OnCancelListener, and that is how onCancel
                // reaches the listener.
                dialog.cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not call the cancel listener, so a confirm never also reports
                // onCancel.
                dialog.dismiss();
                if (onTimePickListener != null) {
                    onTimePickListener.onTimePicked(twoDigits(hourPicker.getValue()),
                            twoDigits(minutePicker.getValue()));
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onTimePickListener != null) {
                    onTimePickListener.onCancel();
                }
            }
        });
        // When false, a tap outside leaves the dialog open, while back still cancels it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(root);
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full screen width at the bottom, as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker newWheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        // Keeps the wheel's inner text field from taking focus, so values are chosen by scrolling,
        // not typing.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // setSelectionDividerHeight exists only from Android 10 (API 29), so older versions always
        // show the lines.
        if (!dividerVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setSelectionDividerHeight(0);
        }
        return wheel;
    }

    private LinearLayout.LayoutParams wheelParams() {
        // Width 0 with weight 1 splits the free width evenly between the two wheels.
        return useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * At the first hour of the range the minutes start at its minute, at the last hour they end
     * at its minute; in between they run 0 to 59.
     */
    private void limitMinutes(int hour, NumberPicker minutePicker) {
        // Resetting the minimum first keeps a minimum left over from the previous hour from
        // clashing with a lower new maximum.
        minutePicker.setMinValue(0);
        // Example with the range 08:30 to 10:15: hour 8 gives 30..59, hour 9 gives 0..59 and hour
        // 10 gives 0..15. A range inside one hour, 08:30 to 08:45, applies both limits and gives
        // 30..45.
        minutePicker.setMaxValue(hour == endHour ? endMinute : 59);
        minutePicker.setMinValue(hour == startHour ? startMinute : 0);
    }

    private static String twoDigits(int value) {
        // Locale.US keeps ASCII digits on every device; 7 gives "07", and values of 100 or more
        // keep all their digits.
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);

        void onCancel();
    }
}
