/*
 * Shows a city list in which a section heading appears only above the first row of each section,
 * so a run of entries with the same initial letter gets one heading. The constructor sorts the
 * caller's list in place and gives that same list to a ContactsSectionIndexer, so the adapter rows
 * and the indexer's positions always refer to one ordering. setInSearchMode turns all headings
 * off.
 */
package com.vallalia.yuepiao.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallalia.yuepiao.R;

import java.util.Collections;
import java.util.List;

/**
 * 城市列表适配器：就地按拼音排序所给列表，每段第一行显示段标题（检索时不显示）
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> {

	private int mLayout;
	private boolean inSearchMode = false;
	private ContactsSectionIndexer indexer;

	public CityAdapter(Context context, int layout, List<ContactItemInterface> items) {
		super(context, layout, items);
		mLayout = layout;
		// Sorts the list object passed in, not a copy, so the caller's list is reordered too, and
		// the indexer created next reads the sorted order.
		Collections.sort(items, new ContactItemComparator());
		indexer = new ContactsSectionIndexer(items);
	}

	public ContactsSectionIndexer getIndexer() {
		return indexer;
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every view state below must be set on each call rather than
			// only when the row is first inflated.
			convertView = LayoutInflater.from(getContext()).inflate(mLayout, null);
		}
		TextView sectionView = (TextView) convertView.findViewById(R.id.sectionTextView);
		TextView nameView = (TextView) convertView.findViewById(R.id.cityName);
		nameView.setText(getItem(position).getDisplayInfo());
		int section = indexer.getSectionForPosition(position);
		// A heading shows when the row starts a new section: with "baoding" at position 3 and
		// "beijing" at 4, both map to section 2 ("B"), so only row 3 shows "B"; position 0 always
		// starts one unless search mode is on.
		if (!inSearchMode && (position == 0 || section != indexer.getSectionForPosition(position - 1))) {
			sectionView.setText(ContactsSectionIndexer.getSections()[section]);
			sectionView.setVisibility(View.VISIBLE);
		} else {
			// Must be hidden explicitly because a recycled row may still show the heading from its
			// previous position.
			sectionView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
