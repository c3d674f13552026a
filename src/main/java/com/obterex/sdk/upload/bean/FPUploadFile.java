package com.obterex.sdk.upload.bean;

/**
 * One uploaded file: the address the server stored it under, its mime type and its file name.
 */
public class FPUploadFile {
    private final String url;
    private final String type;
    private final String name;

    public FPUploadFile(String url, String type, String name) {
        this.url = url;
        this.type = type;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
