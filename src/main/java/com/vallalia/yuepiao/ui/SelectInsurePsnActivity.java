/*
 * Collects an applicant's name and phone on one screen. When neither is empty by
 * MiscUtils.isEmptyString, it returns both to the caller as the "name" and "phone" extras of a
 * RESULT_OK intent and closes; otherwise it shows a toast and stays open for correction.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.AddInsurePsnBean;
import com.vallalia.yuepiao.utils.MiscUtils;

/**
 * 填写投保人姓名和电话，以 name、phone 返回给调用者
 */
public class SelectInsurePsnActivity extends Activity {

	private EditText mEtName;
	private EditText mEtPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_insure_psn);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddInsurePsnBean psn = new AddInsurePsnBean();
				// Both fields are trimmed before the check, so input made only of spaces is
				// checked as an empty string.
				psn.name = mEtName.getText().toString().trim();
				psn.phone = mEtPhone.getText().toString().trim();
				if (MiscUtils.isEmptyString(psn.name) || MiscUtils.isEmptyString(psn.phone)) {
					Toast.makeText(SelectInsurePsnActivity.this, "投保人信息不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only this path sets a result; leaving by Back returns RESULT_CANCELED with no
				// data, so callers must check the result code before reading the extras.
				Intent intent = new Intent();
				intent.putExtra("name", psn.name);
				intent.putExtra("phone", psn.phone);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
