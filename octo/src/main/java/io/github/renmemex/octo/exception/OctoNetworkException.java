package io.github.renmemex.octo.exception;

/** Transport failure (connect/timeout), an unparseable body, or an unexpected response. */
public final class OctoNetworkException extends OctoException {

    /**
     * Keeps the underlying transport or parse failure as the cause.
     */
    public OctoNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
