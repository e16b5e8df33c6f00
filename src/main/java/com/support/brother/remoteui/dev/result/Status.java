/*
 * Maps three outcomes to the ints 101 to 103.
 */
package com.support.brother.remoteui.dev.result;

public enum  Status {
    SUCCESSFUL(101),
    FAILURE(102),
    CANCELLED(103);

    public int getStatus() {
        return status;
    }

    private int status;

    Status(int status) {
        this.status = status;
    }

    /**
     * Linear scan over values; fromValue(102) returns FAILURE, and a value with no match such as
     * 104 throws IllegalArgumentException.
     */
    public static Status fromValue(int value) {
        for (Status status : Status.values()) {
            if(status.getStatus() == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("Cannot create enum from " + value + " valueKey!");
    }
}
