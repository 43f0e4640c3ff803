package io.github.renmemex.octo.model;

import java.util.Locale;

/** The lifecycle status of an OCTO transaction. */
public enum PaymentStatus {

    /** The transaction was created. */
    CREATED,

    /** Waiting for the payer to act. */
    WAIT_USER_ACTION,

    /** Funds authorised; waiting for capture. */
    WAITING_FOR_CAPTURE,

    /** The payment has succeeded. */
    SUCCEEDED,

    /** The payment was cancelled. */
    CANCELED,

    /** The payment failed. */
    FAILED,

    /** The payment is pending. */
    PENDING,

    /** A status the SDK does not recognise. */
    UNKNOWN;

    /** Parse the API's status string case-insensitively, mapping anything unrecognised to {@link #UNKNOWN}. */
    public static PaymentStatus fromApi(String raw) {
        if (raw == null) {
            return UNKNOWN;
        }
        // Trimmed and lower-cased with Locale.ROOT, so " SUCCEEDED " matches. ROOT avoids
        // locale-specific case mapping such as the Turkish dotted I.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "created" -> CREATED;
            // Both spellings are accepted, as are "canceled" and "cancelled" below.
            case "wait_user_action", "waiting_user_action" -> WAIT_USER_ACTION;
            case "waiting_for_capture" -> WAITING_FOR_CAPTURE;
            case "succeeded" -> SUCCEEDED;
            case "canceled", "cancelled" -> CANCELED;
            case "failed" -> FAILED;
            case "pending" -> PENDING;
            // Any unrecognised value, including an empty string, maps to UNKNOWN rather than
            // throwing.
            default -> UNKNOWN;
        };
    }
}
