/*
 * Shows the insured persons gathered for an insurance order, one row per bean, with name, card
 * number, flight and departure date. A row is painted light red when its bean is flagged as a
 * duplicate card, not available, or already insured. Delete removes the bean from the caller's
 * list and asks the owning InsuranceFillActivity to refresh.
 */
package com.vallalia.yuepiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.InsuredPersonBean;
import com.vallalia.yuepiao.ui.InsuranceFillActivity;

import java.util.List;

public class InsuredPersonAdapter extends BaseAdapter{

	private Context context;
	private List<InsuredPersonBean> list;
	
	public InsuredPersonAdapter(Context context,List<InsuredPersonBean> list){
		this.context = context;
		this.list = list;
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
			holder.lyOut = (LinearLayout) convertView.findViewById(R.id.ly_out);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		InsuredPersonBean bean = list.get(position);
		// The normal background is used only when none of the three checks fails. For example, a
		// bean that is available but has a duplicate card number still gets red. Both branches set
		// the background, so a recycled row never keeps another row's colour.
		if(!bean.isDupCardNum() && bean.isAvailable() && !bean.isDupInsured()){
			holder.lyOut.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_bg2));
		}else
			holder.lyOut.setBackgroundColor(context.getResources().getColor(R.color.light_red));
		holder.tvName.setText(bean.getPassengerName());
		holder.tvUserId.setText(bean.getCardNum());
		holder.tvFlightId.setText(bean.getFlightNum());
		holder.tvFlightDate.setText(bean.getDepartureDate());
		// The position is captured at bind time. The context must be an InsuranceFillActivity, or
		// the cast throws ClassCastException. That activity is relied on to refresh the list after
		// the removal.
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
		public TextView tvFlightDate;
		public LinearLayout lyOut;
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
