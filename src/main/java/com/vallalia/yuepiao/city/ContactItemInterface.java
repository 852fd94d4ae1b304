package com.vallalia.yuepiao.city;

/**
 * 检索对象接口，任何实现此接口的类都可被A-Z快速检索
 */
public interface ContactItemInterface {
	/**
	 * 获取用于展示的内容的方法
	 */
	public String getDisplayInfo();

	/**
	 * 获取用于创建索引和检索匹配的内容的方法
	 */
	public String getItemForIndex();
}
