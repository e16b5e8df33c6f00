package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * The reply or the database held no data for the request.
 */
public class NoDataException extends IOException {

    /**
     * Extends IOException, so callers that catch I/O failures also catch this.
     */
    public NoDataException(String message) {
        super(message);
    }
}
