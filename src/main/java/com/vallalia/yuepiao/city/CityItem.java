/*
 * Pairs a city's display name with its pinyin; the adapter shows the name, while the section
 * indexer reads the pinyin, whose first letter picks the section.
 */
package com.vallalia.yuepiao.city;

/**
 * 城市：中文名用于展示，拼音用于排序、索引和检索
 */
public class CityItem implements ContactItemInterface {
	private String name;
	private String pinyin;

	public CityItem(String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	@Override
	public String getDisplayInfo() {
		return name;
	}

	@Override
	public String getItemForIndex() {
		return pinyin;
	}
}
