/*
 * Checked exception with only a fixed message, told apart from HttpErrorException by its type.
 */
package com.evdatra.cassiopeia.util.exception;

/**
 * 数据访问出现问题：服务器应答的状态码不是200（WebUtility抛出，BaseTask显示为HttpFail）
 */
public class HttpFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpFailException() {
		super("http fail");
	}
}
