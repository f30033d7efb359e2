/*
 * Stand-in for xUtils 2's HttpException (no registry serves xUtils 2): the failure handed to
 * RequestCallBack.onFailure, with the HTTP status code when there was one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
