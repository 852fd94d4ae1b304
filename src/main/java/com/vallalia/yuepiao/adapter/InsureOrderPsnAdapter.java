/*
 * Shows the insured persons of one insurance order, read-only, with each person's name, card,
 * flight, date, insurance number and a status label decoded from a numeric code. The status is
 * made visible only when the adapter was built for a paid order. The delete button is hidden. Its
 * listener would remove the entry and call back into the owning InsuranceFillActivity.
 */
package com.vallalia.yuepiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.InsuredInfoBean;
import com.vallalia.yuepiao.ui.InsuranceFillActivity;

import java.util.List;

public class InsureOrderPsnAdapter extends BaseAdapter{

	private Context context;
	private List<InsuredInfoBean> list;
	private boolean isPayed;
	
	public InsureOrderPsnAdapter(Context context,List<InsuredInfoBean> list,boolean isPayed){
		this.context = context;
		this.list = list;
		this.isPayed = isPayed;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_insured_person_list, null);
			holder.btnDel = (Button)convertView.findViewById(R.id.btn_del_person_insured);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_insured_person);
			holder.tvUserId = (TextView)convertView.findViewById(R.id.tv_insured_person_id);
			holder.tvFlightId = (TextView)convertView.findViewById(R.id.tv_insured_person_flight);
			holder.tvFlightDate = (TextView)convertView.findViewById(R.id.tv_insured_person_date);
			holder.tvInsureNo1 = (TextView)convertView.findViewById(R.id.tv_insure_no1);
			holder.tvInsureNo = (TextView)convertView.findViewById(R.id.tv_insure_no);
			holder.tvPsnNo = (TextView)convertView.findViewById(R.id.tv_psn_no);
			holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_insured_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		InsuredInfoBean bean = list.get(position);
		holder.tvName.setText(bean.getName());
		holder.tvUserId.setText(bean.getCardNum());
		holder.tvFlightId.setText(bean.getFlightNum());
		holder.tvFlightDate.setText(bean.getFlightDate());
		holder.tvInsureNo.setText(bean.getInsureNo());
		// The delete button and person number are hidden on every row, so this list cannot be
		// edited from its rows.
		holder.btnDel.setVisibility(View.INVISIBLE);
		holder.tvPsnNo.setVisibility(View.GONE);
		
		String status = bean.getInsureStatus();
		String strStatus;
		// The status must be a decimal integer string; null or other text throws
		// NumberFormatException. Codes 0, 1 and 2 give their own labels, and any other number,
		// such as 3 or -1, is shown as refunded.
		switch (new Integer(status)) {
		case 0:
			strStatus = "出保成功";
			break;
		case 1:
			strStatus = "出保失败";
			break;
		case 2:
			strStatus = "出保中";
			break;
		default :
			strStatus = "已退款";
		}
		holder.tvStatus.setText(strStatus);
		// Visibility is only ever set to VISIBLE here. Since isPayed is fixed for the adapter,
		// every row gets the same setting and recycling cannot mix them.
		if (isPayed) {
			holder.tvStatus.setVisibility(View.VISIBLE);
		}
		
		// The context must be an InsuranceFillActivity when this runs, or the cast throws
		// ClassCastException. The activity is then told that the list changed.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				list.remove(position);
				((InsuranceFillActivity)context).notifyListChanged();
			}
		});
				
		return convertView;
	}
	
	private final class ViewHolder{
		public TextView tvName;
		public TextView tvUserId;
		public Button btnDel;
		public TextView tvFlightId;
		public TextView tvInsureNo;
		public TextView tvInsureNo1;
		public TextView tvPsnNo;
		public TextView tvStatus;
		public TextView tvFlightDate;
	}

	/**
	 * Always false, so an AdapterView using this adapter never switches to its empty view, even
	 * with zero rows.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

}
