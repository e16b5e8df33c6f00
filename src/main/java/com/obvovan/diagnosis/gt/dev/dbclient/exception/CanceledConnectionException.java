package com.obvovan.diagnosis.gt.dev.dbclient.exception;


/**
 * The request or download was cancelled; unchecked, so a read loop can stop with it from any depth.
 */
public class CanceledConnectionException extends RuntimeException {

    /**
     * Not an IOException, so a catch of IOException lets it pass through.
     */
    public CanceledConnectionException(String message) {
        super(message);
    }
}
