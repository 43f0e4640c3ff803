package io.github.renmemex.octo;

import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.fiscal.FiscalApi;
import io.github.renmemex.octo.internal.OctoConfig;
import io.github.renmemex.octo.internal.OctoHttpTransport;
import io.github.renmemex.octo.model.Language;
import io.github.renmemex.octo.payout.PayoutConfig;
import io.github.renmemex.octo.payout.PayoutsApi;
import io.github.renmemex.octo.webhook.OctoPaymentHandler;
import io.github.renmemex.octo.webhook.OctoWebhookProcessor;

import java.time.Duration;

/**
 * The SDK's entry point: build one per shop with {@link #builder()} and share it. It hands out
 * {@link #fiscal()}, {@link #payouts()} and {@link #webhookProcessor webhook processors}, which share one
 * configuration and HTTP transport.
 */
public final class OctoClient {

    /** OCTO's production host. */
    public static final String DEFAULT_BASE_URL = "https://secure.octo.uz";

    private final OctoConfig config;
    private final OctoHttpTransport transport;
    private final FiscalApi fiscal;
    private final PayoutsApi payouts;

    /**
     * One transport is built here and shared by fiscal, payouts and every webhook processor, so
     * they all use the same HttpClient and timeouts.
     */
    private OctoClient(OctoConfig config, PayoutConfig payoutConfig) {
        this.config = config;
        this.transport = new OctoHttpTransport(config);
        this.fiscal = new FiscalApi(transport, config);
        this.payouts = new PayoutsApi(transport, config, payoutConfig);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Fiscal receipts. */
    public FiscalApi fiscal() {
        return fiscal;
    }

    /** OCT payouts (needs the payout login and password). */
    public PayoutsApi payouts() {
        return payouts;
    }

    /** A processor for OCTO's payment notifications that hands them to {@code handler}. */
    public OctoWebhookProcessor webhookProcessor(OctoPaymentHandler handler) {
        // Each call returns a new processor over the shared config and transport. Only the handler
        // differs between processors.
        return new OctoWebhookProcessor(config, transport, handler);
    }

    /** Builder for {@link OctoClient}; {@code shopId} and {@code secret} are required. */
    public static final class Builder {

        private Long shopId;
        private String secret;
        private boolean testMode;
        private String baseUrl;
        private Language language;
        private String defaultReturnUrl;
        private String defaultNotifyUrl;
        private String notificationKey;
        /**
         * Auto-capture is on unless turned off, the same default as octo.auto-capture.
         */
        private boolean defaultAutoCapture = true;
        private boolean verifyStatusOnNotification;
        /**
         * These match the octo.http defaults: 10 seconds to connect and 30 seconds per request.
         */
        private Duration connectTimeout = Duration.ofSeconds(10);
        private Duration requestTimeout = Duration.ofSeconds(30);
        private String payoutLogin;
        private String payoutPassword;
        private String payoutBaseUrl;
        private String payoutCheckoutUrl;
        /**
         * A token is renewed once it is within 60 seconds of expiry unless this is changed.
         */
        private Duration payoutTokenRefreshMargin = Duration.ofSeconds(60);

        /**
         * Takes a primitive long, so once called the ID cannot be null. The field is boxed so
         * build() can tell that it was never set.
         */
        public Builder shopId(long shopId) {
            this.shopId = shopId;
            return this;
        }

        public Builder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /** The OCTO host; {@code null} means {@link #DEFAULT_BASE_URL}. */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder language(Language language) {
            this.language = language;
            return this;
        }

        public Builder defaultReturnUrl(String defaultReturnUrl) {
            this.defaultReturnUrl = defaultReturnUrl;
            return this;
        }

        public Builder defaultNotifyUrl(String defaultNotifyUrl) {
            this.defaultNotifyUrl = defaultNotifyUrl;
            return this;
        }

        /** The key OCTO signs payment notifications with; when set, unsigned ones are refused. */
        public Builder notificationKey(String notificationKey) {
            this.notificationKey = notificationKey;
            return this;
        }

        public Builder defaultAutoCapture(boolean defaultAutoCapture) {
            this.defaultAutoCapture = defaultAutoCapture;
            return this;
        }

        /** Ask OCTO for a notified payment's status instead of trusting the notification's. */
        public Builder verifyStatusOnNotification(boolean verifyStatusOnNotification) {
            this.verifyStatusOnNotification = verifyStatusOnNotification;
            return this;
        }

        public Builder connectTimeout(Duration connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder requestTimeout(Duration requestTimeout) {
            this.requestTimeout = requestTimeout;
            return this;
        }

        /**
         * Login and password may stay unset. They are checked only when a payout call is made, not
         * at build time.
         */
        public Builder payoutLogin(String payoutLogin) {
            this.payoutLogin = payoutLogin;
            return this;
        }

        public Builder payoutPassword(String payoutPassword) {
            this.payoutPassword = payoutPassword;
            return this;
        }

        /** The payout API host; defaults to the base URL. */
        public Builder payoutBaseUrl(String payoutBaseUrl) {
            this.payoutBaseUrl = payoutBaseUrl;
            return this;
        }

        /** The host of payout status checks; defaults to the payout base URL. */
        public Builder payoutCheckoutUrl(String payoutCheckoutUrl) {
            this.payoutCheckoutUrl = payoutCheckoutUrl;
            return this;
        }

        /** How long before its expiry a payout token is renewed. */
        public Builder payoutTokenRefreshMargin(Duration payoutTokenRefreshMargin) {
            this.payoutTokenRefreshMargin = payoutTokenRefreshMargin;
            return this;
        }

        /**
         * Shop ID and a non-blank secret are required; everything else has a default.
         */
        public OctoClient build() {
            if (shopId == null) {
                throw new OctoValidationException("shopId is required");
            }
            if (secret == null || secret.isBlank()) {
                throw new OctoValidationException("secret is required");
            }
            // With every URL unset, all three hosts are DEFAULT_BASE_URL. If only payoutBaseUrl is
            // set to host P, payouts and status checks both go to P and everything else stays on
            // the default host.
            String base = baseUrl != null ? baseUrl : DEFAULT_BASE_URL;
            String payoutBase = payoutBaseUrl != null ? payoutBaseUrl : base;
            return new OctoClient(
                    new OctoConfig(shopId, secret, testMode, base, language, defaultReturnUrl,
                            defaultNotifyUrl, notificationKey, defaultAutoCapture,
                            verifyStatusOnNotification, connectTimeout, requestTimeout),
                    new PayoutConfig(payoutLogin, payoutPassword, payoutBase,
                            payoutCheckoutUrl != null ? payoutCheckoutUrl : payoutBase,
                            payoutTokenRefreshMargin));
        }
    }
}
