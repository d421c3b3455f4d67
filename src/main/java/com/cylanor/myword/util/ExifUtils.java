/*
 * Maps a photo's EXIF orientation tag to a rotation of 0, 90, 180 or 270 degrees.
 */
package com.cylanor.myword.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * 读取照片的旋转角度，读不到时为0
     */
    public static int getExifRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed values also fall
            // to the default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
