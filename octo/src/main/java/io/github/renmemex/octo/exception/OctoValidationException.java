package io.github.renmemex.octo.exception;

/** Invalid caller input, caught by local validation before any request is sent. */
public final class OctoValidationException extends OctoException {

    /**
     * The message names the offending input, e.g. "paymentUuid must not be blank".
     */
    public OctoValidationException(String message) {
        super(message);
    }

    public OctoValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
