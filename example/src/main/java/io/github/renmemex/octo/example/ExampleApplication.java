/*
 * Starts a Spring Boot application and registers one OctoPaymentHandler bean that logs every
 * notification it receives.
 */
package io.github.renmemex.octo.example;

import io.github.renmemex.octo.webhook.OctoPaymentHandler;
import io.github.renmemex.octo.webhook.PaymentNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/** A shop that hosts the OCTO starter: it logs each payment notification and captures held payments. */
@SpringBootApplication
public class ExampleApplication {

    private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    OctoPaymentHandler paymentHandler() {
        // The handler is an anonymous class that closes over the static logger and keeps no state
        // between notifications.
        return new OctoPaymentHandler() {
            @Override
            public boolean onCaptureRequest(PaymentNotification notification) {
                log.info("Capturing payment: {}", notification);
                // Always returning true makes the webhook processor answer OCTO with accept_status
                // capture, so every held payment is captured.
                return true;
            }

            @Override
            public void onStatusChange(PaymentNotification notification) {
                log.info("Payment notification: {}", notification);
            }
        };
    }
}
