/*
 * Converts between Date values and text in two ways: through one of six fixed patterns, each
 * backed by a single SimpleDateFormat owned by a TimeFormat constant and locked around every use,
 * or through a caller-given pattern compiled into a new SimpleDateFormat on each call. Every
 * format and parse path returns null for null or empty input, and also returns null after logging
 * when the formatter throws, so callers must check for null. Overloads without a pattern use
 * Second. A day-of-month check lets callers notice that the day has changed.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.imaging.Logger2;

public class KMTime {
    public final static Logger2 Log = Logger2.get("KMCommon");
	
	
    /**
     * Compares only the day of the month, so a value saved on the 5th still matches on the 5th of
     * a later month and returns false.
     */
    public static boolean hasChangeDay(int lastDay) {
		return lastDay != getDay();
	}
	@SuppressLint("SimpleDateFormat")
	public static int getDay() {
		// Pattern "dd" gives a two-digit day such as "07", which parses to 7, so results run from
		// 1 to 31 in the default time zone.
		return Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
	}

    public static String getShownNowTime() {
        return getShownTime(new Date());
    }
    public static String getShownNowTime(final TimeFormat timeFormat) {
        return getShownTime(new Date(), timeFormat);
    }
    public static String getShownTime(final Date time) {
        return getShownTime(time, TimeFormat.Second);
    }

    public static String getShownTime(final Date time, final TimeFormat timeFormat) {
        if (time == null) {
            return null;
        }

        String timeString = null;
        try {
            // The formatter is shared by every caller of this enum constant; SimpleDateFormat
            // keeps mutable state, so calls are serialized on it.
            synchronized (timeFormat.timeFormat) {
                timeString = timeFormat.timeFormat.format(time);
            }
        } catch (Exception e) {
            Log.errorFormat("KMTime.getShownTime(%s, %s) failed for %s", time, timeFormat.toString(), e.toString());
        }
        return timeString;
    }
    public static String getShownTime(final long time) {
        return getShownTime(time, TimeFormat.Second);
    }
    /**
     * The long is read as milliseconds since the epoch and wrapped in a Date before formatting.
     */
    public static String getShownTime(final long time, final TimeFormat timeFormat) {
        return getShownTime(new Date(time), timeFormat);
    }

    /**
     * Builds a fresh formatter per call, so no lock is needed; an invalid pattern throws inside
     * the try and is logged, giving null.
     */
    public static String getShownTime(final Date time, final String timeFormat) {
        if (time == null) {
            return null;
        }

        String timeString = null;
        try {
            timeString = new SimpleDateFormat(timeFormat).format(time);
        } catch (Exception e) {
            Log.errorFormat("KMTime.getShownTime(%s, %s) failed for %s", time, timeFormat, e.toString());
        }
        return timeString;
    }

    public static Date valueOf(final String dateString) {
        return valueOf(dateString, TimeFormat.Second);
    }
    /**
     * Parsing goes through the constant's shared formatter under the same lock as formatting; a
     * ParseException is logged and null is returned.
     */
    public static Date valueOf(final String dateString, final TimeFormat timeFormat) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        Date date = null;
        try {
            synchronized (timeFormat.timeFormat) {
                date = timeFormat.timeFormat.parse(dateString);
            }
        } catch (Exception e) {
            Log.errorFormat("KMTime.valueOf(%s, %s) failed for %s", dateString, timeFormat.toString(), e.toString());
        }
        return date;
    }

    public static Date valueOf(final String dateString, final String timeFormat) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        Date date = null;
        try {
            date = new SimpleDateFormat(timeFormat).parse(dateString);
        } catch (Exception e) {
            Log.errorFormat("KMTime.valueOf(%s, %s) failed for %s", dateString, timeFormat, e.toString());
        }
        return date;
    }

    /**
     * Each constant creates its formatter once, when the enum is initialized, and every caller in
     * the process shares it.
     */
    public enum TimeFormat {
        Year        ("yyyy"),
        Month       ("yyyy-MM"),
        Day         ("yyyy-MM-dd"),
        Minute      ("yyyy-MM-dd HH:mm"),
        Second      ("yyyy-MM-dd HH:mm:ss"),
        MilliSecond ("yyyy-MM-dd HH:mm:ss.SSS"),
        ;

        public final SimpleDateFormat timeFormat;
        TimeFormat(String format) {
            this.timeFormat = new SimpleDateFormat(format);
        }
        TimeFormat(SimpleDateFormat format) {
            this.timeFormat = format;
        }

        /**
         * Returns the pattern rather than the constant name, so Minute logs as "yyyy-MM-dd HH:mm".
         */
        @Override
        public String toString() {
            return this.timeFormat.toPattern();
        }
    }
}
