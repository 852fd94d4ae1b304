/*
 * Orders contact items by comparing their index strings with String.compareTo, returning -1
 * whenever either index is null.
 */
package com.vallalia.yuepiao.city;

import java.util.Comparator;

/**
 * 联系人按拼音/首字母比较方法类
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		int ret = -1;
		if (lhs.getItemForIndex() != null && rhs.getItemForIndex() != null) {
			ret = lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
		}
		return ret;
	}

}
