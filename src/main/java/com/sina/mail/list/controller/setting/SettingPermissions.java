/*
 * Opens the settings screen's image picker only when storage write permission is granted. If it is
 * held the picker opens at once; otherwise a request with code 9 is made, and its result, passed
 * back by the activity, either opens the picker or reports denial.
 */
package com.sina.mail.list.controller.setting;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SettingPermissions {

    private static final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void checkStoragePermission(SettingActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.openImagePicker();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 9);
        }
    }

    static void onStoragePermissionResult(SettingActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 9: {
                // verifyPermissions returns true only if every entry in grantResults is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openImagePicker();
                } else {
                    // On denial the missing-permission notice shows instead of the picker; other
                    // request codes are ignored.
                    activity.onStoragePermissionDenied();
                }
                break;
            }
        }
    }

}
