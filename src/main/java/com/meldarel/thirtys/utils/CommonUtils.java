/*
 * Static helpers for checking input, formatting server timestamps as dates and reading the
 * installed version name.
 */
package com.meldarel.thirtys.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits: a 1, then 3 to 9, then nine more digits. "13800000000" passes and
	 * "12800000000" fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern MOBILE_CODE = Pattern.compile("^\\d{6}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	// 短信验证码为 6 位数字
	public static boolean isMobileCode(String code) {
		return code != null && MOBILE_CODE.matcher(code).matches();
	}

	// createTime 为服务器给出的秒数
	public static String getHourMS(long createTime) {
		return format("HH:mm:ss", createTime);
	}

	public static String getDay(long createTime) {
		return format("MM月dd日", createTime);
	}

	public static String getDateDay(long createTime) {
		return format("yyyy-MM-dd", createTime);
	}

	/**
	 * Seconds are turned into milliseconds, and the device's default time zone applies, so 0
	 * formats as "08:00:00" in UTC+8. A new formatter is made per call because SimpleDateFormat is
	 * not thread-safe.
	 */
	private static String format(String pattern, long createTime) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(createTime * 1000));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package cannot be looked up.
			return "";
		}
	}
}
