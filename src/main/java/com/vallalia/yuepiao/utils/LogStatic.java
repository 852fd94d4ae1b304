/*
 * Reports analytics events to the server's logstatic.do endpoint on throwaway background threads.
 * Callers set the shared static fields BTIME, ETIME and STATUS before calling send(), which reads
 * them at once and posts them with the event type. The insurance variant always reports
 * STATUS_FAIL as its status and attaches a conditions string, which falls back to the device ID.
 */
package com.vallalia.yuepiao.utils;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogStatic {

	public static final String TYPE_LIST = "flight_list";
	public static final String TYPE_DETAIL = "flight_detail";
	public static final String TYPE_BOOKING = "flight_booking";
	public static final String TYPE_ORDER = "flight_order";
	public static final String TYPE_REALTIME = "flight_realTimeInterface";

	public static final String STATUS_SUCCESS = "1";
	public static final String STATUS_FAIL = "0";

	public static final String CLICK_INSURE = "CLICK_INSURE";// 查看航意险
	public static final String GET_PHONE_SUCCESS = "GET_PHONE_SUCCESS";// 获取本机号码成功
	public static final String CLICK_INSURE_ORDER = "CLICK_INSURE_ORDER";// 点击投保
	public static final String CLICK_SUBMIT_INSURE_ORDER = "CLICK_SUBMIT_INSURE_ORDER";//提交航意险订单
	
	public static final String INTO_ORDER_PAY = "INTO_ORDER_PAY";// 进入订单支付

	public static final String USE_SMS_TICKET = "USE_SMS_TICKET";//使用短信电子票
	public static final String USE_SMS_TICKET_SUBMIT = "USE_SMS_TICKET_SUBMIT";//使用短信电子票预订
	public static final String MANUAL_INPUT_TICKET = "MANUAL_INPUT_TICKET";//手动输入票号
	public static final String MANUAL_INPUT_TICKET_SUBMIT = "MANUAL_INPUT_TICKET_SUBMIT";//手动输入票号预订
	public static final String ORDER_PAGE_RESIDENCE_TIME = "ORDER_PAGE_RESIDENCE_TIME";//在订单页面停留时间
	
	/**
	 * Start and end timestamps in milliseconds, set by callers. Their difference is reported as
	 * the cost of the event.
	 */
	public static long BTIME = 0;
	public static long ETIME = 0;

	public static String STATUS = "";

	/**
	 * 获取耗时时间戳(毫秒)
	 * */
	private static String getCost() {
		// For example, BTIME 1000 and ETIME 3500 give "2500". If neither field has been set, the
		// result is "0".
		return Long.toString(ETIME - BTIME);
	}

	/**
	 * 发送日志
	 * */
	public static void send(final String type) {
		// Each call starts its own thread; the response is discarded and failures are only
		// printed. The status and cost are taken now, before a later event changes them.
		final String status = STATUS, cost = getCost();
		new Thread(new Runnable() {
			public void run() {
				try {
					sendLogStatic(type, status, cost);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 发送航意险日志
	 * */
	public static void sendInsurLog(final String type, final String condition) {
			// Only the cost is taken now. The status sent by sendLogStaticInsur is always
			// STATUS_FAIL, whatever STATUS holds.
			final String cost = getCost();
			new Thread(new Runnable() {
				public void run() {
					try {
						sendLogStaticInsur(type, condition, cost);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	}

	/**
	 * 提交航意险日志，condition为空时使用设备ID
	 */
	public static String sendLogStaticInsur(String type, String condition, String cost) {
		System.out.println("refreshLoginFlag");
		String json_to_parse = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("logType", type));
		params.add(new BasicNameValuePair("status", STATUS_FAIL));
		params.add(new BasicNameValuePair("cost", cost));
		// A null or empty condition is replaced with "token=" followed by Global.DEVICE_ID.
		if (MiscUtils.isEmptyString(condition)) {
			condition = "token=" + Global.DEVICE_ID;
		}
		params.add(new BasicNameValuePair("conditions", condition));
		// Uses the two-argument HttpUtils call, so the timeout is the 5000 ms floor. The return
		// value is the raw body, or "" on failure.
		json_to_parse = HttpUtils.getHttpJSON(Config.BASE_URL + "/b2b"
				+ "/logstatic.do", params);
		return json_to_parse;
	}

	/**
	 * 提交日志
	 */
	public static String sendLogStatic(String type, String status, String cost) {
		System.out.println("refreshLoginFlag");
		String json_to_parse = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("logType", type));
		// The status and cost as send() took them from the shared static fields.
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("cost", cost));
		json_to_parse = HttpUtils.getHttpJSON(Config.BASE_URL + "/b2b"
				+ "/logstatic.do", params);
		return json_to_parse;
	}

}
