/*
 * Shows the account page, switching between a logged-out and a logged-in layout by a login flag
 * kept in Preferences. onCreate and onActivityResult both pass the flag to refreshView. A notLogin
 * flag shows the login button and placeholder amounts at once. A hasLogin flag starts a MyTask,
 * which fetches basic user info over HTTP in the background with the stored token. Only when that
 * JSON parses to a bean are the fields filled and the layout swapped to logged-in. Logging off
 * takes two presses and clears both the stored flag and the token.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.UserBasicInfoBean;
import com.vallalia.yuepiao.utils.HttpUtils;
import com.vallalia.yuepiao.utils.JsonService;
import com.vallalia.yuepiao.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCenterActivity extends Activity {
	private Button login_bt = null;
	private Button logoff_bt = null;
	private LinearLayout not_login_ll = null;
	private LinearLayout not_login_bt_ll = null;
	private LinearLayout always_passager_ll = null;
	private LinearLayout always_contacter_ll = null;
	private Button backBtn;
	/**
	 * Time of the last log-off press that showed the warning. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long mExitTime = 0;
	private Preferences mPreferences = null;
	/**
	 * Placeholder until onCreate reads the stored flag.
	 */
	private int loginFlag = Global.unChecked;
	private MyTask myTask = null;
	private TextView userName = null;
	private TextView userPhone = null;
	private TextView userEmail = null;
	private TextView userGain = null;
	private TextView userCost = null;
	private UserBasicInfoBean userBasicInfoBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_center);
		mPreferences = new Preferences(UserCenterActivity.this);

		userName = (TextView) this.findViewById(R.id.user_name);
		userPhone = (TextView) this.findViewById(R.id.user_phone);
		userEmail = (TextView) this.findViewById(R.id.user_email);
		userGain = (TextView) this.findViewById(R.id.user_gain);
		userCost = (TextView) this.findViewById(R.id.user_cost);
		not_login_ll = (LinearLayout) this.findViewById(R.id.not_login_ll);
		not_login_bt_ll = (LinearLayout) this
				.findViewById(R.id.not_login_bt_ll);
		always_passager_ll = (LinearLayout) this
				.findViewById(R.id.always_passager_ll);
		always_passager_ll.setBackgroundResource(R.drawable.bottom_bar_bg_effect);
		always_passager_ll.setPadding(0, 0, 0, 0);
		always_passager_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this, WebActivity.class);
				// The page is loaded with the channel as traceCode and the device id as both
				// traceToken and b2bToken. This row differs from the contacter row only in the
				// fragment, flyer here and invoice there.
				intent.putExtra("url", Config.BASE_URL
						+ "/b2b/apkjsp/contactlist.jsp?traceCode="
						+ Global.CHANNEL + "&traceToken=" + Global.DEVICE_ID
						+ "&b2bToken=" + Global.DEVICE_ID + "#choose/flyer/false");
				// fastjson serializes the empty object as "{}".
				intent.putExtra("paramsStr", new JSONObject().toJSONString());
				intent.putExtra("paramsType", "object");
				UserCenterActivity.this.startActivity(intent);
				UserCenterActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_no_out);
			}
		});

		always_contacter_ll = (LinearLayout) this
				.findViewById(R.id.always_contacter_ll);
		always_contacter_ll
				.setBackgroundResource(R.drawable.bottom_bar_bg_effect);
		always_contacter_ll.setPadding(0, 0, 0, 0);
		always_contacter_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this, WebActivity.class);
				intent.putExtra("url", Config.BASE_URL
						+ "/b2b/apkjsp/contactlist.jsp?traceCode="
						+ Global.CHANNEL + "&traceToken=" + Global.DEVICE_ID
						+ "&b2bToken=" + Global.DEVICE_ID + "#choose/invoice/false");
				intent.putExtra("paramsStr", new JSONObject().toJSONString());
				intent.putExtra("paramsType", "object");
				UserCenterActivity.this.startActivity(intent);
				UserCenterActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_no_out);
			}
		});

		login_bt = (Button) this.findViewById(R.id.login_button);
		login_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this, LoginActivity.class);
				// Request code 0 is not checked in onActivityResult, which reads only the returned
				// "loginFlag" extra.
				UserCenterActivity.this.startActivityForResult(intent, 0);
				UserCenterActivity.this.overridePendingTransition(
						R.anim.slide_up_in, R.anim.slide_no_out);
			}
		});

		logoff_bt = (Button) this.findViewById(R.id.logoff_button);
		logoff_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging off requires a second press within 1.5 seconds
				if ((System.currentTimeMillis() - mExitTime) > 1500L) {
					Toast.makeText(UserCenterActivity.this, "再按一次退出当前帐号",
							Toast.LENGTH_SHORT).show();
					// Example: a first press at t shows the toast. A second press at t+1000 ms
					// logs off. A second press at t+2000 ms shows the toast again and restarts the
					// window.
					mExitTime = System.currentTimeMillis();
				} else {
					loginFlag = Global.notLogin;
					mPreferences.saveLoginFlag(loginFlag);
					// Clearing the token means any later getUserInfo call sends an empty
					// yuepiaoToken.
					mPreferences.saveYuePiaoToken("");
					refreshView(loginFlag);
				}
			}
		});

		backBtn = (Button) this.findViewById(R.id.back_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.this.finish();
			}
		});

		// Restores the login state saved by an earlier login or log-off.
		loginFlag = mPreferences.getLoginFlag();
		System.out.println("loginFlag:" + loginFlag);
		refreshView(loginFlag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// If LoginActivity returns no Intent, data is null and the resulting exception is
			// caught, so nothing is saved or refreshed.
			loginFlag = data.getExtras().getInt("loginFlag");
			mPreferences.saveLoginFlag(loginFlag);
			// An unChecked flag is still saved but leaves the current layout untouched.
			if (loginFlag == Global.unChecked) {
				return;
			}
			refreshView(loginFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only notLogin and hasLogin change anything; any other value leaves the views as they are.
	 * The logged-out branch hides the list rows with INVISIBLE, so they keep their space. The
	 * logged-in path instead uses GONE for the logged-out sections.
	 */
	private void refreshView(int loginFlag) {
		if (loginFlag == Global.notLogin) {
			always_passager_ll.setVisibility(View.INVISIBLE);
			always_contacter_ll.setVisibility(View.INVISIBLE);
			not_login_ll.setVisibility(View.VISIBLE);
			not_login_bt_ll.setVisibility(View.VISIBLE);
			login_bt.setVisibility(View.VISIBLE);
			logoff_bt.setVisibility(View.INVISIBLE);
			userGain.setText("未知金额");
			userCost.setText("未知金额");
		} else if (loginFlag == Global.hasLogin) {
			// A fresh task is made on each call because an AsyncTask instance can execute only
			// once.
			myTask = new MyTask();
			myTask.execute("");
		}
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread, so the network call does not block the UI. The result goes
			// to onPostExecute on the main thread.
			return getUserInfo();
		}

		@Override
		protected void onPostExecute(String json_to_parse) {
			System.out.println(json_to_parse);
			Log.i(Global.LOG_TAG, json_to_parse);
			try {
				// If parsing throws or yields null, no view changes. The screen then keeps
				// whatever layout was showing before.
				userBasicInfoBean = JsonService.getUserBasicInfoBean(json_to_parse);
				if (userBasicInfoBean != null) {
					userName.setText(userBasicInfoBean.getUserNameInfo());
					userPhone.setText(userBasicInfoBean.getUserPhoneInfo());
					userEmail.setText(userBasicInfoBean.getUserEmailInfo());
					userGain.setText("¥" + userBasicInfoBean.getUserGainInfo());
					userCost.setText("¥" + userBasicInfoBean.getUserCostInfo());
					always_passager_ll.setVisibility(View.VISIBLE);
					always_contacter_ll.setVisibility(View.VISIBLE);
					not_login_ll.setVisibility(View.GONE);
					not_login_bt_ll.setVisibility(View.GONE);
					login_bt.setVisibility(View.INVISIBLE);
					logoff_bt.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getUserInfo() {
		// Stays empty when the request throws, and that empty string is what onPostExecute
		// receives.
		String result = "";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("yuepiaoToken", mPreferences
					.getYuePiaoToken()));

			result = HttpUtils.getHttpJSON(Config.BASE_URL + "/b2b"
					+ "/api/getUserBasicInfo", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
