/*
 * A generic holder Gson fills from code, msg and data. OkHttp.build judges success from the raw
 * JSON's code, not from this field.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the TV API: code 200 is success, msg explains, data carries the payload.
 */
public class Result<T> {

    /**
     * Boxed, so a reply without code leaves it null.
     */
    @SerializedName("code")
    private Integer code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public Integer getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
