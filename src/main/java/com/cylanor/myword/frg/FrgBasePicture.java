/*
 * Base fragment that lets the user pick an image from the camera or the gallery and hands its file
 * path to the subclass. showPopupMenu launches one of two activities, each with its own request
 * code, and onActivityResult maps the reply back to a path. For the camera, the path is chosen
 * before launch and kept in mCameraPath.
 */
package com.cylanor.myword.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.cylanor.myword.base.App;

import java.io.File;

/**
 * 选择图片：拍照或相册，得到图片路径后交给 handleTakePicture
 */
public abstract class FrgBasePicture extends Fragment {
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;
    private String mCameraPath;

    public abstract void handleTakePicture(String path);

    public void showPopupMenu() {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // A fresh name per shot, for example download/<current millis>.jpg, so
                            // photos don't overwrite each other.
                            mCameraPath = App.getDownloadDir() + File.separator + System.currentTimeMillis() + ".jpg";
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            intent.putExtra("outputFilePath", mCameraPath);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped and the subclass is not called.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no path; it reuses the one set when the camera was
            // launched.
            handleTakePicture(mCameraPath);
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            handleTakePicture(getPath(data.getData()));
        }
    }

    private String getPath(Uri uri) {
        String path = uri.getPath();
        // Gallery picks usually come back as content URIs, and the DATA column gives the file
        // path. If the cursor is null or empty, the URI's own path is returned, which is also the
        // result for file URIs.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(0);
                cursor.close();
            }
        }
        return path;
    }
}
