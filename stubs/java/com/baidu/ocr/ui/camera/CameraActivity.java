/*
 * Stand-in for the OCR SDK's camera screen (a device, which can't be had here): "takes" the
 * picture by copying the file named by scene (what is before the camera) to the outputFilePath
 * extra, and returns RESULT_OK; with no scene it returns RESULT_CANCELED.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {
    public static String scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int result = RESULT_CANCELED;
        if (scene != null) {
            try {
                Files.copy(Paths.get(scene), Paths.get(getIntent().getStringExtra("outputFilePath")), StandardCopyOption.REPLACE_EXISTING);
                result = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(result);
        finish();
    }
}
