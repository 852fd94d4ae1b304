package com.vallalia.yuepiao.city;

/**
 * 城市：中文名用于展示，拼音用于排序、索引和检索
 */
public class CityItem implements ContactItemInterface {
	private String nickName;
	private String fullName;

	public CityItem(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFullName() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}
}
