package com.fenberia.network;

/**
 * The servers' envelope {code, msg, data}; code 0 is the servers' success code.
 */
public class Result<T> {

    public static final int SUCCESS = 0;

    protected int code;
    protected String msg;
    protected T data;

    /**
     * A missing code parses as 0 and so counts as success.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
