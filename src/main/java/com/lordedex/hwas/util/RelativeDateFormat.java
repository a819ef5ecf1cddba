package com.lordedex.hwas.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final int MAX_DAYS = 30;

	private RelativeDateFormat() {
	}

	/**
	 * "刚刚", "n分钟前", "n小时前" within a day, then by calendar day "昨天" and "n天前" up to 30 days,
	 * and the date itself after that (or for a date more than a minute in the future).
	 */
	public static String format(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// A date up to a minute ahead does not return here. It falls through to "刚刚".
		if (diff < -ONE_MINUTE) {
			return formatDate(date);
		}
		if (diff < ONE_MINUTE) {
			return "刚刚";
		}
		if (diff < ONE_HOUR) {
			// Integer division truncates: 150000 ms gives 2分钟前.
			return (diff / ONE_MINUTE) + "分钟前";
		}
		if (diff < ONE_DAY) {
			return (diff / ONE_HOUR) + "小时前";
		}
		long days = daysBetween(date, new Date());
		// Past 24 hours, days is at least 1, so anything on the previous calendar day reads "昨天".
		if (days <= 1) {
			return "昨天";
		}
		if (days <= MAX_DAYS) {
			return days + "天前";
		}
		return formatDate(date);
	}

	private static long daysBetween(Date from, Date to) {
		// The extra hour absorbs a 23-hour daylight-saving day before truncation. 23h + 1h divides
		// to 1 day, not 0.
		return (startOfDay(to) - startOfDay(from) + ONE_HOUR) / ONE_DAY;
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String formatDate(Date date) {
		// A new SimpleDateFormat per call, because one instance is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
