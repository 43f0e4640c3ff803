/*
 * Maps the payout API's numeric error codes to named constants, with UNKNOWN as the catch-all for
 * codes that are not listed.
 */
package io.github.renmemex.octo.payout;

/**
 * The payout API's own error-code taxonomy.
 */
public enum PayoutError {
    IP_NOT_ALLOWED(101),
    BAD_REQUEST(102),
    TOO_MANY_REQUESTS(103),
    INVALID_MERCHANT_SECRET(104),
    MERCHANT_PAYOUTS_DISABLED(105),
    INVALID_AMOUNT(201),
    INVALID_CARD_DATA(202),
    INVALID_EXP(203),
    INVALID_UUID(204),
    INVALID_PAYOUT_STATUS(206),
    INVALID_PAYOUT_METHOD(207),
    INVALID_CURRENCY_FORMAT(208),
    INVALID_NATIONALITY_FORMAT(209),
    DETAIL_SENDER_DATA_REQUIRED(210),
    MERCHANT_CURRENCY_NOT_ALLOWED(211),
    UNSUPPORTED_CURRENCY(212),
    PAYOUT_NOT_FOUND(213),
    PAYOUT_TTL_EXPIRED(214),
    FIELD_VALIDATION_FAILED(220),
    EXTERNAL_VALIDATION_FAILED(301),
    LIMIT_VALIDATION_FAILED(601),
    SYSTEM_ERROR(900),
    UNKNOWN(-1);

    private final int code;

    PayoutError(int code) {
        this.code = code;
    }

    /** The numeric error code as emitted by the OCT payout API. */
    public int code() {
        return code;
    }

    /**
     * Linear scan over the constants that skips UNKNOWN, so its -1 is never matched directly. For
     * example, 104 yields INVALID_MERCHANT_SECRET, while an unlisted code such as 205, or -1
     * itself, falls through to UNKNOWN.
     */
    public static PayoutError fromCode(int code) {
        for (PayoutError e : values()) {
            if (e != UNKNOWN && e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
