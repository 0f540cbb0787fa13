/*
 * Storage-permission steps for LoginActivity. requestStoragePermission calls cancelLogin at once
 * if write access to external storage is already granted; otherwise it asks the system using
 * request code 8. handlePermissionResult handles the answer for that code, calling cancelLogin if
 * granted and resetLoginButton if not.
 */
package com.sina.mail.list.controller.login;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoginPermissions {

    // 权限列表
    private static final String[] STORAGE_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    static void requestStoragePermission(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.cancelLogin();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 8);
        }
    }

    static void handlePermissionResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.cancelLogin();
                } else {
                    target.resetLoginButton();
                }
                break;
            // Results for any other request code are ignored, so both login callbacks fire only
            // for code 8.
            default:
                break;
        }
    }
}
