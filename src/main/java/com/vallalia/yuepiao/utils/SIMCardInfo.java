/*
 * Reads the phone number and the subscriber ID from TelephonyManager and maps the subscriber ID's
 * prefix to a provider name. The values are returned as the platform gives them, so they may be
 * null.
 */
package com.vallalia.yuepiao.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

// 获取 SIM 卡相关属性
public class SIMCardInfo {
	private TelephonyManager telephonyManager;
	/**
	 * Holds the subscriber ID read by the most recent getCarrierName call.
	 */
	private String IMSI;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// 本机号码
	public String getPhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	// IMSI
	public String getCarrierNumber() {
		return telephonyManager.getSubscriberId();
	}

	// 运营商名称
	// 需添加 android.permission.READ_PHONE_STATE 权限
	public String getCarrierName() {
		String ProvidersName = null;
		// 返回唯一的用户ID (IMSI)
		IMSI = telephonyManager.getSubscriberId();
		if (IMSI == null)
			return null;

		// Checks four fixed prefixes, two of which map to the same name. Any other prefix, or an
		// absent subscriber ID, gives null.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
			ProvidersName = "中国移动";
		else if (IMSI.startsWith("46001"))
			ProvidersName = "中国联通";
		else if (IMSI.startsWith("46003"))
			ProvidersName = "中国电信";

		return ProvidersName;
	}
}
