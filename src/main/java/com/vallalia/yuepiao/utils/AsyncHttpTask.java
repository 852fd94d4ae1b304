/*
 * Runs one HTTP form POST off the UI thread and turns the JSON reply into a typed bean. exe()
 * queues the task on a shared pool, and onPreExecute asks the subclass through onPre() whether to
 * proceed. If it proceeds, a cancellable progress dialog is shown and doInBackground posts
 * getParams() through HttpUtils. onPostExecute parses the reply with fastjson into clazz, which
 * must be a BaseNetBean, and routes it to onSuccess or onFail. Every failure goes through fail(),
 * which shows a toast for every message except ERROR_DATA.
 */
package com.vallalia.yuepiao.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallalia.yuepiao.bean.BaseNetBean;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public abstract class AsyncHttpTask<Result> extends AsyncTask {

	public static final String ERROR_HTTP = "网络错误";
	public static final String ERROR_DATA = "错误";
	public static final String ERROR_CANCEL = "网络请求已取消";

	/**
	 * One fixed pool of five threads is shared by every task that starts through exe(), so at most
	 * five of these requests run at once and the rest wait in its queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	private ProgressDialog dlg;

	private String url;
	private Context context;
	/**
	 * The fastjson target type, which must extend BaseNetBean, because onPostExecute casts to it
	 * to read the status.
	 */
	private Class clazz;
	private int delay = 0;

	public AsyncHttpTask(Context context, String url, Class clazz) {
		this.url = url;
		this.context = context;
		this.clazz = clazz;
	}

	/**
	 * Passed to HttpUtils as the timeout in milliseconds; anything under 5000 is raised to 5000.
	 */
	public void setDelay(int timeoutMillis) {
		this.delay = timeoutMillis;
	}

	/**
	 * Shows msg as a toast unless it is ERROR_DATA, then always calls onFail with the message and
	 * the raw reply, which may be null.
	 */
	private void fail(String msg, String json) {
		if (!msg.equals(ERROR_DATA)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		onFail(msg, json);
	}

	@Override
	protected String doInBackground(Object[] params) {
		// HttpUtils returns "" on a non-200 status or an exception, and that is mapped to null
		// here, so onPostExecute reports ERROR_HTTP for both cases.
		String json = null;
		try {
			json = HttpUtils.getHttpJSON(url, getParams(), delay);
			if (MiscUtils.isEmptyString(json)) {
				json = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!onPre()) {
			// Cancelling before the request is queued makes AsyncTask report to onCancelled
			// instead of onPostExecute, so neither onSuccess nor onFail runs.
			cancel(true);
		} else {
			try {
				dlg = ProgressDialog.show(context, null, "加载中", true, true);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling from the dialog skips onPostExecute, so the cancellation is
						// reported to onFail here instead.
						cancel(true);
						fail(ERROR_CANCEL, null);
					}
				});
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Object o) {
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		String json = null;
		if (o != null) {
			try {
				json = (String) o;
				Object object = JSON.parseObject(json, clazz);
				BaseNetBean bean = (BaseNetBean) object;
				// The server reports success with status "0". For example, status "3" with errmsg
				// "x" shows a toast "x" and calls onFail("x", json). A parse error or a missing
				// status ends in the catch block with ERROR_DATA.
				if (!bean.getStatus().equals("0")) {
					fail(bean.getErrmsg(), json);
				} else {
					if (!isCancelled()) {
						onSuccess((Result) object);
					}
				}
			} catch (Exception e) {
				fail(ERROR_DATA, json);
			}
		} else {
			fail(ERROR_HTTP, json);
		}
	}

	public void exe() {
		executeOnExecutor(executorService);
	}

	protected abstract boolean onPre();

	protected abstract void onSuccess(Result result);

	protected abstract void onFail(String msg, String json);

	protected abstract List<NameValuePair> getParams();
}
