package io.github.renmemex.octo.fiscal;

import com.fasterxml.jackson.databind.JsonNode;

import io.github.renmemex.octo.internal.OctoJson;

/**
 * Fiscal-receipt data returned by {@code POST /fiscal-data}. Field names are the raw API keys
 * ({@code camelCase}), so notably {@code terminalID}, {@code receiptId}, {@code dateTime},
 * {@code fiscalSign} and {@code qrCodeURL}.
 */
public record FiscalData(
        String phone,
        int code,
        String message,
        String terminalId,
        long receiptId,
        String dateTime,
        String fiscalSign,
        String qrCodeUrl) {

    /** Parse a fiscal-data response object. */
    public static FiscalData fromJson(JsonNode n) {
        // Guard against missing/null numeric fields so an unexpected response can't NPE on unboxing.
        Integer code = OctoJson.intValue(n, "code");
        // A missing code or receiptId becomes -1. Callers must read -1 as "absent", not as a real
        // value.
        Long receiptId = OctoJson.longValue(n, "receiptId");
        // The JSON keys are spelled terminalID and qrCodeURL, while the components are terminalId
        // and qrCodeUrl. Lookups must use the API spelling.
        return new FiscalData(
                OctoJson.text(n, "phone"),
                code != null ? code : -1,
                OctoJson.text(n, "message"),
                OctoJson.text(n, "terminalID"),
                receiptId != null ? receiptId : -1L,
                OctoJson.text(n, "dateTime"),
                OctoJson.text(n, "fiscalSign"),
                OctoJson.text(n, "qrCodeURL"));
    }
}
