/*
 * Unchecked exception carrying an int errorCode beside its message; subclasses can set errorCode
 * directly because it is protected.
 */
package com.obmevia.zhanggui.model.exception;

public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * Defaults to 0, the same value as ErrorCode.JSON_PARSE_ERROR.
     */
    protected int errorCode = 0;

    public BaseException() {
        super();
    }


    public BaseException(String detailMessage) {
        super(detailMessage);
    }


    public BaseException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }


    public BaseException(int errCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errCode;
    }


    public int getErrorCode() {
        return errorCode;
    }
}
