/*
 * Wraps Android permission handling: it builds the permission arrays for storage and camera,
 * checks arrays with or without prompting the user, requests permissions, decides whether a
 * rationale can be shown and opens this app's system settings screen. The API 23 gate is built
 * into isPermissionGranted, requestPermissions and shouldShowRequestPermissionsRationale, while
 * the two check methods compare against a caller-supplied minVersion instead. Request outcomes
 * arrive later on the passed Activity under the given request code, not as a return value.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * PermissionUtil
 */
public class PermissionUtil {

    // 申请Storage paramList
    public static final int PERMISSIONS_REQUEST_CODE_STORAGE = 2001;
    // 申请Camera paramList
    public static final int PERMISSIONS_REQUEST_CODE_CAMERA = 2002;
    /**
     * Single-element array in the String[] form that the check and request methods take.
     */
    public static final String[] FINE_LOCATION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Evaluated once at class load; being public and non-final, any change to it alters what
     * getStoragePermissions and getCameraPermissions return from then on.
     */
    public static boolean isNeedCheckPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * 是否为运行时权限以及是否需要检查权限
     *
     * @return 是否为运行时权限
     */
    public static boolean isRuntimePermission() {
        // 是否支持Android6.0动态权限申请, 默认需要动态申请权限
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Storage permissions
     */
    public static String[] getStoragePermissions() {
        if (isNeedCheckPermission) {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            // An empty array makes the loops in both check methods run zero times, so they return
            // true.
            return new String[]{};
        }
    }

    /**
     * Camera permissions
     */
    public static String[] getCameraPermissions() {
        if (isNeedCheckPermission) {
            return new String[]{Manifest.permission.CAMERA};
        } else {
            return new String[]{};
        }
    }

    /**
     * 权限申请工具类
     *
     * @param visit       请求Dialog的Context的实例
     * @param paramList   请求权限的List
     * @param minVersion  最低的SDK Version(< 最低SDK Version时不进行检查，视为授权)
     * @param requestCode 请求码
     * @return 是否得到授权
     */
    public static boolean checkPermissionWithDialog(Activity visit, String[] paramList, int minVersion, int requestCode) {
        // Checks run only when the device is at or above minVersion; for example, minVersion 23 on
        // an API 22 device skips the loop and reports granted.
        if (minVersion <= Build.VERSION.SDK_INT) {
            for (String paramItem : paramList) {
                if (ContextCompat.checkSelfPermission(visit.getBaseContext(), paramItem) //
                        != PackageManager.PERMISSION_GRANTED) {
                    // At the first missing permission the whole list is requested, not only the
                    // missing one, and false is returned at once while the user's answer arrives
                    // asynchronously.
                    ActivityCompat.requestPermissions(visit, paramList, requestCode);
                    return false;
                }
            }
        }
        // Reached when every permission is granted, the list is empty or the device is below
        // minVersion.
        return true;
    }

    /**
     * 检查Permission
     *
     * @param visit      请求Dialog的Context的实例
     * @param paramList  请求权限的List
     * @param minVersion 低的SDK Version(< 最低SDK Version时不进行检查，视为授权)
     * @return 是否得到授权
     */
    public static boolean checkPermissionNoDialog(Context visit, String[] paramList, int minVersion) {
        if (minVersion <= Build.VERSION.SDK_INT) {
            for (String paramItem : paramList) {
                // Same per-permission test as checkPermissionWithDialog but with no request, so
                // the user is never prompted.
                if (ContextCompat.checkSelfPermission(visit, paramItem) //
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断是否得到了权限的授权
     *
     * @param context    请求Dialog的Context的实例
     * @param permission 权限
     * @return 是否被允许
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23, permissions are granted at install time, so the method reports granted
            // without checking.
            return true;
        }

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限
     *
     * @param activity    Activity
     * @param permissions 申请的权限
     * @param requestCode 请求码
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Android6.0以下的版本默认赋予权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // The result reaches the activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 是否可以弹出权限申请列表
     *
     * @param activity    Activity
     * @param permissions 申请的权限
     * @return 是否可以申请权限
     */
    public static boolean shouldShowRequestPermissionsRationale(Activity activity, String[] permissions) {
        // Android6.0以下默认可以弹出权限列表
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Returns true as soon as any single permission has a rationale to show, and false when
        // none does, including for an empty array.
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 跳转到系统设置的应用设置页
     *
     * @param act 当前的Activity
     * @param requestCode 请求码
     */
    public static void toOSSettingActivity(Activity act, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // The package: URI scheme with this app's package name opens the details screen of this
        // app, not the general settings list.
        intent.setData(Uri.fromParts("package", act.getPackageName(), null));
        // Started for a result so the calling activity is called back with requestCode when the
        // user returns from settings.
        act.startActivityForResult(intent, requestCode);
    }
}
