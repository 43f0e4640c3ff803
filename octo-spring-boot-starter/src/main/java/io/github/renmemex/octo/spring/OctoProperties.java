/*
 * Holds the octo.* settings that Spring Boot binds from the environment through the getters and
 * setters. Top-level values cover the shop's credentials, hosts, default URLs and notification
 * checks. Three nested groups, for HTTP timeouts, payouts and the webhook endpoint, are bound
 * through their getters into instances created here. Where OctoClient.Builder also has a default,
 * the defaults here match it: the production base URL, auto-capture on, and timeouts of 10 and 30
 * seconds. A context without octo.shop-id fails to start, as the starter test shows.
 */
package io.github.renmemex.octo.spring;

import io.github.renmemex.octo.OctoClient;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/** The {@code octo.*} settings read by {@link OctoAutoConfiguration} and {@link OctoWebhookAutoConfiguration}. */
@ConfigurationProperties(prefix = "octo")
public class OctoProperties {

    /** Shop ID from merchant.octo.uz (required). */
    private Long shopId;
    /** Shop secret from merchant.octo.uz (required). */
    private String secret;
    /** Test mode. */
    private boolean test;
    /** OCTO's host. */
    private String baseUrl = OctoClient.DEFAULT_BASE_URL;
    /** Language of payment pages: uz, ru or en. */
    private String language;
    /** Default return URL after payment. */
    private String returnUrl;
    /** Default URL OCTO posts payment notifications to. */
    private String notifyUrl;
    /** Key that OCTO signs notifications with; when set, unsigned ones are refused. */
    private String notificationKey;
    /** Capture payments automatically. */
    private boolean autoCapture = true;
    /** Re-read a notified payment's status from OCTO before handing it on. */
    private boolean verifyStatusOnNotification;
    /**
     * The nested groups are final and have no setters, so Spring Boot binds octo.http.*,
     * octo.payout.* and octo.webhook.* into these same instances through the getters; they are
     * never null.
     */
    private final Http http = new Http();
    private final Payout payout = new Payout();
    private final Webhook webhook = new Webhook();

    /**
     * Null until bound; starting a context without it fails, and the root cause names
     * octo.shop-id.
     */
    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    /**
     * OctoClient.Builder rejects a null or blank secret with OctoValidationException.
     */
    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    /**
     * OctoHttpTransport appends API paths such as /prepare_payment straight onto the client's base
     * URL, with no separator added.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * Once the client has a key, OctoWebhookProcessor answers 401 to any notification whose
     * signature differs from the SHA-1 of key, hash_key, UUID and status; with no key, no check is
     * made.
     */
    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public boolean isAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    /**
     * With this on, OctoWebhookProcessor replaces the notified status with the one
     * /prepare_payment returns, which costs one extra OCTO request per notification.
     */
    public boolean isVerifyStatusOnNotification() {
        return verifyStatusOnNotification;
    }

    public void setVerifyStatusOnNotification(boolean verifyStatusOnNotification) {
        this.verifyStatusOnNotification = verifyStatusOnNotification;
    }

    public Http getHttp() {
        return http;
    }

    public Payout getPayout() {
        return payout;
    }

    public Webhook getWebhook() {
        return webhook;
    }

    /** {@code octo.http.*}: HTTP client timeouts. */
    public static class Http {

        /**
         * OctoHttpTransport sets the connect timeout once on its HttpClient and applies the
         * request timeout to every single request.
         */
        private Duration connectTimeout = Duration.ofSeconds(10);
        private Duration requestTimeout = Duration.ofSeconds(30);

        public Duration getConnectTimeout() {
            return connectTimeout;
        }

        public void setConnectTimeout(Duration connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public Duration getRequestTimeout() {
            return requestTimeout;
        }

        public void setRequestTimeout(Duration requestTimeout) {
            this.requestTimeout = requestTimeout;
        }
    }

    /** {@code octo.payout.*}: OCT payouts; each unset value keeps the SDK's default. */
    public static class Payout {

        /**
         * All are null by default; OctoClient.Builder then uses the main base URL for the payout
         * host, the payout host for checkout and 60 seconds for the token margin.
         */
        private String login;
        private String password;
        private String baseUrl;
        private String checkoutUrl;
        private Duration tokenRefreshMargin;

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getCheckoutUrl() {
            return checkoutUrl;
        }

        public void setCheckoutUrl(String checkoutUrl) {
            this.checkoutUrl = checkoutUrl;
        }

        public Duration getTokenRefreshMargin() {
            return tokenRefreshMargin;
        }

        public void setTokenRefreshMargin(Duration tokenRefreshMargin) {
            this.tokenRefreshMargin = tokenRefreshMargin;
        }
    }

    /** {@code octo.webhook.*}: the payment-notification endpoint. */
    public static class Webhook {

        /** Register the endpoint. */
        private boolean enabled = true;
        /** The endpoint's path. */
        private String path = "/api/octo/callback";

        /**
         * With false the controller bean is absent and the path answers 404, while the OctoClient
         * bean still exists.
         */
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * When the test moves this to /payments/octo, the default path answers 404.
         */
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
