/*
 * Opens the feedback screen's image picker only when camera and storage permissions are granted.
 * If they are held it opens at once; otherwise it requests them with code 1, and the activity
 * passes the result back to onImagePermissionsResult.
 */
package com.sina.mail.list.controller.setting;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FeedbackPermissions {

    private static final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void checkImagePermissions(FeedbackActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.openImagePicker();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Only request code 1 is handled. The picker opens only when every requested permission was
     * granted; otherwise the activity shows its missing-permission notice.
     */
    static void onImagePermissionsResult(FeedbackActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openImagePicker();
                } else {
                    activity.onPermissionDenied();
                }
                break;
            }
        }
    }

}
