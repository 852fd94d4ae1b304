/*
 * Maps a list position to a section number from the first character of that item's index text:
 * letters A to Z give 1 to 26, while null, empty or any other first character gives 0, the first
 * entry of mSections.
 */
package com.vallalia.yuepiao.city;

import java.util.List;

/**
 * 按拼音首字母分段：第0段为当前城市和热门城市（拼音为空），其后为A到Z
 */
public class ContactsSectionIndexer {

	private static String[] mSections = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private List<ContactItemInterface> mList;

	public ContactsSectionIndexer(List<ContactItemInterface> list) {
		mList = list;
	}

	public static String[] getSections() {
		return mSections;
	}

	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mList.size()) {
			// Out-of-range positions return -1, which is not a valid index into getSections().
			return -1;
		}
		String index = mList.get(position).getItemForIndex();
		if (index == null || index.length() == 0) {
			return 0;
		}
		// Upper-cased first, so "shanghai" gives 'S' - 'A' + 1 = 19, the index of "S" in
		// mSections.
		char first = Character.toUpperCase(index.charAt(0));
		return (first >= 'A' && first <= 'Z') ? first - 'A' + 1 : 0;
	}
}
