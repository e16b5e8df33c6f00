package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * Server code 1004: the device's unique id is not allowed.
 */
public class UniqueIdException extends IOException {

    /**
     * The message is the only detail it keeps; the type stands for the server code.
     */
    public UniqueIdException(String message) {
        super(message);
    }
}
