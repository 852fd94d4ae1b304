/*
 * Login screen with two modes switched by tabs: a phone number with an SMS code, or a login id
 * with a password. Tapping the send-code button starts a 60-second countdown and requests a code
 * on a plain thread. The countdown ticks on a background HandlerThread through oneSecondThread,
 * and uiHandler redraws the button on the main thread. Tapping login posts the active tab's fields
 * through requestToken, which stores the parsed token and then runs the Runnable from loginResult
 * on the UI thread to save it and finish with RESULT_OK. On destroy the countdown looper is quit
 * and, if a token is stored, a bind request is sent.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.BaseNetBean;
import com.vallalia.yuepiao.utils.AsyncHttpTask;
import com.vallalia.yuepiao.utils.HttpUtils;
import com.vallalia.yuepiao.utils.JsonService;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {

	/**
	 * Posts work to the "count" HandlerThread created in onCreate, where the countdown ticks run.
	 */
	private Handler mHandler;
	/**
	 * Written by requestToken's worker thread and read by loginResult's Runnable on the UI thread;
	 * an empty string means no token.
	 */
	private String yuePiaoToken = "";

	private Button back_bt = null;
	private Button login_bt = null;
	private Button fast_login_bt = null;
	private Button user_login_bt = null;
	private Button send_msgcode_bt = null;
	private Preferences mPreferences = null;

	/**
	 * Chooses which fields and endpoint login_bt uses; it stays true until the user-login tab is
	 * tapped.
	 */
	private boolean is_fast_login = true;
	// 快速登录布局，用户登录布局
	private LinearLayout fast_login_ll = null, user_login_ll = null;
	// 快速登录界面，用户登录界面输入框
	private EditText fast_login_et1 = null, fast_login_et2 = null,
			user_login_et1 = null, user_login_et2 = null;
	/**
	 * Seconds left before another code may be requested; oneSecondThread counts it down and
	 * uiHandler reads it to decide whether to keep ticking.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
		mPreferences = new Preferences(this);
		// 返回按钮
		back_bt = (Button) findViewById(R.id.back_button);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.slide_down_out);
			}
		});
		// 发送验证码
		send_msgcode_bt = (Button) findViewById(R.id.send_msgcode_bt);
		send_msgcode_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only input longer than 10 characters is accepted, so 11 digits pass and 10 do
				// not; nothing else about the number is checked.
				if (fast_login_et1.getText().toString().length() > 10) {
					// 60秒后才可重新发送验证码
					time = 60;
					send_msgcode_bt.setText(time + "秒后可再获取");
					send_msgcode_bt
							.setBackgroundResource(R.drawable.msgcode_send_bt_grey);
					send_msgcode_bt.setTextColor(Color.parseColor("#ffaeaeae"));
					send_msgcode_bt.setEnabled(false);
					// Starts the first tick; the button already reads 60, and the first message
					// from oneSecondThread brings it to 59.
					mHandler.post(oneSecondThread);
					// 获取手机验证码
					final List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("mobile", fast_login_et1
							.getText().toString()));
					param.add(new BasicNameValuePair("userMac", Global.DEVICE_ID));
					param.add(new BasicNameValuePair("b2bToken",
							Global.DEVICE_ID));
					final String url = Config.BASE_URL + "/b2b" + "/api/logincode";
					// The request runs on its own thread, so the UI thread never waits on the network.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Nothing depends on this response, so the countdown keeps running
							// even if the request fails.
							String json_to_parse = HttpUtils.getHttpJSON(url, param);
							JsonService.getMsgCodeSuccess(json_to_parse);
						}
					}).start();

				} else {
					MiscUtils.showMessage(LoginActivity.this, "请输入正确的手机号码");
				}
			}
		});
		// 定时60秒，在此可创建处理事件来处理任务
		HandlerThread handlerThread = new HandlerThread("count", 5);
		handlerThread.start();
		// mHandler is assigned only here, after the send-code listener that uses it; this works
		// because no click is handled before onCreate returns.
		mHandler = new Handler(handlerThread.getLooper());

		fast_login_ll = (LinearLayout) findViewById(R.id.fast_login_ll);
		user_login_ll = (LinearLayout) findViewById(R.id.user_login_ll);
		fast_login_et1 = (EditText) findViewById(R.id.fast_login_et1);
		fast_login_et2 = (EditText) findViewById(R.id.fast_login_et2);
		user_login_et1 = (EditText) findViewById(R.id.user_login_et1);
		user_login_et2 = (EditText) findViewById(R.id.user_login_et2);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 取得当前手机号，填入输入框
		String phoneNumber = tm.getLine1Number();
		// When a number is returned, a +86 prefix is removed, so +86 followed by 11 digits fills
		// the field with the 11 digits the send-code check expects.
		if (phoneNumber != null) {
			phoneNumber = phoneNumber.replace("+86", "");
			fast_login_et1.setText(phoneNumber);
		}
		// 快速登录,用户登录界面切换
		fast_login_bt = (Button) findViewById(R.id.fast_login_bt);
		fast_login_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag and the visible layout change; typed text is kept, so switching
				// back shows it again.
				is_fast_login = true;
				fast_login_bt.setBackgroundResource(R.drawable.selected_tab);
				user_login_bt
						.setBackgroundResource(R.drawable.unselected_tab_effect);
				fast_login_ll.setVisibility(View.VISIBLE);
				user_login_ll.setVisibility(View.GONE);
			}
		});
		user_login_bt = (Button) findViewById(R.id.user_login_bt);
		user_login_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_fast_login = false;
				user_login_bt.setBackgroundResource(R.drawable.selected_tab);
				fast_login_bt
						.setBackgroundResource(R.drawable.unselected_tab_effect);
				user_login_ll.setVisibility(View.VISIBLE);
				fast_login_ll.setVisibility(View.GONE);
			}
		});
		// 快速登录,用户名登录逻辑处理
		login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// yuePiaoToken is a field that keeps its value between taps. If either input is
				// empty, no request is made, and the result check sees the token from an earlier
				// attempt, which starts as "". Otherwise the request runs on its own thread and the
				// check runs on the UI thread once it has answered.
				if (!is_fast_login) {
					// Built before the field check, so the same Runnable serves both the request
					// path and the empty-field path.
					final Runnable result = loginResult("用户名或密码错误");

					if (!user_login_et1.getText().toString().equals("")
							&& !user_login_et2.getText().toString().equals("")) {
						// 使用用户名和密码登录
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("loginId",
								user_login_et1.getText().toString()));
						param.add(new BasicNameValuePair("password",
								user_login_et2.getText().toString()));
						param.add(new BasicNameValuePair("userMac",
								Global.DEVICE_ID));
						param.add(new BasicNameValuePair("b2bToken",
								Global.DEVICE_ID));
						String url = Config.BASE_URL + "/b2b" + "/api/logins";
						requestToken(url, param, result);
					} else {
						result.run();
					}
				} else {
					final Runnable result = loginResult("验证码错误");
					// 快速登录使用手机号和短信验证码
					if (!fast_login_et1.getText().toString().equals("")
							&& !fast_login_et2.getText().toString().equals("")) {
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("loginId",
								fast_login_et1.getText().toString()));
						param.add(new BasicNameValuePair("password",
								fast_login_et2.getText().toString()));
						param.add(new BasicNameValuePair("userMac",
								Global.DEVICE_ID));
						param.add(new BasicNameValuePair("b2bToken",
								Global.DEVICE_ID));
						String url = Config.BASE_URL + "/b2b"
								+ "/api/logincodeverify";
						requestToken(url, param, result);
					} else {
						result.run();
					}
				}
			}
		});
	}

	/**
	 * Asks url for a login token on its own thread, then runs result on the UI thread.
	 */
	private void requestToken(final String url, final List<NameValuePair> param, final Runnable result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json_to_parse = HttpUtils.getHttpJSON(url, param);
				// Each request overwrites the field, so the result check always sees the latest
				// answer.
				yuePiaoToken = JsonService
						.getYuePiaoToken(json_to_parse);
				// Posted to the UI thread because result changes views, shows a Toast and may
				// finish the activity.
				runOnUiThread(result);
			}
		}).start();
	}

	/**
	 * Saves yuePiaoToken and closes the screen with the login flag, or toasts error when it is empty.
	 */
	private Runnable loginResult(final String error) {
		return new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				// Any non-empty token counts as success; its content is not checked here.
				if (!yuePiaoToken.equals("")) {
					// 将登录成功标识存入本地
					mPreferences.saveYuePiaoToken(yuePiaoToken);
					mPreferences.saveLoginFlag(Global.hasLogin);
					intent.putExtra("loginFlag", Global.hasLogin);
					// The caller receives RESULT_OK with loginFlag. On failure no result is set
					// and the screen stays open.
					setResult(Activity.RESULT_OK, intent);

					finish();
					overridePendingTransition(0, R.anim.slide_down_out);
				} else {
					Toast.makeText(LoginActivity.this,
							error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	/**
	 * 定时60s，处理发送验证码操作
	 */
	Thread oneSecondThread = new Thread(new Runnable() {
		// Used only as a Runnable posted to mHandler, so each run executes on the count thread. It
		// decrements time, sleeps one second there, and sends the new value to uiHandler.
		public void run() {

			try {
				// Example: with time at 1, it becomes 0 and the message carries 0, so uiHandler
				// restores the button instead of posting again.
				if (time > 0) {
					time--;
					Thread.sleep(1000);
					Message msg = new Message();
					msg.arg1 = time;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Checks the field rather than msg.arg1; the last message carries 0 either way and
			// ends the chain.
			if (time > 0) {
				send_msgcode_bt.setText(msg.arg1 + "秒后可再获取");
				// Reposting after each redraw chains one tick per second until time reaches 0.
				mHandler.post(oneSecondThread);
			} else {
				send_msgcode_bt.setTextColor(Color.parseColor("#ff0291ad"));
				send_msgcode_bt.setText("获取验证码");
				send_msgcode_bt
						.setBackgroundResource(R.drawable.msgcode_send_bt_effect);
				send_msgcode_bt.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown's thread ends with the screen.
		mHandler.getLooper().quit();
		// Reads the token from Preferences, not yuePiaoToken, so the bind request is sent whenever
		// a token is stored, not only after a login on this screen.
		final Preferences preferences = new Preferences(this);
		final String token = preferences.getYuePiaoToken();
		if (MiscUtils.isEmptyString(token)) {
			return;
		}

		// Both callbacks are empty, so the outcome never reaches this screen, which is already
		// being destroyed; the task gets the application context.
		AsyncHttpTask<BaseNetBean> task = new AsyncHttpTask<BaseNetBean>(
				getApplicationContext(), Config.URL_INSURE_BIND,
				BaseNetBean.class) {

			@Override
			protected boolean onPre() {
				return true;
			}

			@Override
			protected List<NameValuePair> getParams() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID));
				// b2bUserName carries the stored token, read again through a new Preferences,
				// while b2bToken carries the device id.
				params.add(new BasicNameValuePair("b2bUserName", new Preferences(
						LoginActivity.this).getYuePiaoToken()));
				return params;
			}

			@Override
			protected void onSuccess(BaseNetBean result) {
			}

			@Override
			protected void onFail(String reason, String message) {
			}

		};
		task.exe();
	}
}
