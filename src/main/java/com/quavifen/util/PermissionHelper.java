/*
 * Asks for a fixed set of permissions and reports one kind of result, all granted, through
 * PermissionCallback. It reports at once if the permissions are already held. Otherwise the answer
 * arrives from EasyPermissions in onPermissionsGranted.
 */
package com.quavifen.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限请求：EasyPermissions 的封装。activity 把 onRequestPermissionsResult 的结果交给
 * EasyPermissions.onRequestPermissionsResult(..., helper)，全部授权后回调 onPermissionGranted。
 */
public class PermissionHelper implements EasyPermissions.PermissionCallbacks {
    private Activity activity;
    private String[] permissions;
    private String rationale;
    private int requestCode;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, String[] permissions, String rationale, int requestCode, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.rationale = rationale;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    /**
     * 已有全部权限时直接回调，否则向用户请求
     */
    public void requestPermissions() {
        // Checks the whole array, so a single missing permission triggers a request for all of
        // them.
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            if (callback != null) {
                // Uses the request code stored in the constructor.
                callback.onPermissionGranted(requestCode);
            }
        } else {
            // EasyPermissions may show the rationale first; the outcome comes back only if the
            // activity forwards its result.
            EasyPermissions.requestPermissions(activity, rationale, requestCode, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 只有请求的权限全部授予后才回调
        if (callback != null && EasyPermissions.hasPermissions(activity, permissions)) {
            // Passes the code from the result rather than the stored one.
            callback.onPermissionGranted(requestCode);
        }
    }

    /**
     * Denial is not reported, so the caller hears nothing when any permission is refused.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }
}
