/*
 * Client for the payout API: it builds JSON bodies from request objects, sends them through the
 * shared transport with a Bearer token, and parses replies into PayoutInit and Payout records. A
 * single cached token, shared by all threads, is obtained by login() on first need. It is replaced
 * once the clock passes its expiry minus the refresh margin. Authenticated calls first check that
 * payout credentials are configured, then send. If the API answers with the
 * invalid-merchant-secret code, the token is dropped and the call is repeated exactly once after a
 * new login. init and execute go to the base URL, while status goes to the checkout URL.
 */
package io.github.renmemex.octo.payout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.github.renmemex.octo.exception.OctoApiException;
import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.internal.OctoConfig;
import io.github.renmemex.octo.internal.OctoHttpTransport;
import io.github.renmemex.octo.internal.OctoJson;

import java.time.Clock;
import java.time.Duration;

/**
 * The payout (OCT) surface — a Bearer-authenticated API:
 * {@link #login login} → {@link #init init} → {@link #execute execute} → poll {@link #status status}.
 *
 * <p>Tokens are obtained under a lock and cached until they come within the configured refresh
 * margin of expiry.
 */
public final class PayoutsApi {

    private final OctoHttpTransport transport;
    private final OctoConfig octoConfig;
    private final PayoutConfig payoutConfig;
    private final Clock clock;

    private final Object tokenLock = new Object();
    /**
     * Volatile so the unlocked fast path in currentBearer sees a token published by another
     * thread's login; writes happen only under tokenLock.
     */
    private volatile PayoutToken token;

    public PayoutsApi(OctoHttpTransport transport, OctoConfig octoConfig, PayoutConfig payoutConfig) {
        this(transport, octoConfig, payoutConfig, Clock.systemUTC());
    }

    /**
     * Package-private so a fixed Clock can drive token expiry and freshness checks; the public
     * constructor uses the UTC system clock.
     */
    PayoutsApi(OctoHttpTransport transport, OctoConfig octoConfig, PayoutConfig payoutConfig, Clock clock) {
        this.transport = transport;
        this.octoConfig = octoConfig;
        this.payoutConfig = payoutConfig;
        this.clock = clock;
    }

    /**
     * {@code POST {baseUrl}/lk/login} — obtain a Bearer token. {@link #init init} uses the cached
     * token automatically, so you rarely call this. Defaults to 1800 seconds when the response
     * has no {@code expires_in}.
     */
    public PayoutToken login() {
        // Fails before any network call when login or password is missing or blank.
        PayoutConfig cfg = requireConfig();
        ObjectNode body = OctoJson.newObject();
        body.put("login", cfg.login());
        body.put("password", cfg.password());
        JsonNode d = transport.postNoAuth(cfg.baseUrl() + "/lk/login", body);
        String token = OctoJson.text(d, "access_token");
        // A reply without a token becomes an API error with code -1. isAuthError does not match
        // that code, so the retry wrappers rethrow it instead of trying again.
        if (token == null || token.isBlank()) {
            throw new OctoApiException(PayoutError.UNKNOWN.code(), "OCT Payouts login returned no access_token", "", null);
        }
        Integer expiresIn = OctoJson.intValue(d, "expires_in");
        // Example: expires_in 3600 gives expiresAt = now + 3600 s; with a five-minute refresh
        // margin, the token counts as fresh for 3300 s.
        long secs = expiresIn != null ? expiresIn : 1800;
        return new PayoutToken(token, clock.instant().plusSeconds(secs));
    }

    /**
     * {@code POST {baseUrl}/api/payouts/init} — register (not yet execute) a transfer.
     */
    public PayoutInit init(InitPayoutRequest r) {
        // Shop id and secret go in the body, alongside the Bearer token that postAuthedWithRetry
        // adds.
        ObjectNode body = OctoJson.newObject();
        body.put("octoShopId", octoConfig.shopId());
        body.put("octoSecret", octoConfig.secret());
        body.put("shopTransactionId", r.shopTransactionId());

        ObjectNode user = body.putObject("userData");
        RecipientData rcp = r.recipient();
        user.put("lastName", rcp.lastName());
        user.put("firstName", rcp.firstName());
        user.put("pan", rcp.pan());
        user.put("exp", rcp.expiry().toApiValue());
        // Optional recipient fields are left out of the JSON entirely when null or blank, rather
        // than being sent empty.
        putIfPresent(user, "userId", rcp.userId());
        putIfPresent(user, "phone", rcp.phone());
        putIfPresent(user, "email", rcp.email());
        putIfPresent(user, "recipientPinfl", rcp.pinfl());
        putIfPresent(user, "recipientBirthDate", rcp.birthDate());

        ObjectNode snd = body.putObject("senderData");
        SenderData s = r.sender();
        snd.put("lastName", s.lastName());
        snd.put("firstName", s.firstName());
        putIfPresent(snd, "middleName", s.middleName());
        snd.put("pinfl", s.pinfl());

        SenderDocument doc = r.senderDocument();
        // detailSenderData is emitted only when a sender document was given; SenderDocument.build
        // has already ensured that all five of its fields are set.
        if (doc != null) {
            ObjectNode d = body.putObject("detailSenderData");
            d.put("nationality", doc.nationality());
            d.put("docType", doc.docType().apiValue());
            d.put("seriesNumber", doc.seriesNumber());
            d.put("docExpires", doc.docExpires());
            d.put("birthDate", doc.birthDate());
        }

        body.put("totalAmount", r.amount());
        body.put("currency", r.currency().code());
        body.put("cardType", r.cardTypeApiValue());
        body.put("productId", r.productId());
        body.put("description", r.description());
        if (r.language() != null) {
            body.put("language", r.language().apiValue());
        }

        // payoutBaseUrl runs the credentials check, so a missing config fails here with a
        // validation error before any HTTP call.
        JsonNode d = postAuthedWithRetry(payoutBaseUrl() + "/api/payouts/init", body);
        return PayoutInit.fromJson(d);
    }

