/*
 * Shows a list of insurance orders, one row per order, with company short name, order time,
 * contact details, insurance type and a status badge. Each order's status code chooses both the
 * badge drawable and its label. The badge text combines price and label through a string resource,
 * except for cancelled orders, which show only the label.
 */
package com.vallalia.yuepiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.InsureOrderBean;
import com.vallalia.yuepiao.bean.OrderInsureDetailBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderInsureListAdapter extends BaseAdapter{

	Context context;
	List<InsureOrderBean> list;
	public OrderInsureListAdapter(Context context, List<InsureOrderBean> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance_order, null);
			holder = new ViewHolder();
			holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_insurance_com);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_insurance_order_time);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_insured_name);
			holder.tvPhone = (TextView)convertView.findViewById(R.id.tv_insurance_phone);
			holder.tvType = (TextView)convertView.findViewById(R.id.tv_insurance_type);
			holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_insurance_status);
			convertView.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		InsureOrderBean bean = list.get(position);
		
		holder.tvCompany.setText(bean.getShortName());
		// A new formatter is built on each bind and prints the creation time as, for example,
		// "2020-01-02 03:04:05" in the device's default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		holder.tvDate.setText("下单时间 "+df.format(bean.getCreateTime()));
		holder.tvName.setText(bean.getContactName());
		holder.tvPhone.setText(bean.getContactMobile());
		holder.tvType.setText(bean.getInsuranceType());
		String status = bean.getStatus();
		int backgroundId = 0;
		String statusDisplay = "";
		
		// The status must not be null, or equals throws. "1" is unpaid, "2" is being issued, "3"
		// is issued, and any other value, including an empty string, falls to cancelled.
		if(status.equals("1")){
			backgroundId = R.drawable.order_unpay;
			statusDisplay = "未支付";
		}else if (status.equals("2")){
			backgroundId = R.drawable.order_doing;
			statusDisplay = "出保中";
		} else if (status.equals("3")){
			backgroundId = R.drawable.order_done;
			statusDisplay = "已出保";
		}else{
			backgroundId = R.drawable.order_cancel;
			statusDisplay = "取消";
		}
		
		holder.tvStatus.setText(bean.getPrice());
		// The insure_order_price resource gets the price and then the status label as its two
		// format arguments.
		holder.tvStatus.setText(context.getString(R.string.insure_order_price, bean.getPrice(), statusDisplay));
		// A cancelled order shows only the word 取消, with no price.
		if(statusDisplay.equals("取消"))
			holder.tvStatus.setText(statusDisplay);
		// The drawable chosen in the status branch above is always set, so a recycled row never
		// keeps another order's badge.
		holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(backgroundId));
		return convertView;
	}
	
	private OrderInsureDetailBean getInsureDetail(String orderNo){
		OrderInsureDetailBean bean = new OrderInsureDetailBean();

		return bean;
	}
	
	class ViewHolder{
		TextView tvCompany;
		TextView tvDate;
		TextView tvName;
		TextView tvPhone;
		TextView tvType;
		TextView tvStatus;
	}

}
