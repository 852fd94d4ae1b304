/*
 * Reads the last seven days of inbox SMS on a background task, keeps each message whose body holds
 * one or more ticket numbers shaped as three digits, a hyphen and ten digits, and lists those
 * messages. The activity's list field is handed to SmsReadTask, filled on the worker thread by
 * readSmsInbox, and bound to MyAdapter only in onPostExecute. The item click listener reads that
 * same field by position and opens InsuranceSmsConfirmActivity with the message body and its
 * extracted tickets. If the read fails or nothing matches, a toast is shown and the screen closes.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.SmsTicketBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsuranceSmsActivity extends Activity {

	private List<SmsTicketBean> list = new ArrayList<SmsTicketBean>();
	private ListView listView;
	private MyAdapter myAdapter;
	private Button backBtn;
	private ProgressDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insured_sms);
		listView = (ListView) findViewById(R.id.lv_sms);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SmsTicketBean sms = list.get(position);
				Intent intent = new Intent(InsuranceSmsActivity.this,InsuranceSmsConfirmActivity.class);
				intent.putExtra("sms_body", sms.smsContent);
				intent.putExtra("sms_tickets", (Serializable)sms.tickets);
				startActivity(intent);
			}
		});
		backBtn = (Button) findViewById(R.id.back_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InsuranceSmsActivity.this.finish();
			}
		});
		// The task fills the same list object the click listener later indexes, so rows and list
		// positions line up.
		new SmsReadTask(this, list).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the AsyncTask worker thread; returns the passed list with matching messages
	 * appended, or null after any exception.
	 */
	private List<SmsTicketBean> readSmsInbox(List<SmsTicketBean> list) {
		String reg = "\\d{3}-\\d{10}";
		Pattern pattern = Pattern.compile(reg);
		long now = new Date().getTime();
		Cursor cur = null;
		try {
			// Seven days in milliseconds: 7*24*3600 = 604800 fits in an int, and the trailing
			// 1000L makes the product the long 604,800,000.
			long needSeekTime = now - 7 * 24 * 3600 * 1000L;
			Uri inboxUri = Uri.parse("content://sms/inbox");
			// Only address, person and body are read; date is used just to filter rows newer than
			// the cutoff.
			cur = getContentResolver().query(inboxUri,
					new String[] { "address", "person", "body", "date" },
					"date>?", new String[] { Long.toString(needSeekTime) },
					null);
			int addrIdx = cur.getColumnIndex("address");
			int personIdx = cur.getColumnIndex("person");
			int bodyIdx = cur.getColumnIndex("body");
			// The do-while reads the current row before calling moveToNext, so the cursor must be
			// on the first row first.
			cur.moveToFirst();
			do {
				String smsBody = cur.getString(bodyIdx);
				List<String> tickets = getTicketByRegx(smsBody, pattern);
				if (tickets != null) {
					SmsTicketBean smsTicket = new SmsTicketBean();
					smsTicket.smsContent = smsBody;
					smsTicket.tickets = tickets;
					String phoneNumber = cur.getString(addrIdx);
					String name = cur.getString(personIdx);
					// The row label is the address alone when person is null, otherwise person and
					// address joined by a space.
					if(name == null) {
						name = phoneNumber;					
					}else{
						name = name +" " +phoneNumber;
					}
					smsTicket.smsNum =name;					
					list.add(smsTicket);
				}
				
			} while (cur.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
			// Rows added before the failure stay in the caller's list, but the null return makes
			// onPostExecute take the no-match branch.
			list = null;
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}
		
	/**
	 * Returns null, not an empty list, when nothing matches. readSmsInbox tests for null to skip a
	 * message.
	 */
	private List<String> getTicketByRegx(String smsBody, Pattern pattern) {
		List<String> list= null;
		if (smsBody != null && !smsBody.equals("")) {
			Matcher matcher = pattern.matcher(smsBody);
			while (matcher.find()) {
				if(list == null){
					list = new ArrayList<String>();
				}
				list.add(matcher.group());
			}
		}
		return list;
	}

	private void showLoadingDlg(Context context) {
		// Uses this activity rather than the context argument; not cancelable, so it stays until
		// hideLoadingDlg dismisses it.
		dlg = ProgressDialog.show(this, "wait", "");
		dlg.setCancelable(false);
	}
	
	private void hideLoadingDlg(Context context) {
		if (dlg != null & dlg.isShowing()) {
			dlg.setCancelable(true);
			dlg.dismiss();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the dialog is
	 * shown before the inbox query and hidden before any list or toast.
	 */
	class SmsReadTask extends AsyncTask<Object,Object,List<SmsTicketBean>>{
		
		private List<SmsTicketBean> list ; 
		private Context context;
		
		public SmsReadTask(Context context, List<SmsTicketBean> list){
			this.context = context;
			this.list = list;
		}

		@Override
		protected List<SmsTicketBean> doInBackground(Object[] params) {
			return readSmsInbox(list);			
		}		
		
		@Override
		protected void onPreExecute() {
			showLoadingDlg(context);
		}
		
		@Override
		protected void onPostExecute(List<SmsTicketBean> result) {
			hideLoadingDlg(context);
			// Null means the read threw; empty means no message in the window held a ticket
			// number.
			if(result == null || result.size()==0){
				Toast.makeText(context, "抱歉，无匹配短信，请手动添加票号", Toast.LENGTH_SHORT).show();
				InsuranceSmsActivity.this.finish();
			}else{
				myAdapter = new MyAdapter(context, result);
				listView.setAdapter(myAdapter);
			}
		}
	}
	
	class MyAdapter extends BaseAdapter{
		Context context;
		List<SmsTicketBean> list;
		
		public MyAdapter(Context context,List<SmsTicketBean> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			// Guards against a null list so the ListView sees zero rows instead of failing.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list==null?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; the ViewHolder in its tag
			// saves the findViewById lookups on reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_sms, null);
				holder = new ViewHolder();
				holder.tvNum = (TextView)convertView.findViewById(R.id.tv_sms_num);
				holder.tvContent = (TextView)convertView.findViewById(R.id.tv_sms_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tvNum.setText(list.get(position).smsNum);
			holder.tvContent.setText(list.get(position).smsContent);
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView tvNum;
		TextView tvContent;
	}
}
