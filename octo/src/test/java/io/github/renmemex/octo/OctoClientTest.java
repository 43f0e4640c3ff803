/*
 * Drives a fully built OctoClient against local HTTP servers that are given a canned JSON answer
 * per path. Each test then checks two things: what the client returns or throws, and the requests
 * each server recorded (method, body, Authorization header). The tests cover fiscal receipts, the
 * payout flow with its bearer-token login and renewal, how errors map to exception types, and
 * validation that fails before any request is sent. Every server is closed after each test, and
 * both builder helpers fill in shop 7 and its secret.
 */
package io.github.renmemex.octo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.renmemex.octo.exception.OctoApiException;
import io.github.renmemex.octo.exception.OctoError;
import io.github.renmemex.octo.exception.OctoNetworkException;
import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.fiscal.FiscalData;
import io.github.renmemex.octo.model.CardExpiry;
import io.github.renmemex.octo.model.CardVendor;
import io.github.renmemex.octo.model.Currency;
import io.github.renmemex.octo.payout.InitPayoutRequest;
import io.github.renmemex.octo.payout.PayoutInit;
import io.github.renmemex.octo.payout.PayoutStatus;
import io.github.renmemex.octo.payout.PayoutsApi;
import io.github.renmemex.octo.payout.RecipientData;
import io.github.renmemex.octo.payout.SenderData;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OctoClientTest {

    /**
     * Paths and bodies shared by the payout tests; TOKEN gives token "t1" a lifetime of 1800, long
     * enough that no renewal happens within one test.
     */
    private static final String LOGIN = "/lk/login";
    private static final String INIT = "/api/payouts/init";
    private static final String TOKEN = "{\"error\":0,\"data\":{\"access_token\":\"t1\",\"expires_in\":1800}}";
    private static final String INITED =
            "{\"error\":0,\"data\":{\"octoPayoutUUID\":\"p-1\",\"status\":\"INIT\",\"totalAmount\":5000}}";

    /**
     * newServer wraps the checked IOException because field initialisers cannot throw it. JUnit
     * creates a fresh instance per test, so each test gets two new servers.
     */
    private final LocalServer octo = newServer();
    private final LocalServer checkout = newServer();

    @AfterEach
    void stop() {
        octo.close();
        checkout.close();
    }

    @Test
    void fiscalReceiptIsFetchedWithTheShopCredentials() {
        // The answer has no message or dateTime, and the expected FiscalData below holds null in
        // those two positions.
        octo.answer("/fiscal-data", "{\"error\":0,\"data\":{\"phone\":\"998901234567\",\"code\":0,"
                + "\"terminalID\":\"T1\",\"receiptId\":42,\"fiscalSign\":\"FS\",\"qrCodeURL\":\"https://q\"}}");

        FiscalData receipt = client(octo.url()).build().fiscal().receipt("uuid-1");

        assertEquals(new FiscalData("998901234567", 0, null, "T1", 42, null, "FS", "https://q"), receipt);
        LocalServer.Request sent = octo.requests.get(0);
        assertEquals("POST", sent.method());
        // The shop id and secret come from the client builder, not from the call, so receipt needs
        // only the payment UUID.
        assertEquals("{\"payment_uuid\":\"uuid-1\",\"octo_shop_id\":7,\"octo_secret\":\"s3cret\"}",
                sent.body().toString());
    }

    @Test
    void payoutIsInitedExecutedAndCheckedWithOneLogin() {
        // Each call is answered by a different server: init and execute by the base URL, the
        // status lookup by the separate checkout URL.
        octo.answer(LOGIN, TOKEN).answer(INIT, INITED)
                .answer("/api/payouts/payout", "{\"error\":0,\"data\":{\"octoPayoutUUID\":\"p-1\",\"status\":\"PENDING\"}}");
        checkout.answer("/api/payouts/payout_info/p-1",
                "{\"error\":0,\"data\":{\"octoPayoutUUID\":\"p-1\",\"status\":\"SUCCEEDED\",\"maskedPan\":\"986012******1234\"}}");
        PayoutsApi payouts = client(octo.url()).payoutLogin("merchant").payoutPassword("pw")
                .payoutCheckoutUrl(checkout.url()).build().payouts();

        PayoutInit init = payouts.init(payoutRequest());
        assertEquals(new BigDecimal("5000"), init.totalAmount());
        // PENDING comes from the execute answer, not from INITED, so this shows execute parses its
        // own response.
        assertEquals(PayoutStatus.PENDING, payouts.execute(init.octoPayoutUUID()).status());
        assertEquals("986012******1234", payouts.status("p-1").maskedPan());

        // Three payout calls share one token, so only one login is expected; requests.get(0) is
        // therefore that login.
        assertEquals(1, octo.count(LOGIN));
        assertEquals("{\"login\":\"merchant\",\"password\":\"pw\"}", octo.requests.get(0).body().toString());
        LocalServer.Request initSent = octo.requests.get(1);
        assertEquals("Bearer t1", initSent.authorization());
        // CardExpiry.of(2027, 3) is sent as "2703": two-digit year, then two-digit month.
        assertEquals("9860123412341234", initSent.body().at("/userData/pan").asText());
        assertEquals("2703", initSent.body().at("/userData/exp").asText());
        assertEquals("UZS", initSent.body().get("currency").asText());
        // The status lookup is a GET to the checkout server, yet it carries the token obtained
        // from the base server.
        assertEquals("GET", checkout.requests.get(0).method());
        assertEquals("Bearer t1", checkout.requests.get(0).authorization());
    }

    @Test
    void transportErrorsAreTyped() {
        // The first answer is an HTTP 200 with a non-zero error code; the other two are HTTP
        // errors, one with a non-JSON body and one with an OK-looking body.
        octo.answer("/fiscal-data", "{\"error\":2,\"errMessage\":\"Wrong secret\",\"apiMessageForDevelopers\":\"dev\",\"data\":null}")
                .answer("/api/payouts/payout_info/p-1", 502, "<html>Bad gateway</html>")
                .answer("/api/payouts/payout", 500, "{\"error\":0}");
        OctoClient client = client(octo.url()).payoutLogin("m").payoutPassword("pw").build();
        // Registering the login answer after build is fine, since building sends nothing.
        octo.answer(LOGIN, TOKEN);

        OctoApiException api = assertThrows(OctoApiException.class, () -> client.fiscal().receipt("uuid-1"));
        assertEquals(OctoError.WRONG_SECRET, api.error());
        assertEquals("Wrong secret", api.errMessage());
        assertEquals("dev", api.apiMessageForDevelopers());
        // No checkout URL is set here, so the status lookup reaches the base server and gets its
        // 502 answer.
        assertThrows(OctoNetworkException.class, () -> client.payouts().status("p-1"));
        // A 500 status counts as a network failure even though its body reports error 0.
        assertThrows(OctoNetworkException.class, () -> client.payouts().execute("p-1"));
        // Port 1 is expected to refuse connections, so this exercises the connect-failure path.
        assertThrows(OctoNetworkException.class, () -> client("http://localhost:1").build().fiscal().receipt("u"));
    }

    @Test
    void payoutTokenIsRenewedOnError104AndNearExpiry() {
        String expired = "{\"error\":104,\"errMessage\":\"Invalid token\"}";
        // The test relies on the two INIT answers being used in turn: the first returns error 104,
        // then a fresh login and a retry get INITED. That is why two logins are counted below.
        octo.answer(LOGIN, TOKEN).answer(INIT, expired).answer(INIT, INITED);
        PayoutsApi payouts = client(octo.url()).payoutLogin("m").payoutPassword("pw").build().payouts();

        assertEquals("p-1", payouts.init(payoutRequest()).octoPayoutUUID());
        assertEquals(2, octo.count(LOGIN));

        try (LocalServer rejecting = newServer()) {
            rejecting.answer(LOGIN, TOKEN).answer(INIT, expired);
            PayoutsApi stale = client(rejecting.url()).payoutLogin("m").payoutPassword("pw").build().payouts();
            // When every INIT returns 104, the client retries once after logging in again and then
            // throws the 104. That gives exactly two INIT requests, not an endless loop.
            assertEquals(104, assertThrows(OctoApiException.class, () -> stale.init(payoutRequest())).errorCode());
            assertEquals(2, rejecting.count(INIT));
        }
        try (LocalServer shortLived = newServer()) {
            // A 30-second lifetime counts as near expiry, so the second init logs in again before
            // sending; with 1800 seconds (above) it does not.
            shortLived.answer(LOGIN, "{\"error\":0,\"data\":{\"access_token\":\"t\",\"expires_in\":30}}").answer(INIT, INITED);
            PayoutsApi renewing = client(shortLived.url()).payoutLogin("m").payoutPassword("pw").build().payouts();
            renewing.init(payoutRequest());
            renewing.init(payoutRequest());
            assertEquals(2, shortLived.count(LOGIN));
        }
    }

    @Test
    void invalidInputIsRefusedBeforeAnyRequest() {
        OctoClient client = client(octo.url()).build();

        // A blank UUID is refused.
        assertThrows(OctoValidationException.class, () -> client.fiscal().receipt(" "));
        // The payout calls are refused because no payout login or password was given to the
        // builder.
        assertThrows(OctoValidationException.class, () -> client.payouts().status("p-1"));
        assertThrows(OctoValidationException.class, () -> client.payouts().login());
        // A builder with no shop id, or with a blank secret, fails in build.
        assertThrows(OctoValidationException.class, () -> OctoClient.builder().secret("s").build());
        assertThrows(OctoValidationException.class, () -> OctoClient.builder().shopId(1).secret(" ").build());
        // None of the refusals above may reach the server.
        assertTrue(octo.requests.isEmpty());
    }

    @Test
    void payoutHostsDefaultToTheBaseUrl() {
        octo.answer(LOGIN, TOKEN).answer("/api/payouts/payout_info/p-1", "{\"error\":0,\"data\":{\"status\":\"FAILED\"}}");

        // Without payoutCheckoutUrl, payout_info is served by the base URL, and "FAILED" maps to
        // PayoutStatus.FAILED.
        Object status = client(octo.url()).payoutLogin("m").payoutPassword("pw").build().payouts().status("p-1").status();

        assertEquals(PayoutStatus.FAILED, status);
    }

    /**
     * A valid payout request, shared with RequestRulesTest as its known-good baseline.
     */
    static InitPayoutRequest payoutRequest() {
        return InitPayoutRequest.builder()
                .recipient(RecipientData.builder().lastName("Karimov").firstName("Aziz")
                        .pan("9860123412341234").expiry(CardExpiry.of(2027, 3)).build())
                .sender(SenderData.builder().lastName("Sobirov").firstName("Olim").pinfl("12345678901234").build())
                .amount(new BigDecimal("5000"), Currency.UZS)
                .cardType(CardVendor.HUMO)
                .productId("prize")
                .description("Prize payout")
                .build();
    }

    private static OctoClient.Builder client(String url) {
        return OctoClient.builder().shopId(7).secret("s3cret").baseUrl(url);
    }

    private static LocalServer newServer() {
        try {
            return new LocalServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
