/*
 * Generic wrapper for a backend reply: a status code, a message for the user and a typed payload.
 * Callers check isOk before they read getData, as OrderStatusActivity does.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * Every backend answer: {"code":"0","message":"...","data":...}. Code "0" is success.
 */
public class DataResponse<T> {
    public static final String CODE_OK = "0";
    private String code;
    private String message;
    private T data;

    public DataResponse(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isOk() {
        // The comparison starts from the constant, so a null code counts as a failure instead of
        // throwing.
        return CODE_OK.equals(code);
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
