package io.github.renmemex.octo.payout;

import java.time.Instant;

/** The payout-API Bearer access token with its expiry instant. */
public record PayoutToken(String accessToken, Instant expiresAt) {
    @Override
    public String toString() {
        // Masks the token so logging this record does not expose it.
        return "PayoutToken[accessToken=****, expiresAt=" + expiresAt + "]";
    }
}
