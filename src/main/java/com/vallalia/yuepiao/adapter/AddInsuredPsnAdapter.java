/*
 * Shows one editable row per insured passenger and writes the user's edits straight back into the
 * caller's list of beans. getView splits on each bean's flight number, availability and return
 * flag. Editable rows get a card-number field, a sex dialog, a card-type spinner and a birthday
 * picker, and their listeners set card number, gender, card type and birthday on the bean. All
 * other rows are read-only, marked light red, and can be deleted, which removes the bean from the
 * shared list and refreshes the adapter. All editable spinners share one card-type adapter.
 */
package com.vallalia.yuepiao.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.InsuredPersonBean;
import com.vallalia.yuepiao.interfaces.ITextListener;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.widget.CardNumInputView;

import java.util.ArrayList;
import java.util.List;

public class AddInsuredPsnAdapter extends BaseAdapter{

	/**
	 * The position in each array plus one is the code stored on the bean: 男 gives gender "1" and 女
	 * gives "2"; the first card type gives "1" and the second gives "2".
	 */
	String[] itemsSex = new String[]{"男","女"};
	String[] itemsCardType = new String[]{"身份证","护照"};
	List<String> keys = new ArrayList<String>();
	/**
	 * A single instance built in the constructor is attached to the spinner of every editable row,
	 * and getView sets its drop-down layout before each attach.
	 */
	ArrayAdapter<String> typeAdapter;
	
	private Context context;
	private List<InsuredPersonBean> list;
	
	public AddInsuredPsnAdapter(Context context,List<InsuredPersonBean> list){
		this.context = context;
		this.list = list;
		this.typeAdapter = 
				new ArrayAdapter<String>(this.context,R.layout.item_spinner, itemsCardType);
	}
	
