/*
 * Answers one OCTO notification body with an HTTP status and a JSON body. The body must be a JSON
 * object that has octo_payment_UUID and status, or the answer is 400. When a notification key is
 * configured, the signature must also match, or the answer is 401. After that the status may be
 * re-read from OCTO, and the notification is parsed and sent to the handler's capture callback or
 * its status callback. Any runtime failure in that stage becomes a 500.
 */
package io.github.renmemex.octo.webhook;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.github.renmemex.octo.internal.OctoConfig;
import io.github.renmemex.octo.internal.OctoHttpTransport;
import io.github.renmemex.octo.internal.OctoJson;
import io.github.renmemex.octo.model.PaymentStatus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Turns the body of an OCTO payment notification into the HTTP answer OCTO expects: checks the
 * signature (when a notification key is configured), optionally re-reads the status from OCTO,
 * and hands the notification to the application's {@link OctoPaymentHandler}.
 */
public final class OctoWebhookProcessor {

    private final OctoConfig config;
    private final OctoHttpTransport transport;
    private final OctoPaymentHandler handler;

    public OctoWebhookProcessor(OctoConfig config, OctoHttpTransport transport, OctoPaymentHandler handler) {
        this.config = config;
        this.transport = transport;
        this.handler = handler;
    }

    /**
     * The checks run from cheapest to costliest: parsing, then required fields, then the
     * signature, and only then the optional OCTO request and the handler.
     */
    public WebhookResponse process(String body) {
        ObjectNode json;
        try {
            json = OctoJson.parseObject(body);
        } catch (JsonProcessingException e) {
            return error(400, "notification is not a JSON object");
        }
        String uuid = OctoJson.text(json, "octo_payment_UUID");
        String status = OctoJson.text(json, "status");
        if (uuid == null || status == null) {
            return error(400, "octo_payment_UUID and status are required");
        }
        // The signature is checked against the status as OCTO sent it, before any re-read; a
        // missing signature field compares unequal and gives 401.
        if (config.notificationKey() != null
                && !signature(uuid, status, OctoJson.text(json, "hash_key")).equals(OctoJson.text(json, "signature"))) {
            return error(401, "invalid signature");
        }
        try {
            // OCTO's answer overwrites status in the parsed body, so the routing below follows
            // OCTO rather than the notification; transport exceptions are unchecked and fall into
            // the 500 branch.
            if (config.verifyStatusOnNotification()) {
                ObjectNode check = OctoJson.newObject();
                check.put("shop_transaction_id", OctoJson.text(json, "shop_transaction_id"));
                json.put("status", OctoJson.text(transport.postData("/prepare_payment", check, true), "status"));
            }
            PaymentNotification notification = PaymentNotification.fromJson(json);
            // Only waiting_for_capture goes to onCaptureRequest, and its boolean becomes
            // accept_status capture or cancel; other statuses go to onStatusChange with an empty
            // JSON answer.
            if (notification.status() == PaymentStatus.WAITING_FOR_CAPTURE) {
                boolean capture = handler.onCaptureRequest(notification);
                return new WebhookResponse(200, "{\"accept_status\":\"" + (capture ? "capture" : "cancel") + "\"}");
            }
            handler.onStatusChange(notification);
            return new WebhookResponse(200, "{}");
        } catch (RuntimeException e) {
            // String.valueOf turns a null exception message into the text null instead of failing.
            return error(500, String.valueOf(e.getMessage()));
        }
    }

    /** SHA-1, in upper-case hex, of notification key + hash_key + octo_payment_UUID + status. */
    private String signature(String uuid, String status, String hashKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((config.notificationKey() + hashKey + uuid + status).getBytes(StandardCharsets.UTF_8));
            // For example, key nkey, hash_key hk1, UUID u-1 and status succeeded are digested as
            // the single UTF-8 string nkeyhk1u-1succeeded.
            return HexFormat.of().withUpperCase().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }

    /**
     * Building the body through an ObjectNode escapes quotes in the message, so the answer stays
     * valid JSON.
     */
    private static WebhookResponse error(int status, String message) {
        return new WebhookResponse(status, OctoJson.newObject().put("error", message).toString());
    }
}