    /** {@code POST {baseUrl}/api/payouts/payout} — execute the held transfer. */
    public Payout execute(String octoPayoutUUID) {
        requireNonBlank(octoPayoutUUID, "octoPayoutUUID");
        ObjectNode body = OctoJson.newObject();
        body.put("octoPayoutUUID", octoPayoutUUID);
        JsonNode d = postAuthedWithRetry(payoutBaseUrl() + "/api/payouts/payout", body);
        return Payout.fromJson(d);
    }

    /**
     * The payout status — call until {@link PayoutStatus#SUCCEEDED} or {@link PayoutStatus#FAILED}.
     * Uses the <em>checkout</em> host.
     */
    public Payout status(String octoPayoutUUID) {
        requireNonBlank(octoPayoutUUID, "octoPayoutUUID");
        // Unlike init and execute, this request goes to the checkout host, with the id carried in
        // the path.
        String url = payoutCheckoutUrl() + "/api/payouts/payout_info/" + octoPayoutUUID;
        JsonNode d = getAuthedWithRetry(url);
        return Payout.fromJson(d);
    }

    // ---- internals -----------------------------------------------------------------------

    /** Returns a valid Bearer token, logging in (under the lock) when missing/near-expiry. */
    String currentBearer() {
        // Double-checked locking: the lock-free read serves the common case. The re-read inside
        // the lock lets threads that waited behind a login reuse its token instead of logging in
        // again.
        PayoutToken t = token;
        if (t != null && isFresh(t)) {
            return t.accessToken();
        }
        synchronized (tokenLock) {
            t = token;
            if (t != null && isFresh(t)) {
                return t.accessToken();
            }
            // If login() throws, token keeps its old value and the exception reaches the caller.
            t = login();
            token = t;
            return t.accessToken();
        }
    }

    /**
     * Clearing under the lock waits for any login in progress to finish; the next currentBearer
     * call then logs in afresh.
     */
    void invalidateToken() {
        synchronized (tokenLock) {
            token = null;
        }
    }

    PayoutConfig payoutConfig() {
        return payoutConfig;
    }

    OctoConfig octoConfig() {
        return octoConfig;
    }

    OctoHttpTransport transport() {
        return transport;
    }

    private boolean isFresh(PayoutToken t) {
        Duration margin = payoutConfig.tokenRefreshMargin();
        // Fresh means strictly before expiresAt minus the margin; at exactly that instant the
        // token is renewed.
        return clock.instant().isBefore(t.expiresAt().minus(margin));
    }

    private PayoutConfig requireConfig() {
        PayoutConfig c = payoutConfig;
        if (c == null || c.login() == null || c.login().isBlank()
            || c.password() == null || c.password().isBlank()) {
            throw new OctoValidationException(
                "Payouts require octo.payout.login and octo.payout.password "
                    + "(OctoClient.builder().payoutLogin(...).payoutPassword(...))");
        }
        return c;
    }

    /** POST with Bearer; on an INVALID_MERCHANT_SECRET error, re-login once and retry. */
    private JsonNode postAuthedWithRetry(String url, ObjectNode body) {
        // Checked first so that missing credentials surface as a validation error, not as a failed
        // login.
        requireConfig();
        try {
            return transport.postWithBearer(url, body, currentBearer());
        } catch (OctoApiException e) {
            // Only the invalid-merchant-secret code triggers the retry. The second attempt is not
            // caught, so a repeated auth error propagates.
            if (isAuthError(e)) {
                invalidateToken();
                return transport.postWithBearer(url, body, currentBearer());
            }
            throw e;
        }
    }

    /**
     * Same single retry as postAuthedWithRetry, for GET requests.
     */
    private JsonNode getAuthedWithRetry(String url) {
        requireConfig();
        try {
            return transport.getWithBearer(url, currentBearer());
        } catch (OctoApiException e) {
            if (isAuthError(e)) {
                invalidateToken();
                return transport.getWithBearer(url, currentBearer());
            }
            throw e;
        }
    }

    private static boolean isAuthError(OctoApiException e) {
        return e.errorCode() == PayoutError.INVALID_MERCHANT_SECRET.code();
    }

    private String payoutBaseUrl() {
        return requireConfig().baseUrl();
    }

    private String payoutCheckoutUrl() {
        return requireConfig().checkoutUrl();
    }

    /**
     * Treats blank like null, so "" or "  " is omitted.
     */
    private static void putIfPresent(ObjectNode n, String key, String val) {
        if (val != null && !val.isBlank()) {
            n.put(key, val);
        }
    }

    private static void requireNonBlank(String value, String name) {
        if (value == null || value.isBlank()) {
            throw new OctoValidationException(name + " must not be blank");
        }
    }
}
