/*
 * Lets a caller test the outcome through the three status checks and then read the fields that the
 * chosen constructor filled. Each constructor fills a different subset of fields, and the rest
 * stay null.
 */
package com.support.brother.server.converter.util.download;

import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.dev.result.Status;

import java.util.List;

/**
 * Outcome of a download: the status, the error code of a failure, the downloaded key of a single
 * download and the keys a batch could not download.
 */
public class ResultData {

    private Status status;
    private DownloadKey downloadKey;
    private ServerCodeEnum errorCode;
    private List<DownloadKey> downloadKeyList;

    /**
     * This is the single-download form, so getDownloadKeyList returns null.
     */
    public ResultData(Status status, DownloadKey downloadKey, ServerCodeEnum errorCode) {
        this.status = status;
        this.downloadKey = downloadKey;
        this.errorCode = errorCode;
    }

    /**
     * This is the batch form with an error code, so getDownloadKey returns null.
     */
    public ResultData(ServerCodeEnum errorCode, Status status, List<DownloadKey> downloadKeyList) {
        this.errorCode = errorCode;
        this.status = status;
        this.downloadKeyList = downloadKeyList;
    }

    /**
     * This is the batch form without an error code, so getErrorCode returns null.
     */
    public ResultData(Status status, List<DownloadKey> downloadKeyList) {
        this.status = status;
        this.downloadKeyList = downloadKeyList;
    }

    /**
     * Each check compares against one Status constant, so at most one of the three is true, and
     * none is true when status is null.
     */
    public boolean isSuccessful() {
        return status == Status.SUCCESSFUL;
    }

    public boolean isFailure() {
        return status == Status.FAILURE;
    }

    public boolean isCancelled() {
        return status == Status.CANCELLED;
    }

    public DownloadKey getDownloadKey() {
        return downloadKey;
    }

    public ServerCodeEnum getErrorCode() {
        return errorCode;
    }

    public List<DownloadKey> getDownloadKeyList() {
        return downloadKeyList;
    }
}
