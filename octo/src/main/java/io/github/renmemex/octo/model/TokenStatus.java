package io.github.renmemex.octo.model;

import java.util.Locale;

/** The status of a saved card token. */
public enum TokenStatus {

    /** The token is active. */
    ACTIVE,

    /** The token is blocked. */
    BLOCKED,

    /** The token is initialised but not yet active. */
    INIT,

    /** The token request failed. */
    FAILED,

    /** A status the SDK does not recognise. */
    UNKNOWN;

    /** Parse the API's token status string case-insensitively. */
    public static TokenStatus fromApi(String raw) {
        if (raw == null) {
            return UNKNOWN;
        }
        // Trimmed and lower-cased with Locale.ROOT, so "ACTIVE" or " init " both match. Null or
        // any other value yields UNKNOWN.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "active" -> ACTIVE;
            case "blocked" -> BLOCKED;
            case "init" -> INIT;
            case "failed" -> FAILED;
            default -> UNKNOWN;
        };
    }
}
