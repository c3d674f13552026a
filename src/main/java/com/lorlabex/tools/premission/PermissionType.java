/*
 * Maps the numeric codes used in request JSON to Android permission strings, with one permission
 * per type. Lookups go by code. getPermissions passes the stored list through
 * PermissionUtil.compatiblePermissions, so storage is rewritten for Android 13 targets.
 */
package com.lorlabex.tools.premission;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum PermissionType {

    // 1、存储权限，读写
    PERMISSION_STORAGE(1, Manifest.permission.WRITE_EXTERNAL_STORAGE),

    // 2、相机权限
    PERMISSION_CAMERA(2, Manifest.permission.CAMERA),

    // 3、语音权限
    PERMISSION_AUDIO(3, Manifest.permission.RECORD_AUDIO),

    // 4、通知
    PERMISSION_NOTIFICATION(4, Manifest.permission.POST_NOTIFICATIONS);

    final int code;
    final List<String> permissions = new ArrayList<>();

    PermissionType(int code) {
        this.code = code;
    }

    PermissionType(int code, String... permissions) {
        this.code = code;
        if (permissions != null) {
            this.permissions.addAll(Arrays.asList(permissions));
        }
    }

    /**
     * Linear scan over all values; an unknown code returns null, which callers treat as a skip or
     * a failure.
     */
    public static PermissionType getPermissionByCode(int code) {
        PermissionType[] types = PermissionType.values();
        for (PermissionType type : types) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    public List<String> getPermissions() {
        return PermissionUtil.compatiblePermissions(this.permissions);
    }
}
