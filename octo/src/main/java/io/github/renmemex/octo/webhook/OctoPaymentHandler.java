package io.github.renmemex.octo.webhook;

/**
 * Implemented by the application to receive OCTO payment notifications. An exception thrown here
 * answers OCTO with HTTP 500, so that it sends the notification again.
 */
public interface OctoPaymentHandler {

    /**
     * A payment made with {@code auto_capture=false} holds the funds ({@code waiting_for_capture}).
     *
     * @return {@code true} to capture the funds, {@code false} to cancel the payment
     */
    boolean onCaptureRequest(PaymentNotification notification);

    /** Any other status ({@code succeeded}, {@code canceled}, …). */
    void onStatusChange(PaymentNotification notification);
}
