package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * Server code 1003: the user may not download the file.
 */
public class NoDownloadPermissionException extends IOException {

    /**
     * The message is the only detail it keeps; the type stands for the server code.
     */
    public NoDownloadPermissionException(String message) {
        super(message);
    }
}
