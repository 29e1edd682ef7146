/*
 * BaseException subtype for JSON parsing failures; its getMessage override adds nothing to the
 * inherited message.
 */
package com.obmevia.zhanggui.model.exception;

/**
 * 解析Json异常
 */
public class ParserJSONException extends BaseException {
    private static final long serialVersionUID = 1L;

    public ParserJSONException() {
        super();
    }

    public ParserJSONException(int errorCode,String errMessage) {
        // Goes through the message-only constructor, then sets errorCode itself.
        super(errMessage);
        this.errorCode=errorCode;
    }


    public ParserJSONException(int errCode) {
        super(errCode);
    }

    @Override
    public String getMessage() {


        return super.getMessage();
    }
}
