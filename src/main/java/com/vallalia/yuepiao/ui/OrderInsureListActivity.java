/*
 * Lists the user's insurance orders and opens one in OrderInsureDetailActivity on tap. The list
 * request runs in every onResume, sending the device id and stored token, and its onSuccess
 * replaces both the adapter and the item click handler. The handler passes the order number and an
 * isPayed flag that is false only for status "1". Both the title back button and the system back
 * key open OrderAllActivity and finish this screen.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.adapter.OrderInsureListAdapter;
import com.vallalia.yuepiao.bean.InsureOrderBean;
import com.vallalia.yuepiao.bean.InsureOrderListBean;
import com.vallalia.yuepiao.utils.AsyncHttpTask;
import com.vallalia.yuepiao.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderInsureListActivity extends Activity{
		OrderInsureListAdapter adapter;
		List<InsureOrderBean> list;
		ListView listView;
		private Button backBtn;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_insure_order_list);
			listView = (ListView) findViewById(R.id.lv_insure_order_list);
			
			backBtn = (Button) findViewById(R.id.back_bt);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title back button, like the system back key, opens OrderAllActivity and
					// finishes this screen.
					Intent intent = new Intent(OrderInsureListActivity.this,
							OrderAllActivity.class);
					startActivity(intent);
					finish();
				}
			});
			
		            
		}
		

		@Override
		protected void onResume() {
			super.onResume();
			
			// Refetching on each resume keeps statuses current when the user comes back from a
			// detail page.
			getOrderListTask().exe();
		}
		
		@Override
		public void onBackPressed() {
			Intent i = new Intent(this, OrderAllActivity.class);
			startActivity(i);
			finish();
		}
		
		private AsyncHttpTask<InsureOrderListBean> getOrderListTask(){
			
			return new AsyncHttpTask<InsureOrderListBean>(this, Config.URL_INSURE_ORDER_LIST, InsureOrderListBean.class) {
				
				@Override
				protected boolean onPre() {
					// Imposes no check before the request, unlike the detail screen's tasks.
					return true;
				}
				
				@Override
				protected List<NameValuePair> getParams() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("b2bToken", Global.DEVICE_ID));
					params.add(new BasicNameValuePair("b2bUserName",new Preferences(OrderInsureListActivity.this).getYuePiaoToken()));
					return params;
				}
				
				
				@Override
				protected void onSuccess(InsureOrderListBean result) {
					// The click handler reads this field at tap time, so it indexes the list the
					// current adapter shows; no header views are added, so position maps straight
					// to the list index.
					list = result.getData();
					adapter = new OrderInsureListAdapter(OrderInsureListActivity.this, list);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String orderNo = list.get(position).getOrderno();
							Intent intent = new Intent();
							intent.setClass(OrderInsureListActivity.this, OrderInsureDetailActivity.class);
							// Defaults to true; statuses "2" and "3" hit empty branches and keep
							// it, as does any other value.
							boolean isPayed = true;
							
							                  //1待付款 3已成单
							String status = list.get(position).getStatus();
							if (status.equals("1")) {
								isPayed = false;
							}else if (status.equals("2")) {
							}else if (status.equals("3")) {
							}
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("isPayed", isPayed);
							startActivity(intent);
						}
					});
				}
				
				// A failed load leaves the previous adapter and list in place.
				@Override
				protected void onFail(String msg, String htmlstr) {
				}
			};
		}
	
	
}
