/*
 * Stand-in for the LeanCloud (AVOS) SMS SDK (sign-in service): the error a failed request or a
 * refused code reports to its callback.
 */
package com.avos.avoscloud;

public class AVException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries a message only; LeanCloud's AVException also carries a code read by getCode().
	 */
	public AVException(String message) {
		super(message);
	}
}
