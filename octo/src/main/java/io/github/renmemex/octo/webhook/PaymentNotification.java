/*
 * Holds one notification as read from the JSON object that OctoWebhookProcessor has already
 * checked and possibly updated.
 */
package io.github.renmemex.octo.webhook;

import com.fasterxml.jackson.databind.JsonNode;

import io.github.renmemex.octo.internal.OctoJson;
import io.github.renmemex.octo.model.PaymentStatus;

import java.math.BigDecimal;

/** A payment notification OCTO posted to the shop's {@code notify_url}. {@code rawStatus} is the wire string. */
public record PaymentNotification(
        String shopTransactionId,
        String octoPaymentUUID,
        PaymentStatus status,
        String rawStatus,
        BigDecimal totalSum,
        BigDecimal transferSum,
        BigDecimal refundedSum) {

    /**
     * status and rawStatus come from the same field, so rawStatus keeps the wire text next to its
     * mapped PaymentStatus; a sum given as non-numeric text throws NumberFormatException, which
     * the processor answers with 500.
     */
    public static PaymentNotification fromJson(JsonNode n) {
        String st = OctoJson.text(n, "status");
        return new PaymentNotification(
                OctoJson.text(n, "shop_transaction_id"),
                OctoJson.text(n, "octo_payment_UUID"),
                PaymentStatus.fromApi(st), st,
                OctoJson.decimal(n, "total_sum"),
                OctoJson.decimal(n, "transfer_sum"),
                OctoJson.decimal(n, "refunded_sum"));
    }
}
