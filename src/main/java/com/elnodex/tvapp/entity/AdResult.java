/*
 * A generic holder that Gson fills from the JSON keys status, message and data. T is chosen at
 * decoding time, and data is the only field with a setter.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the ad server: status 200 is success, message explains, data carries the payload
 * (a cipher string while the body is encrypted).
 */
public class AdResult<T> {

    /**
     * Boxed, so it is null when the reply has no status.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public Integer getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Prints all three fields, data through its own toString.
     */
    @Override
    public String toString() {
        return "AdResult{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
