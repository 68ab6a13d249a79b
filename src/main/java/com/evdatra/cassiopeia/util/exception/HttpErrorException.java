/*
 * Checked exception with only a fixed message, so callers can tell it apart from HttpFailException
 * by its type alone.
 */
package com.evdatra.cassiopeia.util.exception;

/**
 * Http访问出现问题：连接、协议或读写出错（WebUtility抛出，BaseTask显示为HttpError）
 */
public class HttpErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpErrorException() {
		super("http error");
	}
}
