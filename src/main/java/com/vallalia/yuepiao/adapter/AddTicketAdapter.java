/*
 * Lists ticket numbers held in a caller-owned list of strings, with one input field per row. Each
 * text change is written into the list at that row's position. The delete button blanks the entry
 * instead of removing it, so the row count stays the same. Rows whose number appears in the list
 * passed to setIllegalTickets get a light red background.
 */
package com.vallalia.yuepiao.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.interfaces.ITextListener;
import com.vallalia.yuepiao.widget.TicketInputView;

import java.util.List;

public class AddTicketAdapter extends BaseAdapter{

	private Context mContext;
	private List<String> mList;
	/**
	 * Can be null, which means no row is highlighted. It is read on each bind, so a new list only
	 * shows after the rows are bound again.
	 */
	private List<String> illegalTickets;
	
	public AddTicketAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}
	
	public void setIllegalTickets(List<String> arr) {
		this.illegalTickets = arr;
	}
	
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_insured_ticket, null);
			holder = new ViewHolder();
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
			holder.etTkt = (TicketInputView) convertView.findViewById(R.id.et_ticket);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// contains compares with equals, so a row is red only when its exact current text is in
		// the list. For example, a ticket number that differs by one character stays on the normal
		// background.
		if(this.illegalTickets != null && this.illegalTickets.contains(mList.get(position))) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_red));
		}else {
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg2));
		}
		
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Setting the entry to an empty string keeps the list size and every other row's
				// position unchanged. The refresh then rebinds the field with the blank value.
				mList.set(position, "");
				AddTicketAdapter.this.notifyDataSetChanged();
			}
		});
		
		final ViewHolder boundHolder = holder;
		holder.etTkt.setTextChangeListener(new ITextListener() {
			
			@Override
			public void onTextChanged(Editable s) {
				// An empty field turns delete off and shows its disabled drawable, since there is
				// nothing to clear.
				if (s.toString().equals("")) {
					boundHolder.btnDel.setClickable(false);
					boundHolder.btnDel.setBackgroundResource(R.drawable.delete_dis);
				}else {
					boundHolder.btnDel.setClickable(true);
					boundHolder.btnDel.setBackgroundResource(R.drawable.delete);
				}
				// The size check stops a write at a position that is no longer in the list.
				if (mList != null && mList.size() > position) {
					mList.set(position, s.toString());
				}
			}
			
		});
		holder.etTkt.setText(mList.get(position));
		
		return convertView;
	}

	
	class ViewHolder{
		Button btnDel;
		TicketInputView etTkt;
	}
	
}
