/*
 * A ListView that switches its fast-scroll thumb off during search mode and back on afterwards.
 */
package com.vallalia.yuepiao.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 城市列表：检索时关闭快速滚动索引
 */
public class ContactListViewImpl extends ListView {

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInSearchMode(boolean inSearchMode) {
		setFastScrollEnabled(!inSearchMode);
	}
}
