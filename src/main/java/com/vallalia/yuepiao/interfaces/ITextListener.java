/*
 * Callback that receives the Editable after its text changes.
 */
package com.vallalia.yuepiao.interfaces;

import android.text.Editable;

public interface ITextListener {
	public void onTextChanged(Editable s);

}
