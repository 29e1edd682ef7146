// Stand-in for xUtils' request failure: the HTTP status (0 when none came) and a message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
