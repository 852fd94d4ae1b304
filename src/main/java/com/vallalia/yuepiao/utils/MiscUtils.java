/*
 * Small stateless helpers for toasts, URL checks, connectivity, date parsing and string checks.
 * isNetworkAvailable also records the active network type in Global.netType, and checkTimeDeadLine
 * changes the beans it is given.
 */
package com.vallalia.yuepiao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.bean.InsuredPersonBean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiscUtils {
	
	public static void showMessage(Context context, String description) {
		Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
	}

	// 站外链接：主机不是服务端(Config.BASE_URL)的http(s)地址
	public static boolean isOutsideLink(String url) {
		// A relative path such as "/a" is never an outside link, because it does not start with
		// "http". An absolute URL counts as outside only when its host differs from the host of
		// BASE_URL.
		return url.startsWith("http") && !Uri.parse(Config.BASE_URL).getHost().equals(Uri.parse(url).getHost());
	}

	// 判断是否有网络连接
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getNetworkInfo returns null on devices without that radio, which counts as not
			// connected over it.
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean wifi = wifiInfo != null && wifiInfo.isConnected();
			boolean mobile = mobileInfo != null && mobileInfo.isConnected();
			// Wi-Fi takes precedence when both are connected. When neither is connected,
			// Global.netType keeps its previous value.
			if (wifi) {
				Global.netType = "wifi";
			} else if (mobile) {
				Global.netType = "mobile";
			}
			if (wifi || mobile) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

		}

		return false;

	}

	/**
	 * 将字符串转为时间类型
	 * 
	 * @param dateString
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date stringToTime(String dateString) {
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		// Parsing with a ParsePosition returns null on failure instead of throwing. It also stops
		// at the first character it cannot use, so "08:30abc" still parses.
		return simpleDateFormat.parse(dateString, position);
	}

	/*
	 * 将字符串转为日期，格式为yyyy-MM-dd
	 */
	public static Date stringToDate(String str) {
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.parse(str, position);
	}

	/**
	 * 判断是否满足投保条件（距起飞超过一小时）
	 * 
	 * @param list
	 * @return
	 */
	public static boolean checkTimeDeadLine(List<InsuredPersonBean> list) {
		Long nowTime = System.currentTimeMillis();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		boolean result = true;
		for (InsuredPersonBean bean : list) {
			try {
				Date d = sf.parse(bean.getDepartureDate() + " "
						+ bean.getDepartureTime());
				// The check is inclusive at 3,600,000 ms, and departures in the past count too.
				// For example, a departure 45 minutes from now marks that bean unavailable and
				// makes the result false. Later beans are still checked, and a bean whose date
				// cannot be parsed is left unchanged.
				if (d.getTime() - nowTime <= 60 * 60 * 1000) {
					bean.setAvailable(false);
					result = false;
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmptyString(String str) {
		// Only null and "" count as empty. A string of spaces such as " " does not.
		if (str == null || str.equals("") || str.length() == 0) {
			return true;
		} else {
			return false;
		}

	}

}
