package com.vallalia.yuepiao.interfaces;

/**
 * tab切换事件接口
 */
public interface TabSwitchInterface {
	/**
	 * 切换TAB
	 */
	public void switchTabTo(int index);
}
