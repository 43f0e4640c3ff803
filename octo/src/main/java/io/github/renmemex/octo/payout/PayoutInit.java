/*
 * Result of registering a payout, carrying the id that is later passed to execute and status.
 * fromJson reads the same keys as Payout for the fields they share, and keeps both the raw and the
 * mapped status.
 */
package io.github.renmemex.octo.payout;

import com.fasterxml.jackson.databind.JsonNode;

import io.github.renmemex.octo.internal.OctoJson;

import java.math.BigDecimal;

/** The result of a payout {@code init} call (held server-side until {@code execute}). */
public record PayoutInit(
    String shopTransactionId,
    String octoPayoutUUID,
    PayoutStatus status,
    String rawStatus,
    BigDecimal totalAmount,
    String currency,
    String cardType
) {
    public static PayoutInit fromJson(JsonNode d) {
        String st = OctoJson.text(d, "status");
        return new PayoutInit(
            OctoJson.text(d, "shopTransactionId"),
            OctoJson.text(d, "octoPayoutUUID"),
            PayoutStatus.fromApi(st), st,
            OctoJson.decimal(d, "totalAmount"),
            OctoJson.text(d, "currency"),
            OctoJson.text(d, "cardType")
        );
    }
}
