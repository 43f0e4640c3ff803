package io.github.renmemex.octo.exception;

/**
 * The OCTO API replied with an error body. The {@link #errorCode()} carries the documented
 * {@code error} code (1 = wrong data format, 5 = token not found, 17 = resend limit reached,
 * 20 = token already exists, …).
 */
public final class OctoApiException extends OctoException {

    private final int errorCode;
    private final String errMessage;
    private final String apiMessageForDevelopers;
    private final String errDescription;

    public OctoApiException(int errorCode, String errMessage, String apiMessageForDevelopers) {
        this(errorCode, errMessage, apiMessageForDevelopers, null);
    }

    public OctoApiException(int errorCode, String errMessage,
                            String apiMessageForDevelopers, String errDescription) {
        // The message carries only the code and errMessage, e.g. "OCTO API error 17" when
        // errMessage is null; the developer message and description are kept only in their
        // accessors.
        super("OCTO API error " + errorCode + (errMessage != null ? ": " + errMessage : ""));
        this.errorCode = errorCode;
        this.errMessage = errMessage;
        this.apiMessageForDevelopers = apiMessageForDevelopers;
        this.errDescription = errDescription;
    }

    /** Numeric {@code error} code from the API. */
    public int errorCode() {
        return errorCode;
    }

    /** The typed error (or {@link OctoError#UNKNOWN}). */
    public OctoError error() {
        // Resolved on every call, so an unlisted code gives UNKNOWN while errorCode() still
        // returns the raw number.
        return OctoError.fromCode(errorCode);
    }

    public String errMessage() {
        return errMessage;
    }

    public String apiMessageForDevelopers() {
        return apiMessageForDevelopers;
    }

    public String errDescription() {
        return errDescription;
    }
}
