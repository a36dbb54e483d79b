/*
 * An exception that keeps an int code beside its message, read back through getCode.
 */
package com.qq.e.comm.plugin.net;

/**
 * A failed request: the code is the HTTP status, or -1 when no response came.
 */
public class RequestException extends Exception {

    private final int code;

    public RequestException(int code, String error) {
        super(error);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
