/*
 * Shows a chosen SMS body in an editable header above a list of ticket numbers passed in the
 * intent, with AddTicketAdapter drawing the list. confirm first rejects a missing or all-empty
 * list, then checks that every non-empty entry fully matches the ticket pattern and that none
 * repeats; both checks reuse illegalTicket and hand it to the adapter. When both pass, the
 * non-empty tickets are posted as a JSON array to Config.URL_INSURE_SENDTICKET, and a successful
 * reply opens AddInsuredActivity with one InsuredPersonBean per ticket key returned.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.adapter.AddTicketAdapter;
import com.vallalia.yuepiao.bean.DestrsBean;
import com.vallalia.yuepiao.bean.InsuredPersonBean;
import com.vallalia.yuepiao.utils.AsyncHttpTask;
import com.vallalia.yuepiao.utils.LogStatic;
import com.vallalia.yuepiao.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InsuranceSmsConfirmActivity extends Activity {

	private Button backBtn;
	/**
	 * Same shape as the inbox screen's pattern, for example 123-4567890123.
	 */
	private String reg = "\\d{3}-\\d{10}";
	private Pattern pattern = Pattern.compile(reg);
	private List<String> tickets;
	/**
	 * Shared by both checks; each clears it first, so it holds only the offenders of the check
	 * that ran last.
	 */
	private List<String> illegalTicket = new ArrayList<String>();
	private EditText etSms;
	private ListView listView;
	private LinearLayout lyListHead;
	private AddTicketAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_sms);
		lyListHead = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_sms_ticket_list_head, null);
		etSms = (EditText) lyListHead.findViewById(R.id.et_sms_content);
		listView = (ListView) findViewById(R.id.lv_sms_tickets);
		listView.addHeaderView(lyListHead);
		Intent intent = getIntent();
		// This list object goes to the adapter and is later read by confirm and by getParams.
		tickets = (List<String>) intent.getSerializableExtra("sms_tickets");
		String smsBody = intent.getStringExtra("sms_body");
		etSms.setText(smsBody);
		adapter = new AddTicketAdapter(this, tickets);
		listView.setAdapter(adapter);
		backBtn = (Button) findViewById(R.id.back_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InsuranceSmsConfirmActivity.this.finish();
			}
		});
	}

	/**
	 * Returns the entry when the whole of it is ticket-shaped, or null if it is not.
	 */
	private String matchTicketReg(String ticket) {
		// matches() needs the whole entry to fit, so "123-4567890123x" is rejected even though
		// find() would succeed.
		if (ticket != null & !ticket.equals("")) {
			Matcher matcher = pattern.matcher(ticket);
			if (matcher.matches()) {
				return matcher.group();
			}
		}
		return null;
	}
	
	private boolean checkTicketLegal(List<String> list) {
		boolean flag = true;
		illegalTicket.clear();
		for (String s : list) {
			// Empty entries are skipped, so blank rows never count as malformed.
			if (s != "" && s.length() != 0) {
				if (matchTicketReg(s) == null) {
					illegalTicket.add(s);
					flag = false;
				}
			}
		}
		if (!flag) {
			Toast.makeText(this, getString(R.string.ticket_not_legal),
					Toast.LENGTH_SHORT).show();
			adapter.setIllegalTickets(illegalTicket);
		} else {
			adapter.setIllegalTickets(null);
		}
		adapter.notifyDataSetChanged();
		return flag;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	public void confirm(View v) {
		if (tickets == null || tickets.size() == 0 || checkAllEmpty(tickets)) {
			Toast.makeText(this, "请先输入票号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The && means the duplicate check runs only after every entry is well formed, so
		// illegalTicket never mixes both kinds.
		if (checkTicketLegal(tickets) && checkTicketDup(tickets)) {
			AsyncHttpTask<DestrsBean> task = getTask();
			// The delay counts every entry, empty ones included: three entries give 15000.
			task.setDelay(tickets.size()*5000);
			task.exe();
			LogStatic.sendInsurLog("USE_SMS_TICKET_SUBMIT", "");
		}
	}
	
	private boolean checkTicketDup(List<String> tickets) {
		boolean flag = true;
		illegalTicket.clear();
		// The map serves as a set; one shared object is the value for every key.
		Object object = new Object();
		Map<String, Object> map = new HashMap<String, Object>();
		for (String s : tickets) {
			if (!MiscUtils.isEmptyString(s)) {
				// The first occurrence is kept and each later repeat is reported, so a ticket
				// entered three times appears twice in illegalTicket.
				if (!map.containsKey(s)) {
					map.put(s, object);
				} else {
					illegalTicket.add(s);
					flag = false;
					continue;
				}
			}
		}
		if (!flag) {
			Toast.makeText(this, getString(R.string.ticket_dup),
					Toast.LENGTH_SHORT).show();
			adapter.setIllegalTickets(illegalTicket);
		} else {
			adapter.setIllegalTickets(null);
		}
		adapter.notifyDataSetChanged();
		return flag;
		
	}
	/**
	 * Returns true for an empty list too, but confirm tests size first.
	 */
	private boolean checkAllEmpty(List<String> tickets) {
		boolean flag = true;
		for(String s :tickets){
			if(!MiscUtils.isEmptyString(s)){
				flag = false;
				break;
			}
		}
		return flag;
	}
	
	private AsyncHttpTask<DestrsBean> getTask() {
		return new AsyncHttpTask<DestrsBean>(this,
				Config.URL_INSURE_SENDTICKET, DestrsBean.class) {

			@Override
			protected boolean onPre() {
				return true;
			}

			@Override
			protected List<NameValuePair> getParams() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Empty rows are dropped, so ["123-4567890123", ""] is sent as the JSON array
				// ["123-4567890123"].
				List<String> nonEmptyTickets = new ArrayList<String>();
				for (String s : InsuranceSmsConfirmActivity.this.tickets) {
					if (!MiscUtils.isEmptyString(s)) {
						nonEmptyTickets.add(s);
					}
				}
				list.add(new BasicNameValuePair("tickets", JSON
						.toJSONString(nonEmptyTickets)));
				return list;
			}

			@Override
			protected void onFail(String msg, String json) {
			}

			@Override
			protected void onSuccess(DestrsBean bean) {
				Map<String, InsuredPersonBean> map = bean.getData();
				List<InsuredPersonBean> list = new ArrayList<InsuredPersonBean>();
				// A key mapped to null becomes a bean carrying only its ticket number, so every
				// returned key yields one list item; order follows the map's key iteration.
				Object[] keys = map.keySet().toArray();
				for (Object key : keys) {
					String strKey = (String) key;
					if (map.get(strKey) == null) {
						InsuredPersonBean per = new InsuredPersonBean();
						per.setTicketNo(strKey);
						list.add(per);
					} else {
						list.add(map.get(strKey));
					}
				}
				Intent intent = new Intent(InsuranceSmsConfirmActivity.this,
						AddInsuredActivity.class);
				intent.putExtra("list", (Serializable) list);
				InsuranceSmsConfirmActivity.this.startActivity(intent);
			}

		};
		
	}

}
