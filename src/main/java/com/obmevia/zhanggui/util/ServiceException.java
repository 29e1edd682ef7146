/*
 * Unchecked exception carrying an int errorCode beside the usual message; compressImage throws it
 * with code -1.
 */
package com.obmevia.zhanggui.util;

public class ServiceException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	protected int errorCode;
	
	public ServiceException() {
		super();
	}

	public ServiceException(int code, String msg) {
        super(msg);
        errorCode = code;
    }
	
	/**
	 * No message is set here, so getMessage returns null.
	 */
	public ServiceException(int code) {
		errorCode = code;
    }
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
