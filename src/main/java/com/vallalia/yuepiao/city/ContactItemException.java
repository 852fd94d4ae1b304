/*
 * Checked exception for contact items, optionally carrying a detail message.
 */
package com.vallalia.yuepiao.city;

public class ContactItemException extends Exception {
	private static final long serialVersionUID = 3179181429536967989L;

	public ContactItemException() {
		super();
	}

	public ContactItemException(String detailMessage) {
		super(detailMessage);
	}

}
