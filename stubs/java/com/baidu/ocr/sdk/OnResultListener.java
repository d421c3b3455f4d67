/* Stand-in for the OCR SDK's result callback (see OCR): receives the access token. */
package com.baidu.ocr.sdk;

public interface OnResultListener<T> {
    void onResult(T result);
}
