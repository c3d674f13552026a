/*
 * Builds an application/x-www-form-urlencoded request body from name/value pairs. The Builder
 * collects the pairs into one flat list, either encoding them through FunHttpHelper.encode or
 * taking them as already encoded. build copies that list into an array the body never changes.
 * contentLength and writeTo both go through writeOrCountBytes, which joins the pairs into
 * name=value&name=value text, logs it and takes its UTF-8 bytes; a null stream there means count
 * only.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Form 的请求体
 */
public final class FunFormBody extends FunRequestBody {
    /**
     * Flat pairs: each even index holds a name and the next odd index holds its value, so the
     * length is always even.
     */
    private final String[] namesAndValues;

    private FunFormBody(Builder builder) {
        namesAndValues = new String[builder.encodedNamesAndEncodedValues.size()];
        builder.encodedNamesAndEncodedValues.toArray(namesAndValues);
    }

    @Override
    public long contentLength() {
        try {
            // Passing null makes writeOrCountBytes build and measure the text without writing
            // anything; any failure is logged and reported as length 0.
            return writeOrCountBytes(null);
        } catch (Exception e) {
            FunLog.w("[FunFormBody|contentLength] get content length failed", e);
        }

        return 0;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        writeOrCountBytes(os);
    }

    @Override
    public String toString() {
        return "FunFormBody{" +
                Arrays.toString(namesAndValues) +
                ", contentType=" + contentType() +
                '}';
    }

    /**
     * The text is rebuilt on every call, so contentLength and writeTo each join it again. Example:
     * addEncoded("a","1") then addEncoded("b", null) gives "a=1&b=", which is 6 bytes. With no
     * pairs the text is empty and the length is 0.
     */
    private long writeOrCountBytes(OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = namesAndValues.length; i < size; i += 2) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }

        String strInfo = sb.toString();
        FunLog.d(LOG_FORMAT,"[FunFormBody] Form", strInfo);

        byte[] bodyBytes = strInfo.getBytes(FunIOUtil.UTF8_CHARSET);
        if (os != null) {
            os.write(bodyBytes);
            os.flush();
        }
        return bodyBytes.length;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * 构造 Form 类型的请求内容
     */
    public static final class Builder {
        /**
         * An initial capacity of 20 holds ten pairs before the list has to grow.
         */
        private final List<String> encodedNamesAndEncodedValues = new ArrayList<>(20);

        public Builder add(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.add] name is empty");
            String innerValue = checkValue(name, value);
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(name));
            encodedNamesAndEncodedValues.add(FunHttpHelper.encode(innerValue));
            return this;
        }

        public Builder addEncoded(String name, String value) {
            FunChecker.checkNotEmpty(name, "[FunFormBody.Builder.addEncoded] name is empty");
            String innerValue = checkValue(name, value);
            encodedNamesAndEncodedValues.add(name);
            encodedNamesAndEncodedValues.add(innerValue);
            return this;
        }

        /**
         * A null value becomes an empty string, so the pair is still kept and renders as "name=".
         */
        private String checkValue(String name, String value) {
            if (value == null) {
                FunLog.d("[FunFormBody.Builder.checkValue] {0} is null, auto converts to empty", name);
                value = "";
            }

            return value;
        }

        public FunFormBody build() {
            return new FunFormBody(this);
        }
    }
}
