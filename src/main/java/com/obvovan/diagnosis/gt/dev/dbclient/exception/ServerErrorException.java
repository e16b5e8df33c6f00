package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * The server answered with a status other than 200, an unknown code or unreadable data.
 */
public class ServerErrorException extends IOException {

    /**
     * An IOException, so a general I/O catch also handles this case.
     */
    public ServerErrorException(String message) {
        super(message);
    }
}
