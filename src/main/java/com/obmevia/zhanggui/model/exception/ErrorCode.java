/*
 * Model-layer error code constants, passed as BaseException's errorCode.
 */
package com.obmevia.zhanggui.model.exception;

/**
 * 模型层异常Code
 */
public interface ErrorCode {

    public static final  int JSON_PARSE_ERROR=0;
}
