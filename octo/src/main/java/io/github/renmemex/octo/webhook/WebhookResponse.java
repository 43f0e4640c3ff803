package io.github.renmemex.octo.webhook;

/** The HTTP answer to an OCTO notification: a status code and a JSON body. */
public record WebhookResponse(int status, String body) {
}
