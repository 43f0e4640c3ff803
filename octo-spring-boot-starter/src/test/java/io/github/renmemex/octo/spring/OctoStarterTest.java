/*
 * Runs the starter's auto-configuration inside web application contexts and drives the callback
 * endpoint through MockMvc. Each case starts from a runner that has a shop ID, a secret and a
 * notification key, and adds a handler bean where one is needed. It then checks which beans exist
 * and what HTTP status the endpoint answers. The cases cover signature checking, the 501 answer
 * when no handler exists, a custom path, a disabled endpoint, and a failed start when no shop ID
 * is set.
 */
package io.github.renmemex.octo.spring;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.github.renmemex.octo.OctoClient;
import io.github.renmemex.octo.webhook.OctoPaymentHandler;
import io.github.renmemex.octo.webhook.OctoWebhookProcessor;
import io.github.renmemex.octo.webhook.PaymentNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

class OctoStarterTest {

    /** SHA-1 of "nkey" + "hk1" + "u-1" + "succeeded", upper-case hex. */
    private static final String SIGNED = "{\"shop_transaction_id\":\"order-1\",\"octo_payment_UUID\":\"u-1\","
            + "\"status\":\"succeeded\",\"hash_key\":\"hk1\",\"signature\":\"6C97544A27C54A0D3190F4AC7DFFD1D17D874DD8\"}";

    /**
     * Setting octo.notification-key turns signature checking on, so the SIGNED body passes and any
     * edit to its signature fails.
     */
    private final WebApplicationContextRunner app = new WebApplicationContextRunner()
            .withUserConfiguration(Application.class)
            .withPropertyValues("octo.shop-id=7", "octo.secret=s3cret", "octo.notification-key=nkey");

    @Test
    void notificationsReachTheApplicationsHandlerThroughTheClientBuiltFromProperties() {
        app.withUserConfiguration(Handler.class).run(context -> {
            assertThat(context).hasSingleBean(OctoClient.class).hasSingleBean(OctoWebhookProcessor.class);
            callback(context, "/api/octo/callback", SIGNED).andExpect(status().isOk()).andExpect(content().string("{}"));
            // Changing the first hex digits breaks the signature, so this call answers 401 and
            // never reaches the handler.
            callback(context, "/api/octo/callback", SIGNED.replace("6C97", "6C98")).andExpect(status().isUnauthorized());
            // Only the valid call was recorded; its status succeeded went to onStatusChange, which
            // matches the empty JSON answer checked above.
            assertThat(context.getBean(Handler.class).seen).extracting(PaymentNotification::shopTransactionId)
                    .containsExactly("order-1");
        });
    }

    @Test
    void startUpFailsWithoutShopId() {
        // A fresh runner without octo.shop-id; the start must fail and the root cause must name
        // that property.
        new WebApplicationContextRunner().withUserConfiguration(Application.class)
                .withPropertyValues("octo.secret=s3cret")
                .run(context -> assertThat(context).getFailure().rootCause().hasMessageContaining("'octo.shop-id'"));
    }

    @Test
    void endpointAnswers501WithoutAHandlerAndFollowsItsSettings() {
        // With no handler bean, no processor bean is created, yet the endpoint still exists and
        // answers 501.
        app.run(context -> {
            assertThat(context).doesNotHaveBean(OctoWebhookProcessor.class);
            callback(context, "/api/octo/callback", SIGNED).andExpect(status().isNotImplemented());
        });
        app.withUserConfiguration(Handler.class).withPropertyValues("octo.webhook.path=/payments/octo").run(context -> {
            callback(context, "/payments/octo", SIGNED).andExpect(status().isOk());
            callback(context, "/api/octo/callback", SIGNED).andExpect(status().isNotFound());
        });
        // Disabling the webhook removes the controller but keeps the client bean.
        app.withUserConfiguration(Handler.class).withPropertyValues("octo.webhook.enabled=false").run(context -> {
            assertThat(context).hasSingleBean(OctoClient.class).doesNotHaveBean(OctoWebhookController.class);
            callback(context, "/api/octo/callback", SIGNED).andExpect(status().isNotFound());
        });
    }

    /**
     * Builds a new MockMvc on the given context for each call and posts the body as JSON.
     */
    private static ResultActions callback(WebApplicationContext context, String path, String body) throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        return mvc.perform(post(path).contentType("application/json").content(body));
    }

    /**
     * Turns on auto-configuration, which loads the starter under test.
     */
    @Configuration(proxyBeanMethods = false)
    @EnableAutoConfiguration
    static class Application {
    }

    /**
     * A configuration class that is itself the handler bean; it records every notification, in
     * arrival order, in seen.
     */
    @Configuration(proxyBeanMethods = false)
    static class Handler implements OctoPaymentHandler {

        final List<PaymentNotification> seen = new ArrayList<>();

        @Override
        public boolean onCaptureRequest(PaymentNotification notification) {
            seen.add(notification);
            return true;
        }

        @Override
        public void onStatusChange(PaymentNotification notification) {
            seen.add(notification);
        }
    }
}
