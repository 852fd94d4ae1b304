/*
 * Parses the server's JSON replies with org.json into primitives, strings or beans. Each method
 * catches parse errors and returns a fallback instead of throwing: -1 for the status readers, ""
 * for the token and the city, and null for the user bean and the flight list. None of the methods
 * shares state.
 */
package com.vallalia.yuepiao.utils;

import com.vallalia.yuepiao.bean.FlightInfoBean;
import com.vallalia.yuepiao.bean.UserBasicInfoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonService {

	/**
	 * 解析获取loginFlag的json
	 * */
	public static int getLoginFlag(String json_to_parse) {
		System.out.println("getLoginFlag:" + json_to_parse);
		int loginFlag = -1;
		try {
			JSONObject jsonobject_all = new JSONObject(json_to_parse);
			// getInt also accepts a numeric string, so both "status":0 and "status":"0" give 0. A
			// missing or non-numeric status gives -1.
			loginFlag = jsonobject_all.getInt("status");
		} catch (Exception e1) {
			e1.printStackTrace();
			return -1;
		}
		System.out.println("getLoginFlag" + loginFlag);
		return loginFlag;
	}

	/**
	 * 解析获取验证码结果的json
	 * */
	public static int getMsgCodeSuccess(String json_to_parse) {
		System.out.println("getMsgCodeSuccess:" + json_to_parse);
		int status = -1;
		try {
			JSONObject jsonobject_all = new JSONObject(json_to_parse);
			status = jsonobject_all.getInt("status");
		} catch (Exception e1) {
			e1.printStackTrace();
			return -1;
		}
		System.out.println("getMsgCodeSuccess" + status);
		return status;
	}

	/**
	 * 解析获取yuepiaoToken的json
	 */
	public static String getYuePiaoToken(String json_to_parse) {
		System.out.println("getYuePiaoToken:" + json_to_parse);
		JSONObject j_temp = null;
		JSONObject j_data = null;
		String yuePiaoToken = "";
		try {
			j_temp = new JSONObject(json_to_parse);
			j_data = (JSONObject) j_temp.get("data");
			yuePiaoToken = j_data.getString("yuepiaoToken");
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}

		return yuePiaoToken;
	}

	/**
	 * 解析获取UserBasicInfo的json
	 */
	public static UserBasicInfoBean getUserBasicInfoBean(String json_to_parse) {
		System.out.println("UserBasicInfoBean:" + json_to_parse);
		UserBasicInfoBean userBasicInfoBean = new UserBasicInfoBean();
		JSONObject j_temp = null;
		JSONObject j_data = null;
		// All five fields are required. If any one is missing, the whole result is null rather
		// than a partly filled bean.
		try {
			// 获取基本用户数据
			j_temp = new JSONObject(json_to_parse);
			j_data = (JSONObject) j_temp.get("data");

			// 用户名
			String userName = j_data.getString("username");
			userBasicInfoBean.setUserNameInfo(userName);

			// 手机号
			String userPhone = j_data.getString("mobile");
			userBasicInfoBean.setUserPhoneInfo(userPhone);

			// 邮箱
			String userEmail = j_data.getString("email");
			userBasicInfoBean.setUserEmailInfo(userEmail);

			// 收益
			String userGain = j_data.getString("incomeSummary");
			userBasicInfoBean.setUserGainInfo(userGain);

			// 花费
			String userCost = j_data.getString("totalCost");
			userBasicInfoBean.setUserCostInfo(userCost);

		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		return userBasicInfoBean;
	}

	/**
	 * 解析航班信息
	 * */
	public static ArrayList<FlightInfoBean> getFlightInfoBean(
			String json_to_parse) {
		JSONArray j_flightlist = null;
		ArrayList<FlightInfoBean> flightList = null;
		// An empty reply returns null before any parsing, the same value that a JSON error
		// produces.
		if (json_to_parse.equals("")) {
			return null;
		} else {
			flightList = new ArrayList<FlightInfoBean>();
			try {
				JSONObject jsonobject_all = new JSONObject(json_to_parse);
				JSONObject j_data = (JSONObject) jsonobject_all.get("data");
				j_flightlist = (JSONArray) j_data.get("flightInfo");

				// A single entry that lacks a required field throws JSONException and discards the
				// whole list, so the caller gets null rather than the entries parsed so far.
				for (int i = 0; i < j_flightlist.length(); i++) {
					JSONObject j_msg = (JSONObject) j_flightlist.get(i);
					FlightInfoBean fib = new FlightInfoBean();

					fib.setBtime(j_msg.getString("btime")); // 起飞时间
					fib.setEtime(j_msg.getString("etime")); // 降落时间
					fib.setDepAirport(j_msg.getString("depAirport")); // 起飞 机场
					fib.setArrAirport(j_msg.getString("arrAirport")); // 降落 机场
					// The terminals, arf and tof are read with opt methods, so when they are
					// missing they default to "" and 0 instead of failing the entry.
					fib.setDepTerminal(j_msg.optString("depTerminal")); // 出发
																		// 航站楼
					fib.setArrTerminal(j_msg.optString("arrTerminal")); // 到达
																		// 航站楼
					fib.setFlightTimes(j_msg.getString("flightTimes")); // 飞行
																		// 时间
					fib.setCarrier(j_msg.getString("carrier")); // 航空公司代码
					fib.setAirwaysShortName(j_msg
							.getString("airwaysShortName")); // 航空公司简称
					fib.setCode(j_msg.getString("code")); // 航班号
					fib.setFlightTypeFullname(j_msg
							.getString("flightTypeFullname")); // 机型信息
					fib.setCodeshare(j_msg.getBoolean("codeshare")); // 是否为共享航班
					fib.setMinBareprice(j_msg.getInt("minBareprice"));// 最低机票价格
					fib.setJijian(j_msg.optInt("arf"));// 机建费
					fib.setRanyou(j_msg.optInt("tof"));// 燃油费
					flightList.add(fib);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		return flightList;
	}

	/**
	 * 获取用户当前城市
	 */
	public static String getCurrentCity(String json_to_parse) {
		System.out.println("getCurrentCity:" + json_to_parse);
		String city = "";
		try {
			// Reads data.address_detail.city. On any failure the method returns "".
			JSONObject j_temp = (JSONObject) new JSONObject(json_to_parse)
					.get("data");
			JSONObject j_data = (JSONObject) j_temp.get("address_detail");

			// 城市
			city = j_data.getString("city");

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return city;
	}
}
