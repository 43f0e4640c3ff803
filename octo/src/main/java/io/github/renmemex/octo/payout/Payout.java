/*
 * Immutable view of one payout's state, as returned by the execute and status calls and built from
 * a JSON node by fromJson.
 */
package io.github.renmemex.octo.payout;

import com.fasterxml.jackson.databind.JsonNode;

import io.github.renmemex.octo.internal.OctoJson;

import java.math.BigDecimal;

/** The status / execute result of a payout. {@code rawStatus} is the raw wire string; {@code status} is the mapped enum. */
public record Payout(
    String shopTransactionId,
    String octoPayoutUUID,
    PayoutStatus status,
    String rawStatus,
    BigDecimal totalAmount,
    String currency,
    String cardType,
    String maskedPan,
    String cardCountry,
    String payoutTime,
    String description,
    String createTime,
    String errorCode,
    String processingReference
) {
    /**
     * Reads "status" once and stores it twice, raw and mapped through PayoutStatus.fromApi. An
     * unrecognised value such as "REVERSED" therefore still reaches the caller in rawStatus while
     * status is UNKNOWN. totalAmount is read through OctoJson.decimal; every other field is read
     * as text.
     */
    public static Payout fromJson(JsonNode d) {
        String st = OctoJson.text(d, "status");
        return new Payout(
            OctoJson.text(d, "shopTransactionId"),
            OctoJson.text(d, "octoPayoutUUID"),
            PayoutStatus.fromApi(st), st,
            OctoJson.decimal(d, "totalAmount"),
            OctoJson.text(d, "currency"),
            OctoJson.text(d, "cardType"),
            OctoJson.text(d, "maskedPan"),
            OctoJson.text(d, "cardCountry"),
            OctoJson.text(d, "payoutTime"),
            OctoJson.text(d, "description"),
            OctoJson.text(d, "createTime"),
            OctoJson.text(d, "errorCode"),
            OctoJson.text(d, "processingReference")
        );
    }
}
