/*
 * Lists result codes with numeric values: -1 for no error, 300 to 311 and 1002 to 1005 for
 * failures, and 10000 for a successful receipt.
 */
package com.support.brother.remoteui.dev.result;

public enum ServerCodeEnum {

    NO_ERROR(-1),
    ERROR_INTERNAL(300),
    ERROR_SERVER(301),
    ERROR_TIMEOUT(302),
    ERROR_NO_DATA(303),
    ERROR_NO_RESULT_DATA(304),
    ERROR_CANCELED(305),
    ERROR_FILE_DELETE_FAIL(306),
    ERROR_IO_EXCEPTION(307),
    DOWNLOAD_TIME_OUT_EXCEPTION(308),
    ERROR_TRANSFER_STATE_FAILED(309),
    ERROR_SERVER_STATE_ABNORMAL(310),
    ERROR_SERVER_AWS(311),

    ERROR_VALIDATION_FAILED(1002),
    ERROR_NO_DOWNLOAD_PERMISSION(1003),
    ERROR_UNIQUE_ID_EXCEPTION(1004),
    ERROR_PASSWORD_WRONG_EXCEPTION(1005),

    SERVER_RECEIVED_SUCCESSFULLY(10000);

    private double code = -1.0;

    ServerCodeEnum(int code) {
        this.code = code;
    }

    /**
     * The int given at construction comes back widened, e.g. ERROR_SERVER gives 301.0.
     */
    public double getCode () {
        return code;
    }
}
