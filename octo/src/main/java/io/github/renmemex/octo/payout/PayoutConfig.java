package io.github.renmemex.octo.payout;

import java.time.Duration;

/**
 * Payout-API-specific options: the payout credentials plus URLs and token-refresh timing.
 * When {@code login}/{@code password} are missing, the payout APIs fail at call time.
 */
public record PayoutConfig(
    String login,
    String password,
    String baseUrl,
    String checkoutUrl,
    Duration tokenRefreshMargin
) {
    /**
     * Masks the password so logging the config does not print it. Login and URLs are printed as
     * they are.
     */
    @Override
    public String toString() {
        return "PayoutConfig[login=" + login + ", password=****, baseUrl=" + baseUrl
            + ", checkoutUrl=" + checkoutUrl + ", tokenRefreshMargin=" + tokenRefreshMargin + "]";
    }
}
