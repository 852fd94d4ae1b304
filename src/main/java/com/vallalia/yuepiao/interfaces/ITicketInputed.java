/*
 * Callback that receives the entered ticket text as a String.
 */
package com.vallalia.yuepiao.interfaces;

public interface ITicketInputed {
	public void onTicketInputed(String text);

}
