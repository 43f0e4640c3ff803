/*
 * Sends a fiscal-receipt request for one payment. The payment id is checked locally, put into a
 * JSON object under the payment_uuid key, and posted through the shared transport to /fiscal-data.
 * The returned data node is then parsed into a FiscalData record. The constructor only stores its
 * collaborators, so no request is made until receipt is called.
 */
package io.github.renmemex.octo.fiscal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.internal.OctoConfig;
import io.github.renmemex.octo.internal.OctoHttpTransport;
import io.github.renmemex.octo.internal.OctoJson;

/** Implementation of the fiscal API. */
public final class FiscalApi {

    private final OctoHttpTransport transport;
    private final OctoConfig config;

    public FiscalApi(OctoHttpTransport transport, OctoConfig config) {
        this.transport = transport;
        this.config = config;
    }

    /**
     * Fetches fiscal-receipt data ({@code POST /fiscal-data}) for a paid transaction.
     *
     * @param paymentUuid the transaction {@code octo_payment_UUID}
     */
    public FiscalData receipt(String paymentUuid) {
        // Fails before any network call, so null, empty or whitespace-only ids never reach the
        // transport.
        requireNonBlank(paymentUuid, "paymentUuid");
        ObjectNode body = OctoJson.newObject();
        body.put("payment_uuid", paymentUuid);
        JsonNode data = transport.postData("/fiscal-data", body, true);
        // A response without code or receiptId still parses, with -1 standing in for either.
        return FiscalData.fromJson(data);
    }

    private static void requireNonBlank(String value, String name) {
        if (value == null || value.isBlank()) {
            throw new OctoValidationException(name + " must not be blank");
        }
    }
}
