/*
 * Shows the insured persons passed in the intent extra "list" and checks them in a fixed order
 * before moving on to InsuranceFillActivity. The adapter and the checks share the same list
 * object. Each check writes flags onto the beans and asks the adapter to redraw. onAddClick runs
 * the checks one at a time and stops at the first one that fails, showing a toast. Only when every
 * check passes are the list and "act" forwarded, and this screen finished. Both the back button
 * and the back key ask for confirmation while the list holds any beans.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.adapter.AddInsuredPsnAdapter;
import com.vallalia.yuepiao.bean.InsuredPersonBean;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Validators;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddInsuredActivity extends Activity {
	private AddInsuredPsnAdapter adapter;
	private ListView listView;
	private List<InsuredPersonBean> list;
	private String act;
	private Button backBtn;

	private final String REG_IDCARD = "\\d{17}\\d|X|x";
	private final String REG_PASSPORT = "/(^P\\d{7}$)|(^G\\d{8}$)/";
	private Pattern patternIDcard = Pattern.compile(REG_IDCARD);

	private Pattern patternPassport = Pattern.compile(REG_PASSPORT);

	final int A_HOUR_LONG = 3600000;
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_insured_psn);
		listView = (ListView) findViewById(R.id.lv_psn);
		// This is the list the adapter is built with, so flags the checks set on its beans appear
		// once notifyDataSetChanged is called.
		list = getInsuredList();

		adapter = new AddInsuredPsnAdapter(this, list);
		listView.setAdapter(adapter);
		// act is never read here; it is only handed on to InsuranceFillActivity.
		act = getIntent().getStringExtra("act");
		backBtn = (Button) findViewById(R.id.back_bt);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same rule as onBackPressed: a non-empty list needs confirmation, while a null or
				// empty list leaves at once.
				if (list != null && list.size() > 0) {
					showQueryDialog();
				} else
					finish();

			}
		});
	}

	private List<InsuredPersonBean> getInsuredList() {
		return (List<InsuredPersonBean>) getIntent().getSerializableExtra(
				"list");
	}

	@Override
	public void onBackPressed() {
		if (list != null && list.size() > 0) {
			showQueryDialog();
		} else
			super.onBackPressed();

	}

	private void showQueryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Back key and outside touches can't dismiss the dialog, so the user must pick a button;
		// only the positive one finishes the screen.
		builder.setCancelable(false);
		builder.setTitle("您确定要放弃添加被保人么？");
		builder.create().show();
	}

	/**
	 * Beans with an empty flight number are skipped. An empty card number is always wrong. Card
	 * type "1" is wrong when Validators.IDCardValidate returns a non-empty message. Every other
	 * type is cleared. The loop keeps going after a failure so that every bean's flag is updated.
	 */
	private boolean checkIsIdNumLegal() {
		boolean b = true;
		for (InsuredPersonBean p : list) {
			if (MiscUtils.isEmptyString(p.getFlightNum()))
				continue;
			if (MiscUtils.isEmptyString(p.getCardNum())) {
				p.setCardWrong(true);
				b = false;
			}

			else if ("1".equals(p.getCardType())) {

				if (!MiscUtils.isEmptyString(Validators.IDCardValidate(p
						.getCardNum()))) {
					p.setCardWrong(true);
					b = false;
				} else
					p.setCardWrong(false);

			} else
				p.setCardWrong(false);
			adapter.notifyDataSetChanged();
		}
		return b;
	}

	/**
	 * The key joins flight number, card number and departure date, so one card on two flights
	 * passes. The first bean with a key is left unflagged and only later copies get dupCardNum.
	 * Null fields join as "null", so two beans with null card numbers on the same flight and date
	 * collide.
	 */
	private boolean checkDupCardNum() {
		boolean b = true;
		Object o = new Object();
		Map<String, Object> map = new HashMap<String, Object>();

		for (InsuredPersonBean p : list) {
			String value = p.getFlightNum() + p.getCardNum()
					+ p.getDepartureDate();
			if (map.get(value) == null) {
				map.put(value, o);
				p.setDupCardNum(false);
			} else {
				b = false;
				p.setDupCardNum(true);
			}
		}
		return b;
	}

	/**
	 * Only reports whether any bean has an empty flight number; nothing is removed here, and the
	 * user has to delete the row.
	 */
	private boolean shallRemoveNullItem() {
		boolean b = false;
		for (InsuredPersonBean p : list) {
			if (MiscUtils.isEmptyString(p.getFlightNum())) {
				b = true;
				adapter.notifyDataSetChanged();
				break;
			}
		}
		return b;
	}

	private boolean checkReturnFlight() {
		boolean isReturn = false;

		for (InsuredPersonBean p : list) {
			if (p.isReturn()) {
				isReturn = true;
				adapter.notifyDataSetChanged();
				break;
			}
		}

		return isReturn;
	}

	/**
	 * A birthday is required only for card type "2"; every other bean has its birthNull flag
	 * cleared.
	 */
	private boolean checkBirthNull() {
		boolean b = false;

		for (InsuredPersonBean p : list) {
			if (MiscUtils.isEmptyString(p.getBirthday()) && p.getCardType().equals("2")) {
				p.setBirthNull(true);
				b = true;
			} else
				p.setBirthNull(false);
		}

		return b;
	}
	
	/**
	 * Same test as checkBirthNull but for gender, and it sets no flag on the beans, only the
	 * result.
	 */
	private boolean checkGenderNull() {
		boolean b = false;
		for (InsuredPersonBean p : list) {
			if (MiscUtils.isEmptyString(p.getGender()) && p.getCardType().equals("2")) {
				b =  true;
			} 
		}
		return b;
	}

	public void onAddClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.btn_ticket_next:

			// The checks below run in order: empty flight, return flight, time deadline, card
			// number, birthday, gender, duplicates. A failure breaks out, so later checks don't
			// run and their flags keep older values.
			listView.clearFocus();
			if (shallRemoveNullItem()) {
				Toast.makeText(this, "请删除不合法票号", Toast.LENGTH_SHORT).show();
				break;
			}
			if (checkReturnFlight()) {
				Toast.makeText(this, "暂不支持往返票号，请删除", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!MiscUtils.checkTimeDeadLine(list)) {
				Toast.makeText(this, R.string.insure_notime,
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			}
			if (!checkIsIdNumLegal()) {
				Toast.makeText(this, getString(R.string.cardnum_not_legal),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (checkBirthNull()) {
				Toast.makeText(this, R.string.insure_birth_null,
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			}
			
			if (checkGenderNull()) {
				Toast.makeText(this, R.string.insure_gender_null,
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			}
			
			if (!checkDupCardNum()) {
				Toast.makeText(this, R.string.insure_dup, Toast.LENGTH_SHORT)
						.show();
				adapter.notifyDataSetChanged();
				break;
			}
			else {
				Intent i = new Intent(this, InsuranceFillActivity.class);

				// The list came from getSerializableExtra, so the cast holds. Finishing afterwards
				// means going back from the fill screen skips this one.
				i.putExtra("list", (Serializable) list);
				i.putExtra("act", act);

				startActivity(i);
				finish();
			}

			break;

		default:
			break;
		}

	}

}
