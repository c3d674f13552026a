package com.obterex.sdk.account.bean;

/**
 * Answer of one account API call: the server's code and msg, and the parsed data.
 */
public class FPResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPResult() {
    }

    public FPResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns this result typed by its data, so a result built without a type takes the one of
     * its data.
     */
    @SuppressWarnings("unchecked")
    public <D> FPResult<D> setData(D data) {
        // The same object is returned, not a copy, so a reference to this result sees the new
        // data.
        FPResult<D> result = (FPResult<D>) this;
        result.data = data;
        return result;
    }
}
