/*
 * Formats a millisecond duration as clock text. The formatter uses GMT so that no time-zone offset
 * shifts the result.
 */
package com.alipay.mobile.beehive.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * @ClassName: TimeUtils
 */
public class TimeUtils {

	/**
	 * duration, ms
	 */
	private static String formatDuration(long duration) {
		if (duration < 0) {
			duration = 0;
		}
		// Rounds to whole seconds: 1499 ms gives 1 s, and 499 ms gives 0, which returns "".
		duration = Math.round(duration / 1000.0f);
		if (duration <= 0) {
			return "";
		}
		duration *= 1000L;
		String format = "mm:ss";
		// Hours are shown only from 3,600,000 ms upward.
		if (duration >= 1000 * 60 * 60) {
			format = "HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(duration));
	}

	public static String formatDurationOrDefault(long duration) {
		String ret = formatDuration(duration);
		// Negative durations and durations under 500 ms show as "00:00".
		if (TextUtils.isEmpty(ret)) {
			ret = "00:00";
		}
		return ret;
	}
}