	@Override
	public int getCount() {
		// The count is read from the shared list, so a removal through a row's delete button
		// changes it on the next refresh.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A recycled view keeps the listeners, colours, focus and visibility of the row it last
		// showed, so both branches below set each of these again.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_insured_psn, null);
			holder.btnSex = (Button) convertView.findViewById(R.id.btn_psn_sex);
			holder.spType = (Spinner) convertView.findViewById(R.id.sp_psn_type);
			holder.tvTicket = (TextView) convertView.findViewById(R.id.tv_psn_tk);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_psn_name);
			holder.etNum = (CardNumInputView) convertView.findViewById(R.id.et_psn_num);
			holder.tvFlight = (TextView) convertView.findViewById(R.id.tv_psn_flight);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_psn_date);
			holder.tvSex = (TextView) convertView.findViewById(R.id.tv_psn_sex);
			holder.tvBirth = (TextView) convertView.findViewById(R.id.tv_psn_birth);
			holder.btnBirth = (Button) convertView.findViewById(R.id.btn_psn_birth);
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_psn_del);
			holder.rlOut = (RelativeLayout) convertView.findViewById(R.id.rl_out);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the listeners created below can write to this row's bean after getView returns.
		final InsuredPersonBean bean = list.get(position);
		holder.tvTicket.setText(bean.getTicketNo());
		
		// The listener captures the position of this bind. notifyDataSetChanged rebinds the
		// visible rows, so after a removal each row gets a new listener holding its shifted
		// position.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				list.remove(position);
				AddInsuredPsnAdapter.this.notifyDataSetChanged();
			}
		});
		
		// Only a bean with a non-empty flight number that is available and not a return gets an
		// editable row; every other bean takes the read-only branch.
		if(!MiscUtils.isEmptyString(bean.getFlightNum()) && bean.isAvailable() && !bean.isReturn()){
			holder.etNum.setFocusableInTouchMode(true);
			holder.btnSex.setClickable(true);
			holder.spType.setClickable(true);
			
			// Each validation flag on the bean paints its own field light red and otherwise resets
			// it to white, clearing any red left by the row this view showed before.
			if(bean.isBirthNull())
				holder.btnBirth.setBackgroundColor(context.getResources().getColor(R.color.light_red));
			else
				holder.btnBirth.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			if(bean.isDupCardNum())
				holder.tvTicket.setBackgroundColor(context.getResources().getColor(R.color.light_red));
			else
				holder.tvTicket.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			
			if(bean.isCardWrong())
				holder.etNum.setBackgroundColor(context.getResources().getColor(R.color.light_red));
			else
				holder.etNum.setBackgroundColor(context.getResources().getColor(R.color.white));
		
			
			// INVISIBLE rather than GONE, so the delete button still takes up its space in the
			// layout.
			holder.btnDel.setVisibility(View.INVISIBLE);
			holder.tvName.setText(bean.getPassengerName());
			holder.tvFlight.setText(bean.getFlightNum());
			holder.tvDate.setText(bean.getDepartureDate());
			
			// Every text change writes the whole field to the bean at this position, so the list
			// always holds the typed card number without a separate save step.
			holder.etNum.setTextChangeListener(new ITextListener() {
				
				@Override
				public void onTextChanged(Editable s) {
					list.get(position).setCardNum(s.toString());
				}
			});
			
			final ViewHolder boundHolder = holder;
			holder.btnSex.setOnClickListener(new View.OnClickListener() {
				
				// Each bind creates a new listener with the index set to 0, so the dialog opens on
				// 男 whatever gender is stored. Within one bind the last tapped choice carries over
				// to the next opening, and only the confirm button commits it.
				int selectedIndex = 0;
				public void onClick(View v) {
					Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("请选择性别")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// For example, choosing 女 gives index 1, which stores
										// gender "2" and shows itemsSex[1]. This is the same code
										// that the gender check further down turns back into a
										// label.
										bean.setGender(String.valueOf(selectedIndex + 1));
										boundHolder.btnSex.setText(itemsSex[selectedIndex]);
									}
								})
							.setSingleChoiceItems(itemsSex, selectedIndex, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectedIndex = which;
								
							}
						})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
					.create();
					dialog.show();
				}
			});
			
			// The drop-down layout is set on the shared adapter each time before it is attached,
			// because the read-only branch detaches spinners and never touches the adapter itself.
			typeAdapter.setDropDownViewResource(R.layout.item_spinner_drop_down);
			holder.spType.setAdapter(typeAdapter);
			holder.spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			    	// Here position is the spinner's index, which shadows the row position. Index
			    	// 0 stores "1" and hides sex and birthday. Index 1 stores "2" and shows them,
			    	// because only the second card type asks for both.
			    	bean.setCardType(String.valueOf(position+1));
			    	if(position == 1){
			    		boundHolder.tvSex.setVisibility(View.VISIBLE);
			    		boundHolder.btnSex.setVisibility(View.VISIBLE);
			    		boundHolder.tvBirth.setVisibility(View.VISIBLE);
			    		boundHolder.btnBirth.setVisibility(View.VISIBLE);
			    	}else{
			    		boundHolder.tvSex.setVisibility(View.GONE);
			    		boundHolder.btnSex.setVisibility(View.GONE);
			    		boundHolder.tvBirth.setVisibility(View.GONE);
			    		boundHolder.btnBirth.setVisibility(View.GONE);
			    	}
			    }
			    public void onNothingSelected(AdapterView<?> adapterView) {
			    }
			  }); 
			holder.btnBirth.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The picker opens at 15 June 1980 because its month argument is zero-based: 5
					// means June.
					DatePickerDialog dlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
						
						public void onDateSet(DatePicker v, int year, int monthOfYear,
								int dayOfMonth) {
							// The button shows the date unpadded, and only the copy stored on the
							// bean is padded below.
							String birth = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
							boundHolder.btnBirth.setText(birth);
							
							// The month and day are padded to two digits so the bean gets a fixed
							// yyyyMMdd form. For example, year 1985, monthOfYear 10 and day 5 show
							// "1985-11-5" and store "19851105".
							String monthShow = monthOfYear+1+"";
							if(monthOfYear+1<10){
								monthShow = 0+monthShow;
							}
							
							String dayShow = dayOfMonth+"";
							if(dayOfMonth<10)
								dayShow = 0+dayShow;
							birth = ""+year+monthShow+dayShow;
							bean.setBirthday(birth);
						}

					}, 1980, 5, 15);
					
					
					dlg.show();
				}
			});
			
			// The visibility and spinner index follow the stored card type. Selecting index 1 for
			// type "2" means that when the listener fires, it writes "2" back again and shows the
			// same fields.
			if("2".equals(bean.getCardType())){
				holder.tvSex.setVisibility(View.VISIBLE);
				holder.btnSex.setVisibility(View.VISIBLE);
				holder.tvBirth.setVisibility(View.VISIBLE);
				holder.btnBirth.setVisibility(View.VISIBLE);
				holder.spType.setSelection(1);
			}else{
				holder.tvSex.setVisibility(View.GONE);
				holder.btnSex.setVisibility(View.GONE);
				holder.tvBirth.setVisibility(View.GONE);
				holder.btnBirth.setVisibility(View.GONE);
				holder.spType.setSelection(0);
			}
			
			// Gender "1" and "2" map to itemsSex[0] and itemsSex[1]. Any other value, including
			// null, leaves the button blank.
			if("2".equals(bean.getGender()))
				holder.btnSex.setText(itemsSex[1]);
			else if("1".equals(bean.getGender()))
				holder.btnSex.setText(itemsSex[0]);
			else holder.btnSex.setText("");
			
			// The stored birthday is shown as the date picker shows it: "19900307" as "1990-3-7".
			String birth = bean.getBirthday();
			// The parse below expects the eight-digit yyyyMMdd value written by the picker;
			// shorter or non-numeric text throws.
			if(MiscUtils.isEmptyString(birth))
				holder.btnBirth.setText("选择日期");
			else
				holder.btnBirth.setText(birth.substring(0,4)+"-"+Integer.parseInt(birth.substring(4,6))+"-"+Integer.parseInt(birth.substring(6)));
			
		
		}else{
			
			// Non-editable row: delete is offered, the ticket is flagged light red, the
			// spinner's adapter is cleared, and the card field, sex and birthday buttons lose the
			// focus and listeners an editable bind gave this view.
			holder.btnDel.setVisibility(View.VISIBLE);
			holder.tvTicket.setBackgroundColor(context.getResources().getColor(R.color.light_red));
			holder.spType.setAdapter(null);
			holder.etNum.setFocusable(false);
			holder.etNum.setTextChangeListener(null);
			holder.btnBirth.setOnClickListener(null);
			holder.btnSex.setOnClickListener(null);
			holder.btnSex.setClickable(false);
			holder.spType.setClickable(false);
			// A row without a flight number shows blank name, date and flight, so no text is left
			// over from a recycled row.
			if(MiscUtils.isEmptyString(bean.getFlightNum())){
				holder.tvName.setText("");
				holder.tvDate.setText("");
				holder.tvFlight.setText("");
			}else{
				holder.tvName.setText(bean.getPassengerName());
				holder.tvDate.setText(bean.getDepartureDate());
				holder.tvFlight.setText(bean.getFlightNum());
			}
		}
		
		// Set after the listener is replaced or cleared, so only this position's bean is written.
		holder.etNum.setText(bean.getCardNum());
		return convertView;
	}
	
	/**
	 * The holder is stored with setTag on each inflated row, so recycled views skip the
	 * findViewById lookups.
	 */
	class ViewHolder{
		public TextView tvTicket;
		public TextView tvName;
		public TextView tvFlight;
		public TextView tvDate;
		public Button btnSex;
		public Button btnDel;
		public Spinner spType;
		public CardNumInputView etNum;
		public TextView tvSex;
		public TextView tvBirth;
		public Button btnBirth;
		public RelativeLayout rlOut;
	}
}
