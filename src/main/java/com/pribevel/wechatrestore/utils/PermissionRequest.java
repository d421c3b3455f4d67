/*
 * The request is built with of and the fluent setters, then started with requestPermission, which
 * attaches a new PermissionFragment that carries this object and asks through it. The fragment
 * removes itself when the answer arrives and passes the grant results to onResult. A retry from
 * the dialog goes through requestPermission again, so each round uses a fresh fragment. The
 * activity, texts and callbacks stay in this object across rounds, and both callbacks are
 * optional.
 */
package com.pribevel.wechatrestore.utils;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * Asks the runtime permissions through a headless fragment. All granted: the success callback;
 * any refused: a dialog with the title and description that asks again or cancels.
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest";
    /**
     * One fixed code; the fragment ignores it, since each fragment serves exactly one request.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Left package-private; the fluent setters fill these fields before requestPermission reads
     * them.
     */
    FragmentActivity activity;
    String[] allPermissions;
    String title;
    String permissionDesc;
    String cancelText;
    Runnable successCallback;
    Runnable cancelCallback;

    private PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest of(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest setAllPermissions(String[] allPermissions) {
        this.allPermissions = allPermissions;
        return this;
    }

    public PermissionRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequest setPermissionDesc(String permissionDesc) {
        this.permissionDesc = permissionDesc;
        return this;
    }

    public PermissionRequest setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PermissionRequest setSuccessCallback(Runnable successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public PermissionRequest setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    public void requestPermission() {
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        // commitNow attaches the fragment synchronously, and Fragment.requestPermissions on the
        // next line needs an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(allPermissions, REQUEST_CODE);
    }

    void onResult(int[] grantResults) {
        // The first refused permission stops the check: the dialog shows once however many were
        // refused, and the success callback is skipped.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Not cancelable, so the dialog closes only through its buttons. The grant-again
                // button repeats the whole request with every permission; the other button runs
                // the cancel callback if one is set.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(permissionDesc)
                        .setCancelable(false)
                        .setPositiveButton("重新授权", (d, i) -> requestPermission())
                        .setNegativeButton(cancelText, (d, i) -> {
                            if (cancelCallback != null) {
                                cancelCallback.run();
                            }
                        })
                        .show();
                return;
            }
        }
        if (successCallback != null) {
            successCallback.run();
        }
    }

    public static class PermissionFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is removed before the result is handled, so a retry adds a fresh one.
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onResult(grantResults);
        }
    }
}
