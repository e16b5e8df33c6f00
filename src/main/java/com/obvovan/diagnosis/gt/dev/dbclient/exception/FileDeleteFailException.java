package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * A leftover download file could not be deleted before a new download.
 */
public class FileDeleteFailException extends IOException {

    /**
     * An IOException, so a general I/O catch also handles this case.
     */
    public FileDeleteFailException(String message) {
        super(message);
    }
}
