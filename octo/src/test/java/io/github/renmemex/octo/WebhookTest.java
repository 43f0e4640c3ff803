/*
 * Feeds raw notification JSON to an OctoWebhookProcessor built from the client, and checks the
 * HTTP status and body it returns and whether the handler was reached. The handler records every
 * notification in seen; for capture requests it returns the capture flag, and it throws failure
 * after recording when one is set. Signatures are checked against notification key "nkey", and
 * optionally the status is re-read from a local server before the handler runs.
 */
package io.github.renmemex.octo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.renmemex.octo.model.PaymentStatus;
import io.github.renmemex.octo.webhook.OctoPaymentHandler;
import io.github.renmemex.octo.webhook.OctoWebhookProcessor;
import io.github.renmemex.octo.webhook.PaymentNotification;
import io.github.renmemex.octo.webhook.WebhookResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WebhookTest {

    /** SHA-1 of "nkey" + "hk1" + "u-1" + status, upper-case hex. */
    private static final String SUCCEEDED_SIGNATURE = "6C97544A27C54A0D3190F4AC7DFFD1D17D874DD8";
    /**
     * Matches the same signing text as SUCCEEDED_SIGNATURE but with status "waiting_for_capture".
     */
    private static final String CAPTURE_SIGNATURE = "F0F8ABB55CDE69B86466D359CBC165F3868559AC";

    /**
     * These three fields are reset for each test because JUnit creates a new instance per test
     * method.
     */
    private final List<PaymentNotification> seen = new ArrayList<>();
    private boolean capture = true;
    private RuntimeException failure;

    private final OctoPaymentHandler handler = new OctoPaymentHandler() {
        @Override
        public boolean onCaptureRequest(PaymentNotification notification) {
            // A capture request is recorded as well, so seen shows it.
            onStatusChange(notification);
            return capture;
        }

        @Override
        public void onStatusChange(PaymentNotification notification) {
            seen.add(notification);
            if (failure != null) {
                throw failure;
            }
        }
    };

    @Test
    void signedNotificationReachesTheHandler() {
        // Status verification is off, so the unreachable base URL is never contacted.
        WebhookResponse response = processor("http://localhost:1").process(notification("succeeded", SUCCEEDED_SIGNATURE));

        assertEquals(new WebhookResponse(200, "{}"), response);
        // Nulls stand for fields the notification does not send.
        assertEquals(new PaymentNotification("order-1", "u-1", PaymentStatus.SUCCEEDED, "succeeded",
                new BigDecimal("15000.5"), null, null), seen.get(0));
    }

    @Test
    void captureRequestIsAnsweredWithTheHandlersChoice() {
        OctoWebhookProcessor processor = processor("http://localhost:1");

        // waiting_for_capture is routed to onCaptureRequest, and true becomes accept_status
        // "capture".
        assertEquals(new WebhookResponse(200, "{\"accept_status\":\"capture\"}"),
                processor.process(notification("waiting_for_capture", CAPTURE_SIGNATURE)));
        capture = false;
        // The same notification with the handler answering false gives "cancel".
        assertEquals(new WebhookResponse(200, "{\"accept_status\":\"cancel\"}"),
                processor.process(notification("waiting_for_capture", CAPTURE_SIGNATURE)));
    }

    @Test
    void malformedOrBadlySignedNotificationsNeverReachTheHandler() {
        OctoWebhookProcessor processor = processor("http://localhost:1");

        // Non-JSON input, a JSON array, and an object missing required fields are each malformed
        // (400).
        assertEquals(400, processor.process("not json").status());
        assertEquals(400, processor.process("[]").status());
        assertEquals(400, processor.process("{\"octo_payment_UUID\":\"u-1\"}").status());
        // A changed signature digit gives 401.
        assertEquals(401, processor.process(notification("succeeded", SUCCEEDED_SIGNATURE.replace('6', '7'))).status());
        // A missing signature field is treated as unsigned (401), not as malformed.
        assertEquals(401, processor.process(notification("succeeded", SUCCEEDED_SIGNATURE)
                .replace("\"signature\"", "\"sign\"")).status());
        // The status is part of the signed text, so reusing the succeeded signature with "failed"
        // fails verification.
        assertEquals(401, processor.process(notification("failed", SUCCEEDED_SIGNATURE)).status());
        assertTrue(seen.isEmpty());
    }

    @Test
    void verifiedStatusIsTheOneOctoReports() {
        try (LocalServer octo = new LocalServer()) {
            octo.answer("/prepare_payment", "{\"error\":0,\"data\":{\"shop_transaction_id\":\"order-1\",\"status\":\"canceled\"}}");
            // With verification on, the processor asks /prepare_payment for the payment's status
            // before calling the handler.
            OctoWebhookProcessor processor = client(octo.url()).verifyStatusOnNotification(true).build()
                    .webhookProcessor(handler);

            assertEquals(200, processor.process(notification("waiting_for_capture", CAPTURE_SIGNATURE)).status());
            // The handler receives the status the server reports (canceled), not the
            // waiting_for_capture from the notification, and the response is still 200.
            assertEquals(PaymentStatus.CANCELED, seen.get(0).status());
            // The lookup is keyed by the shop transaction id and sends the client's shop
            // credentials.
            assertEquals("{\"shop_transaction_id\":\"order-1\",\"octo_shop_id\":7,\"octo_secret\":\"s3cret\"}",
                    octo.requests.get(0).body().toString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void failuresAnswer500SoThatOctoSendsAgain() {
        OctoWebhookProcessor unreachable = client("http://localhost:1").verifyStatusOnNotification(true).build()
                .webhookProcessor(handler);
        // A failed status check answers 500 without calling the handler.
        assertEquals(500, unreachable.process(notification("succeeded", SUCCEEDED_SIGNATURE)).status());
        assertTrue(seen.isEmpty());

        failure = new IllegalStateException("database down");
        // An exception from the handler becomes a 500 whose body carries its message; by then the
        // handler has already recorded the notification.
        assertEquals(new WebhookResponse(500, "{\"error\":\"database down\"}"),
                processor("http://localhost:1").process(notification("succeeded", SUCCEEDED_SIGNATURE)));
    }

    private OctoWebhookProcessor processor(String url) {
        return client(url).build().webhookProcessor(handler);
    }

    private static OctoClient.Builder client(String url) {
        return OctoClient.builder().shopId(7).secret("s3cret").baseUrl(url).notificationKey("nkey");
    }

    private static String notification(String status, String signature) {
        // total_sum is a JSON number here, not a string.
        return "{\"shop_transaction_id\":\"order-1\",\"octo_payment_UUID\":\"u-1\",\"status\":\"" + status
                + "\",\"signature\":\"" + signature + "\",\"hash_key\":\"hk1\",\"total_sum\":15000.50}";
    }
}
