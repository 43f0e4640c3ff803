package io.github.renmemex.octo.payout;

import java.util.Locale;

/**
 * The payout status as reported by the OCT payout API.
 *
 * @see io.github.renmemex.octo.payout.PayoutsApi#status(String)
 */
public enum PayoutStatus {
    /**
     * UNKNOWN is what fromApi returns for null or unrecognised input.
     */
    INIT, CHECKED, PENDING, SUCCEEDED, FAILED, UNRESOLVED, UNKNOWN;

    /** Maps a raw wire status (case-insensitive); returns {@link #UNKNOWN} for null/unrecognised. */
    public static PayoutStatus fromApi(String raw) {
        if (raw == null) {
            return UNKNOWN;
        }
        // Trimmed and upper-cased with Locale.ROOT, so " pending " matches and the default locale
        // cannot change letter mapping.
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "INIT" -> INIT;
            case "CHECKED" -> CHECKED;
            case "PENDING" -> PENDING;
            case "SUCCEEDED" -> SUCCEEDED;
            case "FAILED" -> FAILED;
            case "UNRESOLVED" -> UNRESOLVED;
            default -> UNKNOWN;
        };
    }
}
