package io.github.renmemex.octo.exception;

/** Documented OCTO API error codes, as strongly-typed constants. */
public enum OctoError {

    /** 1 — wrong data format. */
    DATA_FORMAT(1),
    /** 2 — wrong secret. */
    WRONG_SECRET(2),
    /** 4 — internal server error. */
    INTERNAL(4),
    /** 5 — requested token not found. */
    TOKEN_NOT_FOUND(5),
    /** 6 — token is not active. */
    TOKEN_NOT_ACTIVE(6),
    /** 17 — SMS resend limit reached. */
    SMS_RESEND_LIMIT(17),
    /** 20 — token already exists. */
    TOKEN_EXISTS(20),
    /** 22 — refund amount is wrong. */
    WRONG_REFUND_AMOUNT(22),
    /** Any other / unrecognised code. */
    UNKNOWN(-1);

    private final int code;

    OctoError(int code) {
        this.code = code;
    }

    /** The numeric code. */
    public int code() {
        return code;
    }

    /** Resolve a numeric code to a typed constant, or {@link #UNKNOWN}. */
    public static OctoError fromCode(int code) {
        for (OctoError e : values()) {
            // UNKNOWN's -1 is a sentinel rather than an API code, so it is never matched; -1 still
            // ends up as UNKNOWN through the fallback.
            if (e != UNKNOWN && e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
