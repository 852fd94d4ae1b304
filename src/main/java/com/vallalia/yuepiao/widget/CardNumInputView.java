/*
 * Adds nothing to TicketInputView: text changes reach the ITextListener set through
 * setTextChangeListener.
 */
package com.vallalia.yuepiao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 证件号输入框，与票号输入框一样把每次变化交给 ITextListener
 */
public class CardNumInputView extends TicketInputView {

	public CardNumInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
