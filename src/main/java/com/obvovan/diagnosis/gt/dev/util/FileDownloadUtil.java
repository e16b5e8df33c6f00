package com.obvovan.diagnosis.gt.dev.util;

import java.io.File;

/**
 * FileDownloadUtil
 */
public class FileDownloadUtil {

    /**
     * Finds where the file extension begins.
     */
    private static final String DOT = ".";
    private static final String TMP_END = ".tmp";

    /**
     * 判断本地是否有正在下载中的文件
     *
     * @param downloadPath 下载位置
     * @return 是否在下载中
     */
    public boolean checkDownloadingFileExist(String downloadPath) {
        // If the path has no dot, the whole path is kept and TMP_END is appended.
        int idx = downloadPath.lastIndexOf(DOT);
        if (idx < 0) {
            idx = downloadPath.length();
        }
        // For example, "/a/b.pdf" becomes "/a/b.tmp"; the extension is replaced, not added to.
        String dowLoadingPath = downloadPath.substring(0, idx) + TMP_END;
        File downloadingFile = new File(dowLoadingPath);
        if (downloadingFile.exists()) {
            // A leftover temp file is deleted; the method reports "downloading" only when that
            // delete fails.
            return !deleteDownloadingFile(downloadingFile);
        }
        return false;
    }

    /**
     * 删除下载中的文件
     *
     * @param file 下载中的文件
     * @return 是否删除成功
     */
    private boolean deleteDownloadingFile(File file) {
        return file.delete();
    }


    /**
     * 从后缀是.tmp文件改成正式文件
     *
     * @param tmpFile  tmp文件
     * @param destFile 正式文件
     * @return result
     */
    public boolean changeDownloadFileToNormal(File tmpFile, File destFile) {
        boolean result = false;
        if (tmpFile.exists()) {
            // renameTo may fail, for example across filesystems or when the destination already
            // exists; failure is returned as false.
            result = tmpFile.renameTo(destFile);
        }
        return result;
    }
}
