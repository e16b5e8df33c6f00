package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * Server code 1005: the password is wrong.
 */
public class PasswordErrorException extends IOException {

    /**
     * The message is the only detail it keeps; the type stands for the server code.
     */
    public PasswordErrorException(String message) {
        super(message);
    }
}
