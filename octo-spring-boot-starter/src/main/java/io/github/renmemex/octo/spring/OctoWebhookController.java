/*
 * Receives OCTO callback POSTs on a configurable path, hands the raw request body to the webhook
 * processor, and relays the processor's status and body as JSON. The processor is looked up
 * through an ObjectProvider on every request, so the controller starts even when no processor bean
 * exists and then replies 501.
 */
package io.github.renmemex.octo.spring;

import io.github.renmemex.octo.webhook.OctoWebhookProcessor;
import io.github.renmemex.octo.webhook.WebhookResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/** HTTP entry point for OCTO payment notifications. */
@RestController
public class OctoWebhookController {

    /**
     * A provider is held instead of the processor so that a missing processor bean does not fail
     * startup.
     */
    private final ObjectProvider<OctoWebhookProcessor> processor;

    public OctoWebhookController(ObjectProvider<OctoWebhookProcessor> processor) {
        this.processor = processor;
    }

    /**
     * The placeholder default maps the endpoint to /api/octo/callback when octo.webhook.path is
     * unset.
     */
    @PostMapping("${octo.webhook.path:/api/octo/callback}")
    public ResponseEntity<String> handle(@RequestBody String body) {
        OctoWebhookProcessor webhookProcessor = processor.getIfAvailable();
        if (webhookProcessor == null) {
            // No handler registered: answer with 501 Not Implemented.
            return ResponseEntity.status(HttpStatus.NOT_IMPLEMENTED)
                    .contentType(MediaType.APPLICATION_JSON)
                    .body("{\"error\":\"No OctoPaymentHandler bean registered"
                            + " — implement io.github.renmemex.octo.webhook.OctoPaymentHandler\"}");
        }
        WebhookResponse r = webhookProcessor.process(body);
        // Status and body come entirely from the processor, and the controller only adds the JSON
        // content type.
        return ResponseEntity.status(r.status()).contentType(MediaType.APPLICATION_JSON).body(r.body());
    }
}
