/*
 * Collects ticket numbers typed into list rows and checks their format and duplicates. It then
 * posts the non-empty ones as JSON to Config.URL_INSURE_SENDTICKET and opens AddInsuredActivity
 * with the returned persons. tktList is shared with AddTicketAdapter, and an empty string stands
 * for a blank row, so adding a row means appending "" and notifying. illegalTicket is reused by
 * both checks and handed to the adapter to mark the bad rows. A header button opens
 * InsuranceSmsActivity, and a footer button adds rows up to a cap.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class AddInsuredTicketActivity extends Activity implements
		View.OnClickListener {

	List<String> tktList;
	
	private ListView listView;
	private AddTicketAdapter adapter;

	private LinearLayout lyHeader;
	
	private Button btnGoNext, btnGetSms;

	private LinearLayout lyFooter;
	private Button btnAddMore;

	public AddInsuredTicketActivity() {
		// Both lists exist before onCreate, so the adapter built there gets the live tktList.
		tktList = new ArrayList<String>();
		illegalTicket= new ArrayList <String>();
		
	}

	private List<String> illegalTicket ;
	
	/**
	 * Three digits, a hyphen, then ten digits, for example "123-4567890123"; matchTicketReg
	 * requires the whole entry to match.
	 */
	String reg = "\\d{3}-\\d{10}";
	Pattern pattern = Pattern.compile(reg);
	
	private Button backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_insured_ticket);
		
		adapter=new AddTicketAdapter(this, tktList);
		initViews();

		// Added after the adapter was built; it still shows because the adapter holds this same
		// list.
		tktList.add("");

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_add_ticket);
		
		btnGoNext = (Button) findViewById(R.id.btn_ticket_next);
		btnGoNext.setOnClickListener(this);

		lyHeader = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_add_insured_ticket_header, null);
		
		btnGetSms = (Button) lyHeader.findViewById(R.id.btn_add_ticket_sms);
		btnGetSms.setOnClickListener(this);

		lyFooter = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_add_insured_ticket_footer, null);
		btnAddMore = (Button) lyFooter.findViewById(R.id.btn_add_more);
		btnAddMore.setOnClickListener(this);

		// Header and footer go on before setAdapter, which older Android releases require.
		listView.addHeaderView(lyHeader);
		listView.addFooterView(lyFooter);
		listView.setAdapter(adapter); 
		
		backBtn =  ((Button)findViewById(R.id.back_bt));
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

	/**
	 * matches() accepts only an entry that is ticket-shaped as a whole, so "ab123-1234567890z"
	 * gives null. The result is also null when the input is empty.
	 */
	private String matchTicketReg(String str) {
		if (str != null & !str.equals("")) {

			Matcher matcher = pattern.matcher(str);
			if (matcher.matches()) {
				return matcher.group();
			}
		}
		return null;
	}

	/**
	 * Blank rows are ignored. Each non-blank row that fails the pattern is collected and the
	 * adapter gets the list to mark, or null to clear all marks.
	 */
	private boolean checkTicketLegal(List<String> list) {
		illegalTicket.clear();
		boolean b = true;
		for (String str : list) {
			if (str != "" && str.length() != 0 && matchTicketReg(str) == null) {
				illegalTicket.add(str);
				b = false;
			}

		}

		if (!b) {
			Toast.makeText(this, getString(R.string.ticket_not_legal),
					Toast.LENGTH_SHORT).show();
			adapter.setIllegalTickets(illegalTicket);
		} else
			adapter.setIllegalTickets(null);
		adapter.notifyDataSetChanged();
		return b;
	}

	/**
	 * The first occurrence of a ticket goes into the map and each later copy is collected, so "a,
	 * b, a, a" adds "a" twice. Blank rows are skipped.
	 */
	private boolean checkTicketDup(List<String> list) {
		illegalTicket.clear();
		boolean b = true;
		Object o = new Object();
		Map<String, Object> map = new HashMap<String, Object>();

		for (String str : list) {
			if(MiscUtils.isEmptyString(str))
				continue;
			if (map.containsKey(str)) {
				illegalTicket.add(str);
				b = false;
				
			}
			else
				map.put(str, o);
				
		}
		if (!b) {
			Toast.makeText(this, getString(R.string.ticket_dup),
					Toast.LENGTH_SHORT).show();
			adapter.setIllegalTickets(illegalTicket);
		}else
			adapter.setIllegalTickets(null);
		adapter.notifyDataSetChanged();

		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ticket_next:
			listView.clearFocus();
			if (tktList != null && tktList.size() != 0
					&& !checkAllEmpty(tktList)) {

				// The duplicate check runs only after the format check passes. Each check replaces
				// the adapter's marked tickets, so only one kind of mark shows at a time.
				if (checkTicketLegal(tktList) && checkTicketDup(tktList)) {

					AsyncHttpTask<DestrsBean> task = getTask();
					// The delay counts blank rows too: three rows give 15000.
					task.setDelay(tktList.size() * 5000);

					task.exe();
					LogStatic.sendInsurLog("MANUAL_INPUT_TICKET_SUBMIT", "");
				}
			} else
				Toast.makeText(this, "请先输入票号", Toast.LENGTH_SHORT).show();

			break;

		case R.id.btn_add_more:
			// Rows here plus those in the static InsuranceFillActivity.list must stay under 100;
			// with 98 there and 2 here, 100 >= 100 refuses the new row.
			if ((InsuranceFillActivity.list.size()+tktList.size())>=100) {
				Toast.makeText(this, "被保人数量已达上限，无法添加", Toast.LENGTH_SHORT).show();
				return;
			}
			tktList.add("");
			adapter.notifyDataSetChanged();
			// getCount includes the header and footer, so the last position is the footer, which
			// brings the new row and the add button into view.
			listView.smoothScrollToPosition(listView.getCount()-1);
			break;
			
		case R.id.btn_add_ticket_sms:
			Intent i = new Intent(this, InsuranceSmsActivity.class);
			startActivity(i);
			
			break;
			
		default:
			break;
		}

	}

	/**
	 * An empty list gives true; the caller checks the size first.
	 */
	private boolean checkAllEmpty(List<String> list) {
		boolean b = true;
		for (String str : list) {
			if (!MiscUtils.isEmptyString(str)) {
				b = false;
				break;
			}
		}
		return b;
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
				// Only non-blank rows are sent, as a JSON array under "tickets", e.g.
				// ["123-4567890123"].
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				
				List<String> tickets=new ArrayList <String>();
				for(String str:tktList){
					if(!MiscUtils.isEmptyString(str))
					tickets.add(str);
				}
				pairs.add(new BasicNameValuePair("tickets",
						JSON.toJSONString(tickets)));

				return pairs;
			}

			@Override
			protected void onFail(String msg, String json) {
				
			}

			@Override
			protected void onSuccess(DestrsBean bean) {

				// Each key is a ticket number. A null value still yields a bean carrying only that
				// ticket number, so that ticket keeps a row. Rows follow the map's key order.
				Map<String, InsuredPersonBean> map = bean.getData();
				List<InsuredPersonBean> list = new ArrayList<InsuredPersonBean>();
				for (Object o : map.keySet().toArray()) {
					String str=(String) o;
					if(map.get(str)==null){
						InsuredPersonBean p=new InsuredPersonBean();
						p.setTicketNo(str);
						list.add(p);
					}
					else
						list.add(map.get(str));

				}

				Intent intent = new Intent(AddInsuredTicketActivity.this,
						AddInsuredActivity.class);
				intent.putExtra("list", (Serializable) list);
				// This screen stays open, so going back from AddInsuredActivity returns here with
				// the typed tickets intact.
				startActivity(intent);

			}

		};
	}

}
