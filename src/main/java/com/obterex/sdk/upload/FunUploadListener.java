package com.obterex.sdk.upload;

import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.List;

/**
 * Result of FunUploadSDK.uploadFilesByUri: process reports the share of files done (0..1),
 * then either onComplete with every uploaded file or onFail once.
 */
public interface FunUploadListener {
    void onComplete(List<FPUploadFile> files);

    void onFail(String message);

    /**
     * Called after each uploaded file; with 3 files the rates are 0.33, 0.67 and 1.0.
     */
    void process(double rate);
}
