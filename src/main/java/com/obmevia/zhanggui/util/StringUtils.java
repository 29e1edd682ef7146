package com.obmevia.zhanggui.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.AppConstant;
import com.obmevia.zhanggui.ui.MyJianBaoReceiver;
import com.obmevia.zhanggui.ui.MyRankReceiver;
import com.obmevia.zhanggui.ui.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Formatting helpers and a few app-wide flags. The "Seconds" converters take milliseconds, as
 * every caller passes; convertYYMMDDtoSeconds returns epoch seconds, the unit of the server's
 * dates (coupon validity, SMS search bounds).
 */
public class StringUtils {

	/** Set when the home key or a push arrives; read and cleared by HomePageFragment. */
	public static boolean isDianZan = false;
	public static boolean isShowNotifacation = false;
	public static boolean isShowPaiHangNotifacation = false;

	/** DatePicker values joined by ":", month 1-based, e.g. "2016:3:5". */
	private static final String DATE_PICKER = "yyyy:M:d";
	// Default alarm times (hhmm) while the server has stored none.
	private static final int JIANBAO_TIME = 900;
	private static final int RANK_TIME = 2100;

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean ExistSDCard() {
		return ImageUtils.isExternalStorageAvailable();
	}

	private static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String convertSecondsToYYMMDDString(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	public static String convertSecondsToDDString(long millis) {
		return format(millis, "dd");
	}

	public static String convertSecondsToMMYYYYString(long millis) {
		return format(millis, "MM/yyyy");
	}

	public static String convertSecondsToHHMMString(long millis) {
		return format(millis, "HH:mm");
	}

	/** Date only, in the form convertYYMMDDtoSeconds reads back. */
	public static String convertSecondsToYYMMDDStringDian(long millis) {
		return format(millis, DATE_PICKER);
	}

	/** "yyyy:M:d" to epoch seconds at local midnight; 0 when it does not parse. */
	public static long convertYYMMDDtoSeconds(String date) {
		return parseSeconds(date, DATE_PICKER);
	}

	/** EXIF "yyyy:MM:dd HH:mm:ss" to epoch seconds; 0 when it does not parse. */
	public static long convertYYMMDDHHMMSStoSeconds(String date) {
		return parseSeconds(date, "yyyy:MM:dd HH:mm:ss");
	}

	private static long parseSeconds(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Formats a time given in seconds (the sbe4m server's unit). */
	public static String getDateFromLong(long seconds, String pattern) {
		return format(seconds * 1000L, pattern);
	}

	/** Same as getDateFromLong for the money server, whose times are in milliseconds. */
	public static String getDateFromLong1(long millis, String pattern) {
		return getDateFromLong(millis / 1000L, pattern);
	}

	/** A timestamp text in seconds, formatted; "" when it is not a number. */
	public static String getDateFromTimestamp(String timestamp, String pattern) {
		try {
			return getDateFromLong((long) Double.parseDouble(timestamp), pattern);
		} catch (Exception e) {
			return "";
		}
	}

	/** "yyyy-MM-dd" to "yyyy年M月d日", as the coupon screens write dates; other text is kept. */
	public static String parseTime(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			return new SimpleDateFormat("yyyy年M月d日").format(d);
		} catch (Exception e) {
			return date;
		}
	}

	/** Last-visit text: today or yesterday with the time, otherwise the date. */
	public static String formatDisplayTime(long millis) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		if (millis >= today && millis < today + AlarmManager.INTERVAL_DAY) {
			return "今天 " + format(millis, "HH:mm");
		} else if (millis >= today - AlarmManager.INTERVAL_DAY && millis < today) {
			return "昨天 " + format(millis, "HH:mm");
		}
		return format(millis, "yyyy-MM-dd");
	}

	/** Masks the middle digits: "13812345678" gives "138****5678". */
	public static String getHiddenPhoneNo(String phone) {
		int len = phone.length();
		int head = Math.min(3, len / 3);
		int tail = Math.min(4, (len + 1) / 3);
		StringBuilder sb = new StringBuilder(phone.substring(0, head));
		for (int i = head; i < len - tail; i++) {
			sb.append('*');
		}
		return sb.append(phone.substring(len - tail)).toString();
	}

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2)))
				.doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2)))
				.doubleValue();
	}

	/** Coupon cover image for a colour name, as CouponActivity picks it. */
	public static int setImage(String color) {
		if (color.indexOf("red") > -1) {
			return R.drawable.red;
		} else if (color.indexOf("orange") > -1) {
			return R.drawable.orange;
		} else if (color.indexOf("green") > -1) {
			return R.drawable.green;
		} else if (color.indexOf("purple") > -1) {
			return R.drawable.purple;
		}
		return R.drawable.blue_c;
	}

	public static int getGrayColor() {
		return ColorUtils.getTextGrey();
	}

	public static int getWhitColor() {
		return ColorUtils.getWhite();
	}

	public static int getTransparentColor() {
		return ColorUtils.getTransparent();
	}

	public static int dip2px(Context context, int dp) {
		return DensityUtil.dip2px(context, dp);
	}

	/** {width, height} of the display in pixels. */
	public static int[] getwindowWidthHeight(Context context) {
		Screen screen = new Screen(context);
		return new int[] { screen.getWidth(), screen.getHeight() };
	}

	/** Same formula as BaseModelImpl.getBaseUrl; callers append a relative path. */
	public static String getBaseUrl(RequstClient requstClient, Context context) {
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null) {
			preferences = new AccountPreferences(context);
		}
		return requstClient.getUrlNew(0) + "/sbe4m/merchant/" + preferences.getSid()
				+ "/account/" + preferences.getAid() + "/";
	}

	/** The gallery's pictures that lie in dir. */
	public static ArrayList<PhotoInfo> getPictures(String dir) {
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		for (PhotoInfo info : ImageUtils.queryMediaContentProvider(ZGApplication.getInstance())) {
			if (info.getPath() != null && info.getPath().startsWith(dir)) {
				list.add(info);
			}
		}
		return list;
	}

	/** Display text (R.string.group_item_*) of a stored measure word. */
	public static String convertMeasure(Context context, String measure) {
		if (AppConstant.GROUP_SMART_WEEK.equals(measure)) {
			return context.getString(R.string.group_item_week);
		} else if (AppConstant.GROUP_SMART_MONTH.equals(measure)) {
			return context.getString(R.string.group_item_month);
		}
		return context.getString(R.string.group_item_day);
	}

	/** Stored measure word of a display text. */
	public static String convertMeasureEn(Context context, String text) {
		if (context.getString(R.string.group_item_week).equals(text)) {
			return AppConstant.GROUP_SMART_WEEK;
		} else if (context.getString(R.string.group_item_month).equals(text)) {
			return AppConstant.GROUP_SMART_MONTH;
		}
		return AppConstant.GROUP_SMART_DAY;
	}

	/** Picker index of a stored measure word: day 0, week 1, month 2. */
	public static int convertMeasureInt(Context context, String measure) {
		if (AppConstant.GROUP_SMART_WEEK.equals(measure)) {
			return 1;
		} else if (AppConstant.GROUP_SMART_MONTH.equals(measure)) {
			return 2;
		}
		return 0;
	}

	/** Turns the daily 简报 alarm (MyJianBaoReceiver) on at the stored jianbao time, or off. */
	public static void setReminder(boolean on, Context context) {
		setDailyAlarm(context, MyJianBaoReceiver.class, 1, on, preferences(context).getJianbao_time(),
				JIANBAO_TIME);
	}

	/** Turns the daily ranking alarm (MyRankReceiver) on at the stored rank time, or off. */
	public static void setPushRank(boolean on, Context context) {
		setDailyAlarm(context, MyRankReceiver.class, 2, on, preferences(context).getRank_push_time(),
				RANK_TIME);
	}

	private static AccountPreferences preferences(Context context) {
		AccountPreferences ap = AccountPreferences.getInstance();
		return ap != null ? ap : new AccountPreferences(context);
	}

	/** hhmm is a time of day written as hour*100+minute; 0 takes the default. */
	private static void setDailyAlarm(Context context, Class<?> receiver, int requestCode,
			boolean on, int hhmm, int defaultHhmm) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
				new Intent(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (!on) {
			am.cancel(pi);
			return;
		}
		if (hhmm <= 0) {
			hhmm = defaultHhmm;
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hhmm / 100);
		c.set(Calendar.MINUTE, hhmm % 100);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pi);
	}
}
