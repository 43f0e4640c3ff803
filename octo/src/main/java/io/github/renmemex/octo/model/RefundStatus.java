package io.github.renmemex.octo.model;

import java.util.Locale;

/** The status of a refund. */
public enum RefundStatus {

    /** The refund succeeded. */
    SUCCEEDED,

    /** The refund failed. */
    FAILED,

    /** The refund is pending. */
    PENDING,

    /** A status the SDK does not recognise. */
    UNKNOWN;

    /** Parse the API's refund status string case-insensitively. */
    public static RefundStatus fromApi(String raw) {
        if (raw == null) {
            return UNKNOWN;
        }
        // Same normalisation as PaymentStatus. A null, empty or unrecognised value gives UNKNOWN
        // and never throws.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "succeeded" -> SUCCEEDED;
            case "failed" -> FAILED;
            case "pending" -> PENDING;
            default -> UNKNOWN;
        };
    }
}
