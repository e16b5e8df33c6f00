package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import java.io.IOException;

/**
 * Server code 0000: the server acknowledged data that was sent to it; carries no data.
 */
public class ServerReceivedSuccessFully extends IOException {

    /**
     * Extends IOException, so a catch of IOException also takes this acknowledgement. Catch it
     * first to tell it apart from failures.
     */
    public ServerReceivedSuccessFully(String message) {
        super(message);
    }
}
