/*
 * Builds the OctoClient bean from the bound OctoProperties and stops startup early when the shop
 * id or secret is absent. It copies the always-present settings onto the client builder, and
 * passes the optional ones only when they are set, so the builder keeps its own values otherwise.
 * A second bean wraps that client around an application-supplied OctoPaymentHandler to produce the
 * webhook processor. Both beans back off when the application defines its own.
 */
package io.github.renmemex.octo.spring;

import io.github.renmemex.octo.OctoClient;
import io.github.renmemex.octo.model.Language;
import io.github.renmemex.octo.webhook.OctoPaymentHandler;
import io.github.renmemex.octo.webhook.OctoWebhookProcessor;

import java.util.Locale;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * Spring Boot auto-configuration for OCTO.
 *
 * <p>Provides an {@link OctoClient} bean; {@code octo.shop-id} and
 * {@code octo.secret} are required. If an {@link OctoPaymentHandler} bean also
 * exists, an {@link OctoWebhookProcessor} bean is created too.
 */
@AutoConfiguration
@EnableConfigurationProperties(OctoProperties.class)
public class OctoAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public OctoClient octoClient(OctoProperties properties) {
        // Shop id is only null-checked, while the secret below is also rejected when blank, so a
        // whitespace-only secret fails too.
        if (properties.getShopId() == null) {
            throw new IllegalStateException(
                    "Missing required property 'octo.shop-id' (your shop ID from merchant.octo.uz)");
        }
        if (properties.getSecret() == null || properties.getSecret().isBlank()) {
            throw new IllegalStateException(
                    "Missing required property 'octo.secret' (your secret key from merchant.octo.uz)");
        }
        // getHttp() is dereferenced directly, so a null http section would throw here instead of
        // falling back.
        OctoClient.Builder b = OctoClient.builder()
                .shopId(properties.getShopId())
                .secret(properties.getSecret())
                .testMode(properties.isTest())
                .baseUrl(properties.getBaseUrl())
                .defaultAutoCapture(properties.isAutoCapture())
                .verifyStatusOnNotification(properties.isVerifyStatusOnNotification())
                .connectTimeout(properties.getHttp().getConnectTimeout())
                .requestTimeout(properties.getHttp().getRequestTimeout());
        if (properties.getLanguage() != null) {
            // Upper-casing with Locale.ROOT makes "en" become "EN" whatever the default locale is.
            // A value with no matching Language constant makes valueOf throw
            // IllegalArgumentException, which fails context startup.
            b.language(Language.valueOf(properties.getLanguage().toUpperCase(Locale.ROOT)));
        }
        if (properties.getReturnUrl() != null) {
            b.defaultReturnUrl(properties.getReturnUrl());
        }
        if (properties.getNotifyUrl() != null) {
            b.defaultNotifyUrl(properties.getNotifyUrl());
        }
        if (properties.getNotificationKey() != null) {
            b.notificationKey(properties.getNotificationKey());
        }
        // The payout section itself is dereferenced without a null check. Each of its fields
        // reaches the builder only when non-null.
        OctoProperties.Payout payout = properties.getPayout();
        if (payout.getLogin() != null) {
            b.payoutLogin(payout.getLogin());
        }
        if (payout.getPassword() != null) {
            b.payoutPassword(payout.getPassword());
        }
        if (payout.getBaseUrl() != null) {
            b.payoutBaseUrl(payout.getBaseUrl());
        }
        if (payout.getCheckoutUrl() != null) {
            b.payoutCheckoutUrl(payout.getCheckoutUrl());
        }
        if (payout.getTokenRefreshMargin() != null) {
            b.payoutTokenRefreshMargin(payout.getTokenRefreshMargin());
        }
        return b.build();
    }

    /**
     * This bean is created only if an OctoPaymentHandler bean exists. Without it, the callback
     * controller finds no processor and answers 501.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnBean(OctoPaymentHandler.class)
    public OctoWebhookProcessor octoWebhookProcessor(OctoClient client, OctoPaymentHandler handler) {
        return client.webhookProcessor(handler);
    }
}
