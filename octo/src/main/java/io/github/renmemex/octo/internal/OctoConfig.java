/*
 * Holds the resolved settings the SDK reads at run time: shop identity and secret, endpoint and
 * test switch, language, default addresses, notification key, behaviour flags and two timeouts.
 * The record accessors return the stored values unchanged; only the string form is overridden.
 */
package io.github.renmemex.octo.internal;

import io.github.renmemex.octo.model.Language;

import java.time.Duration;

/** Resolved, immutable SDK configuration. */
public record OctoConfig(
        long shopId,
        String secret,
        boolean testMode,
        String baseUrl,
        Language language,
        String defaultReturnUrl,
        String defaultNotifyUrl,
        String notificationKey,
        boolean defaultAutoCapture,
        boolean verifyStatusOnNotification,
        Duration connectTimeout,
        Duration requestTimeout) {

    /** Redact secrets so a stray log line can't leak the shop secret or notification key. */
    @Override
    public String toString() {
        // The secret is masked whatever its value. The notification key prints as null when
        // absent, so logs still show whether one was configured.
        return "OctoConfig[shopId=" + shopId
                + ", secret=****"
                + ", testMode=" + testMode
                + ", baseUrl=" + baseUrl
                + ", language=" + language
                + ", defaultReturnUrl=" + defaultReturnUrl
                + ", defaultNotifyUrl=" + defaultNotifyUrl
                + ", notificationKey=" + (notificationKey == null ? "null" : "****")
                + ", defaultAutoCapture=" + defaultAutoCapture
                + ", verifyStatusOnNotification=" + verifyStatusOnNotification
                + ", connectTimeout=" + connectTimeout
                + ", requestTimeout=" + requestTimeout
                + "]";
    }
}
