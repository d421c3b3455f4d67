/*
 * Stand-in for the OCR SDK's sign-in (its cloud account can't be had here): initAccessToken
 * issues a fresh random access token on a worker thread and hands it to the listener, as the
 * SDK does once its server answers.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.model.AccessToken;

import java.util.UUID;

public class OCR {
    private static final OCR instance = new OCR();

    public static OCR getInstance(Context context) {
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        new Thread(() -> listener.onResult(new AccessToken(UUID.randomUUID().toString().replace("-", "")))).start();
    }
}
