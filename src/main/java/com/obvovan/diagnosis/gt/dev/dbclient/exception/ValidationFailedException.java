package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * Server code 1002: the account could not be validated.
 */
public class ValidationFailedException extends IOException {

    /**
     * The message is the only detail it keeps; the type stands for the server code.
     */
    public ValidationFailedException(String message) {
        super(message);
    }
}
