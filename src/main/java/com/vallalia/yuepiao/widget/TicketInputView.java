/*
 * An EditText that passes its Editable to one ITextListener after every text change;
 * setTextChangeListener replaces the previous listener, and null stops the forwarding.
 */
package com.vallalia.yuepiao.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.vallalia.yuepiao.interfaces.ITextListener;

/**
 * 票号输入框：每次内容变化后把 Editable 交给当前的 ITextListener，新设的监听替换旧的
 */
public class TicketInputView extends EditText {

	private ITextListener mTextListener;

	public TicketInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mTextListener != null) {
					// The Editable is the field's live buffer: a listener that edits it triggers
					// afterTextChanged again, which calls the listener again.
					mTextListener.onTextChanged(s);
				}
			}
		});
	}

	public void setTextChangeListener(ITextListener listener) {
		mTextListener = listener;
	}
}
