/*
 * Stand-in for the OCR SDK's general recognition (a cloud service, not to be had here): reads the
 * picture with Debian's tesseract (chi_sim+eng) on a worker thread and answers in the cloud's
 * JSON shape, {"words_result":[{"words":...}],"words_result_num":n}; "" when tesseract fails.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;

import java.io.File;

import stubserver.OcrHandlers;

public class RecognizeService {
    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(Context ctx, final String filePath, final ServiceListener listener) {
        new Thread(() -> {
            String json = OcrHandlers.recognise(new File(filePath));
            listener.onResult(json == null ? "" : json);
        }).start();
    }
}
