package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.io.File;
import java.util.Locale;

/**
 * Local folders, storage checks and file helpers.
 * Downloaded files are kept in ROOT_FOLDER_FILES/&lt;country&gt;/.&lt;device category&gt;/.&lt;model&gt;/&lt;user&gt;/,
 * the three levels below the root that CacheFileManager lists; icons are kept under
 * ROOT_FOLDER_CACHES.
 */
public class FileUtil {

    /**
     * checkSdCard results: no storage mounted, storage folder missing, too little free space, no
     * storage permission, ready.
     */
    private static final int SD_CARD_NOT_MOUNTED = 0;
    private static final int SD_CARD_FOLDER_MISSING = 1;
    private static final int SD_CARD_SPACE_LOW = 2;
    private static final int SD_CARD_READY = 3;
    private static final int SD_CARD_NO_PERMISSION = 4;

    /**
     * Less free space than this counts as storage full.
     */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    /**
     * A leading dot hides a folder from listings that follow the Unix convention.
     */
    private static final String STR_HIDE = ".";
    private static final String STR_SLASH = "/";
    private static final String STR_DOT = ".";
    private static final String PUBLIC_USER_FOLDER = "public";
    private static final String DEVICE_ICON_FOLDER = "deviceIcon";
    private static final String FUNCTION_ICON_FOLDER = "functionIcon";
    private static final String MIME_TYPE_ALL = "*/*";

    /**
     * Checks the storage before a download: 0 no storage mounted, 1 the storage folder is missing,
     * 2 too little free space, 4 no storage permission, 3 ready.
     */
    public static int checkSdCard(Context context) {
        // The checks run in this order, so the code returned names the first check that fails.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return SD_CARD_NOT_MOUNTED;
        }
        if (!PermissionUtil.checkPermissionNoDialog(context, PermissionUtil.getStoragePermissions(), 23)) {
            return SD_CARD_NO_PERMISSION;
        }
        File root = new File(WebInterfaceFunction.ROOT_FOLDER_FILES);
        // This creates the root folder as a side effect of the check.
        if (!root.isDirectory() && !root.mkdirs()) {
            return SD_CARD_FOLDER_MISSING;
        }
        // Less than 10 × 1024 × 1024 = 10,485,760 bytes free counts as storage full.
        if (root.getUsableSpace() < MIN_FREE_SPACE) {
            return SD_CARD_SPACE_LOW;
        }
        return SD_CARD_READY;
    }

    /**
     * The folder for the files of this device and user, ending with a separator; null when it
     * cannot be created.
     */
    public static String getLocalSaveFolder(DeviceInfo deviceInfo, UserInfo userInfo) {
        String userName = userInfo.getUserName();
        // Files without a user name go into the "public" folder.
        if (userName == null || userName.isEmpty()) {
            userName = PUBLIC_USER_FOLDER;
        }
        // The root is joined without a separator, so ROOT_FOLDER_FILES must end with one.
        return getFolder(WebInterfaceFunction.ROOT_FOLDER_FILES + AppInfo.getCountry() + File.separator
                + STR_HIDE + deviceInfo.getDeviceCategoryName() + File.separator
                + STR_HIDE + deviceInfo.getModelName() + File.separator
                + userName + File.separator);
    }

    public static String getLocalSaveDeviceIconFolder() {
        // ROOT_FOLDER_CACHES must end with a separator, as the root is joined without one.
        return getFolder(WebInterfaceFunction.ROOT_FOLDER_CACHES + DEVICE_ICON_FOLDER + File.separator);
    }

    public static String getLocalSaveFunctionIconFolder() {
        return getFolder(WebInterfaceFunction.ROOT_FOLDER_CACHES + FUNCTION_ICON_FOLDER + File.separator);
    }

    private static String getFolder(String path) {
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return path;
    }

    /**
     * The part after the last '/', e.g. "manuals/a/b.pdf" gives "b.pdf".
     */
    public static String getFileName(String path) {
        // Only '/' separates. A path without one comes back whole, and a path ending in '/' gives
        // "".
        return path.substring(path.lastIndexOf(STR_SLASH) + 1);
    }

    /**
     * The MIME type from the file's extension, or any type when it is unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dotIndex = name.lastIndexOf(STR_DOT);
        if (dotIndex >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(dotIndex + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return MIME_TYPE_ALL;
    }

    /**
     * Total size in bytes of the file, or of all files below the folder.
     */
    public static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file, and also for a folder that cannot be listed.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * The power of two to shrink an image by so that it still covers the requested size.
     */
    public static int calculateScaleSize(int width, int height, int reqWidth, int reqHeight) {
        int scaleSize = 1;
        // 4000×3000 shrunk for 1000×700 goes 1 → 2 → 4 and stops, because 4000 / 8 = 500 is below
        // 1000. A request that is not positive gives 1.
        while (reqWidth > 0 && reqHeight > 0 && width / (scaleSize * 2) >= reqWidth && height / (scaleSize * 2) >= reqHeight) {
            scaleSize *= 2;
        }
        return scaleSize;
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete goes unnoticed.
            file.delete();
        }
    }

    /**
     * Deletes everything below the path; the path itself too when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children are deleted first because a folder is deleted only when empty. A child
                // that stays also keeps its parents.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        // With false, the folder itself stays, emptied.
        if (deleteThisPath) {
            file.delete();
        }
    }
}
