/*
 * Common response wrapper whose type parameter fixes the payload class that Gson builds from
 * "data".
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Common response wrapper: "code" 0 means success, "message" tells why not, "data" holds the payload.
 */
public class BaseModel<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Holds whatever payload type T the subclass or call site names.
     */
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * A missing "code" also reads as 0, so a reply without one counts as a success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
