package com.support.brother.remoteui.annotations;

/**
 * Argument checks that fail fast: a null reference throws a NullPointerException at the call
 * instead of later where the value is used.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Same as {@link #checkNotNull(Object)}; errorMessage becomes the exception's message.
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
