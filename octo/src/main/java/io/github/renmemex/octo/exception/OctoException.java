package io.github.renmemex.octo.exception;

/**
 * Root of the SDK's unchecked exception hierarchy. The concrete subtypes distinguish where a
 * failure occurred:
 *
 * <ul>
 *   <li>{@link OctoValidationException} — invalid input, local {@code require*()} check.</li>
 *   <li>{@link OctoApiException} — the OCTO API returned an error body.</li>
 *   <li>{@link OctoNetworkException} — transport / timeout / non-JSON or unexpected response.</li>
 * </ul>
 */
public class OctoException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to catch it. Catching this type covers validation, API
     * and network failures alike.
     */
    public OctoException(String message) {
        super(message);
    }

    public OctoException(String message, Throwable cause) {
        super(message, cause);
    }
}
