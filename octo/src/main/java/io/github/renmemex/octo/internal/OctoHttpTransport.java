/*
 * Carries every JSON call the SDK makes to OCTO over one java.net.http client. postData serves
 * credential calls on the base URL, postNoAuth takes a full URL, and the bearer variants serve
 * token-authorised calls. All of them build a request with the same headers and timeout and pass
 * it to send. send turns I/O failure, interruption, a non-object body, an OCTO error code or a
 * non-2xx status into exceptions, in that order. Otherwise it returns the data object or the whole
 * body.
 */
package io.github.renmemex.octo.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.github.renmemex.octo.exception.OctoApiException;
import io.github.renmemex.octo.exception.OctoNetworkException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Sends JSON to OCTO and reads its envelope: a non-zero {@code error} becomes an
 * {@link OctoApiException}, otherwise the {@code data} object (or the whole body) is returned.
 */
public final class OctoHttpTransport {

    private final OctoConfig config;
    private final HttpClient http;

    public OctoHttpTransport(OctoConfig config) {
        this.config = config;
        // The connect timeout is fixed when the client is built; the request timeout is applied to
        // each request in request().
        this.http = HttpClient.newBuilder().connectTimeout(config.connectTimeout()).build();
    }

    /** POST to {@code baseUrl + path}; with {@code credentials}, adds {@code octo_shop_id} and {@code octo_secret}. */
    public JsonNode postData(String path, ObjectNode body, boolean credentials) {
        // The credentials are written into the caller's own body object and overwrite any fields
        // of the same name.
        if (credentials) {
            body.put("octo_shop_id", config.shopId());
            body.put("octo_secret", config.secret());
        }
        // The path is appended to the base URL as it is, so it needs its own leading slash.
        return postNoAuth(config.baseUrl() + path, body);
    }

    public JsonNode postNoAuth(String url, ObjectNode body) {
        return send(post(url, body));
    }

    public JsonNode postWithBearer(String url, ObjectNode body, String token) {
        return send(post(url, body).header("Authorization", "Bearer " + token));
    }

    public JsonNode getWithBearer(String url, String token) {
        return send(request(url).GET().header("Authorization", "Bearer " + token));
    }

    private HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(url))
                .timeout(config.requestTimeout())
                .header("Accept", "application/json");
    }

    private HttpRequest.Builder post(String url, ObjectNode body) {
        return request(url)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
    }

    private JsonNode send(HttpRequest.Builder request) {
        HttpResponse<String> response;
        try {
            response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new OctoNetworkException("OCTO request failed: " + e, e);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag; this sets it again
            // so callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new OctoNetworkException("OCTO request interrupted", e);
        }
        ObjectNode root;
        try {
            root = OctoJson.parseObject(response.body());
        } catch (JsonProcessingException e) {
            // An empty body, or JSON that is not an object, ends up here, with the HTTP status
            // kept in the message.
            throw new OctoNetworkException("OCTO answered HTTP " + response.statusCode() + " with no JSON object", e);
        }
        Integer error = OctoJson.intValue(root, "error");
        // The error field is checked before the HTTP status, so an OCTO error envelope sent with a
        // 4xx or 5xx status still becomes an OctoApiException; a missing or zero error counts as
        // success.
        if (error != null && error != 0) {
            throw new OctoApiException(error, OctoJson.text(root, "errMessage"),
                    OctoJson.text(root, "apiMessageForDevelopers"), OctoJson.text(root, "errDescription"));
        }
        if (response.statusCode() / 100 != 2) {
            throw new OctoNetworkException("OCTO answered HTTP " + response.statusCode(), null);
        }
        JsonNode data = root.get("data");
        // For example {"error":0,"data":{"status":"ok"}} returns the inner object, while a body
        // with no object data field is returned whole.
        return data != null && data.isObject() ? data : root;
    }
}
