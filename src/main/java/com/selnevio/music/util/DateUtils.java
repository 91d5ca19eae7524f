/*
 * Static helpers that convert between Date values, epoch milliseconds and "yyyy-MM-dd HH:mm:ss"
 * text, test whether two instants fall on the same calendar day, and render or parse elapsed times
 * as colon-separated hours, minutes and seconds. Each call builds its own SimpleDateFormat or
 * Calendar, so no state is shared between calls. Formatting, truncation and day comparison all use
 * the device's default time zone, so the same millisecond value can land on different days on
 * differently configured devices.
 */
package com.selnevio.music.util;

import android.text.TextUtils;

import com.wcc.framework.log.NLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * A fixed 24-hour day; DateUtils never adjusts it for daylight-saving transitions.
     */
    public static final long MILLIS_PER_DAY = 86400000L;
    public static final long MILLIS_PER_SECOND = 1000L;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    public static final long SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;

    /**
     * Uses the default time zone and locale. A new formatter is built on each call because
     * SimpleDateFormat keeps mutable state and must not be shared across threads.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Null or empty input is turned into a ParseException at offset 0, so callers handle one
     * exception type for both empty and malformed text.
     */
    public static Date parseDateTime(String dateString) throws ParseException {
        if (TextUtils.isEmpty(dateString)) {
            throw new ParseException("date string is empty!", 0);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    /**
     * Interprets the millis in the default time zone, so the returned Date is local midnight of
     * that day.
     */
    public static Date getDayStartDate(long dateMillis) {
        Date date = new Date(dateMillis);
        return truncateToDay(date);
    }

    /**
     * Truncates by formatting only the date part and parsing it back, which yields local midnight:
     * 17:42:10 on some day becomes 00:00:00 of that same day. If parsing fails, the original,
     * untruncated Date is returned and the error is only logged.
     */
    public static Date truncateToDay(Date day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String s = dateFormat.format(day);
        Date date;
        try {
            date = dateFormat.parse(s);
        } catch (ParseException e) {
            NLog.printStackTrace(e);
            date = day;
        }
        return date;
    }

    public static boolean isSameDay(long dateMillis1, long dateMillis2) {
        Date date1 = new Date(dateMillis1);
        Date date2 = new Date(dateMillis2);
        return isSameDay(date1, date2);
    }

    /**
     * The reference check makes two nulls count as the same day; exactly one null gives false.
     * Otherwise the day of month, month and year are compared in the default time zone.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == date2) {
            return true;
        }

        if (date1 == null || date2 == null) {
            return false;
        }

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);

        if (calendar1.get(Calendar.DAY_OF_MONTH) != calendar2.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {
            return false;
        }
        if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            return false;
        }

        return true;
    }

    /**
     * Input is in seconds. Example: 3725 gives 1 hour, remainder 125 gives 2 minutes and 5
     * seconds, so "01:02:05"; 125 gives "02:05". Hours are not capped, so 100 or more hours print
     * with more than two digits.
     */
    public static String formatDuration(long duration) {
        int hour = (int) (duration / SECONDS_PER_HOUR);
        duration = duration % SECONDS_PER_HOUR;
        int minute = (int) (duration / SECONDS_PER_MINUTE);
        duration %= SECONDS_PER_MINUTE;
        long second = duration;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format(Locale.US, "%02d:%02d", minute, second);
        }
    }

    /**
     * Input is in milliseconds and is truncated to whole seconds. Example: 3725000 becomes 3725 s,
     * which gives second 5, then 62 minutes gives minutes 2, then hours 1, so "01:02:05". Hours
     * wrap modulo 24, so 25 hours shows as "01:00:00".
     */
    public static String formatMillisDuration(long duration) {
        if (duration == 0) {
            return "00:00";
        }

        duration /= MILLIS_PER_SECOND;

        int second = (int) (duration % SECONDS_PER_MINUTE);
        duration /= SECONDS_PER_MINUTE;
        // SECONDS_PER_MINUTE (60) also serves here as the number of minutes per hour.
        int minutes = (int) (duration % SECONDS_PER_MINUTE);
        duration /= SECONDS_PER_MINUTE;
        int hours = (int) (duration % 24);

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            if (hours > 9) {
                builder.append(hours);
            } else {
                builder.append("0").append(hours);
            }
            builder.append(":");

            if (minutes > 9) {
                builder.append(minutes);
            } else {
                builder.append("0").append(minutes);
            }
            builder.append(":");

            if (second > 9) {
                builder.append(second);
            } else {
                builder.append("0").append(second);
            }
        } else {
            if (minutes > 9) {
                builder.append(minutes);
            } else {
                builder.append("0").append(minutes);
            }
            builder.append(":");

            if (second > 9) {
                builder.append(second);
            } else {
                builder.append("0").append(second);
            }
        }

        return builder.toString();
    }

    /**
     * Reads the fields from right to left with weights 1, 60, 3600 and so on. For example,
     * "1:02:05" gives 5 + 2×60 + 1×3600 = 3725. A non-numeric field throws NumberFormatException,
     * and a string with only one field is taken as seconds.
     */
    public static int parseDurationToSeconds(String durationString) {
        if (TextUtils.isEmpty(durationString)) {
            return 0;
        }

        int duration = 0;
        int times = 1;
        String[] timeFields = durationString.split(":");
        for (int i = timeFields.length - 1; i >= 0; i--) {
            int f = Integer.parseInt(timeFields[i]);
            duration += f * times;
            times = times * SECONDS_PER_MINUTE;
        }

        return duration;
    }
}
