package io.github.renmemex.octo.standin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for OCTO's HTTP API (octo.uz), whose servers can't be reached from here. It is not OCTO:
 * it keeps payments and payouts in memory and answers from the requests it got, in OCTO's envelope
 * ({@code {"error":0,"data":{…}}}, or a non-zero {@code error} with {@code errMessage}), so that the
 * SDK and the example application can run for real on this machine.
 *
 * <p>Settings (system properties, defaults matching the example application): {@code stand-in.port}
 * (8090), {@code stand-in.shop-id} (1234), {@code stand-in.secret}, {@code stand-in.notification-key},
 * {@code stand-in.payout-login} and {@code stand-in.payout-password}.
 *
 * <p>{@code POST /stand-in/notify} with {@code shop_transaction_id}, {@code status} and
 * {@code notify_url} plays OCTO's side of a payment: it sets the payment's status and posts the
 * signed notification to the shop, answering with the shop's HTTP status and body.
 */
public final class OctoStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final long shopId = Long.getLong("stand-in.shop-id", 1234);
    private final String secret = System.getProperty("stand-in.secret", "stand-in-secret");
    private final String notificationKey = System.getProperty("stand-in.notification-key", "stand-in-key");
    private final String payoutLogin = System.getProperty("stand-in.payout-login", "payout-user");
    private final String payoutPassword = System.getProperty("stand-in.payout-password", "payout-pass");

    /** Payments by shop_transaction_id; payouts by octoPayoutUUID. */
    private final Map<String, ObjectNode> payments = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> payouts = new ConcurrentHashMap<>();
    private final AtomicLong receipts = new AtomicLong();
    private final HttpClient http = HttpClient.newHttpClient();
    private volatile String accessToken;

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stand-in.port", 8090);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new OctoStandIn()::handle);
        // A notification waits for the shop, which may call back into /prepare_payment meanwhile.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("OCTO stand-in listening on http://localhost:" + port);
    }

    /** An answer with a non-zero OCTO error code. */
    private static final class Refusal extends RuntimeException {
        private final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Reply(int status, String body) {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            JsonNode req = "POST".equals(ex.getRequestMethod())
                    ? JSON.readTree(ex.getRequestBody()) : JSON.createObjectNode();
            reply = route(ex, ex.getRequestURI().getPath(), req);
        } catch (Refusal r) {
            reply = refusal(r.code, r.getMessage());
        } catch (JsonProcessingException e) {
            reply = refusal(1, "Wrong data format");
        } catch (IOException | InterruptedException e) {
            reply = new Reply(502, JSON.createObjectNode().put("stand_in_error", "shop unreachable: " + e).toString());
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.body());
        byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply.status(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply route(HttpExchange ex, String path, JsonNode req) throws IOException, InterruptedException {
        switch (path) {
            case "/prepare_payment":
                checkShop(req.path("octo_shop_id"), req.path("octo_secret"), 2);
                return data(payment(required(req, "shop_transaction_id"), req));
            case "/fiscal-data":
                checkShop(req.path("octo_shop_id"), req.path("octo_secret"), 2);
                return data(receipt(required(req, "payment_uuid")));
            case "/lk/login":
                return data(login(req));
            case "/stand-in/notify":
                return notifyShop(req);
            default:
                break;
        }
        if (!("Bearer " + accessToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            throw new Refusal(104, "Invalid or expired access token");
        }
        if (path.equals("/api/payouts/init")) {
            checkShop(req.path("octoShopId"), req.path("octoSecret"), 104);
            return data(initPayout(req));
        }
        if (path.equals("/api/payouts/payout")) {
            ObjectNode payout = payout(required(req, "octoPayoutUUID"));
            if (!"INIT".equals(payout.path("status").asText())) {
                throw new Refusal(206, "Payout is not awaiting execution");
            }
            String pan = payout.path("pan").asText();
            payout.put("status", "SUCCEEDED")
                    .put("maskedPan", pan.substring(0, Math.min(6, pan.length())) + "******"
                            + pan.substring(Math.max(0, pan.length() - 4)))
                    .put("payoutTime", LocalDateTime.now().format(TIME));
            return data(shown(payout));
        }
        if (path.startsWith("/api/payouts/payout_info/")) {
            return data(shown(payout(path.substring("/api/payouts/payout_info/".length()))));
        }
        throw new Refusal(1, "Unknown method " + path);
    }

    /** The payment for a shop transaction, created (status created) on first sight. */
    private ObjectNode payment(String shopTransactionId, JsonNode req) {
        return payments.computeIfAbsent(shopTransactionId, id -> {
            ObjectNode p = JSON.createObjectNode()
                    .put("shop_transaction_id", id)
                    .put("octo_payment_UUID", UUID.randomUUID().toString())
                    .put("status", "created")
                    .put("created", LocalDateTime.now().format(TIME))
                    .put("phone", req.at("/user_data/phone").asText(""));
            if (req.hasNonNull("total_sum")) {
                p.set("total_sum", req.get("total_sum"));
            }
            return p;
        });
    }

    private ObjectNode receipt(String paymentUuid) {
        ObjectNode p = payments.values().stream()
                .filter(candidate -> paymentUuid.equals(candidate.path("octo_payment_UUID").asText()))
                .findFirst().orElseThrow(() -> new Refusal(1, "Unknown payment_uuid " + paymentUuid));
        if (!p.has("receiptId")) {
            p.put("receiptId", receipts.incrementAndGet());
        }
        String terminal = "STANDIN" + shopId;
        String sign = sha1(paymentUuid).substring(0, 12);
        return JSON.createObjectNode()
                .put("phone", p.path("phone").asText())
                .put("code", 0)
                .put("message", "Receipt for " + p.path("shop_transaction_id").asText())
                .put("terminalID", terminal)
                .put("receiptId", p.path("receiptId").asLong())
                .put("dateTime", p.path("created").asText())
                .put("fiscalSign", sign)
                .put("qrCodeURL", "https://ofd.soliq.uz/check?t=" + terminal + "&r=" + p.path("receiptId").asLong()
                        + "&s=" + sign);
    }

    private ObjectNode login(JsonNode req) {
        if (!payoutLogin.equals(req.path("login").asText()) || !payoutPassword.equals(req.path("password").asText())) {
            throw new Refusal(104, "Wrong login or password");
        }
        accessToken = UUID.randomUUID().toString();
        return JSON.createObjectNode().put("access_token", accessToken).put("expires_in", 1800);
    }

    private ObjectNode initPayout(JsonNode req) {
        ObjectNode payout = JSON.createObjectNode()
                .put("shopTransactionId", req.path("shopTransactionId").asText())
                .put("octoPayoutUUID", UUID.randomUUID().toString())
                .put("status", "INIT")
                .put("currency", req.path("currency").asText())
                .put("cardType", req.path("cardType").asText())
                .put("description", req.path("description").asText())
                .put("createTime", LocalDateTime.now().format(TIME))
                .put("pan", req.at("/userData/pan").asText());
        payout.set("totalAmount", req.get("totalAmount"));
        payouts.put(payout.get("octoPayoutUUID").asText(), payout);
        return shown(payout);
    }

    /** What OCTO shows of a payout: all but the stored card number. */
    private static ObjectNode shown(ObjectNode payout) {
        return payout.deepCopy().without("pan");
    }

    private ObjectNode payout(String uuid) {
        ObjectNode payout = payouts.get(uuid);
        if (payout == null) {
            throw new Refusal(213, "Payout not found: " + uuid);
        }
        return payout;
    }

    /** Sets the payment's status and posts OCTO's signed notification to the shop. */
    private Reply notifyShop(JsonNode req) throws IOException, InterruptedException {
        String status = required(req, "status");
        ObjectNode payment = payment(required(req, "shop_transaction_id"), req).put("status", status);
        String uuid = payment.get("octo_payment_UUID").asText();
        String hashKey = UUID.randomUUID().toString();
        ObjectNode notification = JSON.createObjectNode()
                .put("shop_transaction_id", payment.get("shop_transaction_id").asText())
                .put("octo_payment_UUID", uuid)
                .put("status", status)
                .put("signature", sha1(notificationKey + hashKey + uuid + status))
                .put("hash_key", hashKey);
        notification.set("total_sum", payment.get("total_sum"));
        HttpResponse<String> shop = http.send(
                HttpRequest.newBuilder(URI.create(required(req, "notify_url")))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(notification.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
        return new Reply(shop.statusCode(), shop.body());
    }

    private void checkShop(JsonNode shop, JsonNode shopSecret, int code) {
        if (shop.asLong() != shopId || !secret.equals(shopSecret.asText())) {
            throw new Refusal(code, "Wrong secret");
        }
    }

    private static String required(JsonNode req, String key) {
        String value = req.path(key).asText("");
        if (value.isBlank()) {
            throw new Refusal(1, key + " is required");
        }
        return value;
    }

    private static Reply data(ObjectNode data) {
        ObjectNode body = JSON.createObjectNode().put("error", 0);
        body.set("data", data);
        return new Reply(200, body.toString());
    }

    private static Reply refusal(int code, String message) {
        ObjectNode body = JSON.createObjectNode().put("error", code).put("errMessage", message)
                .put("apiMessageForDevelopers", "OCTO stand-in: " + message);
        body.putNull("data");
        return new Reply(200, body.toString());
    }

    /** SHA-1 in upper-case hex. */
    private static String sha1(String text) {
        try {
            return HexFormat.of().withUpperCase().formatHex(
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
