/*
 * Immutable, validated input for registering a payout, assembled through a fluent Builder. The
 * Builder's build() checks the required fields and rejects bad amounts or card vendors before the
 * request is constructed. PayoutsApi.init reads the accessors to fill the JSON body, and sends the
 * sender document and language only when they are set. The constructor copies builder state once,
 * so later changes to a Builder do not alter a request already built. Each build without an
 * explicit transaction id draws a fresh random UUID.
 */
package io.github.renmemex.octo.payout;

import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.model.CardVendor;
import io.github.renmemex.octo.model.Currency;
import io.github.renmemex.octo.model.Language;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * Input for {@code POST /api/payouts/init}. A blank or missing {@code shopTransactionId}
 * is replaced by a random UUID.
 */
public final class InitPayoutRequest {

    private final String shopTransactionId;
    private final RecipientData recipient;
    private final SenderData sender;
    private final SenderDocument senderDocument; // nullable
    private final BigDecimal amount;
    private final Currency currency;
    private final CardVendor cardType;
    private final String productId;
    private final String description;
    private final Language language; // nullable

    private InitPayoutRequest(Builder b) {
        // Blank counts as missing, so "  " also gets a UUID. Calling build() twice on one builder
        // without an id gives two requests with different ids.
        this.shopTransactionId = b.shopTransactionId == null || b.shopTransactionId.isBlank()
            ? UUID.randomUUID().toString() : b.shopTransactionId;
        this.recipient = b.recipient;
        this.sender = b.sender;
        this.senderDocument = b.senderDocument;
        this.amount = b.amount;
        this.currency = b.currency;
        this.cardType = b.cardType;
        this.productId = b.productId;
        this.description = b.description;
        this.language = b.language;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String shopTransactionId() {
        return shopTransactionId;
    }

    public RecipientData recipient() {
        return recipient;
    }

    public SenderData sender() {
        return sender;
    }

    public SenderDocument senderDocument() {
        return senderDocument;
    }

    public BigDecimal amount() {
        return amount;
    }

    public Currency currency() {
        return currency;
    }

    public CardVendor cardType() {
        return cardType;
    }

    /**
     * The OCT payout wire name for the card vendor — lowercase {@code "humo"}/{@code "uzcard"}.
     */
    public String cardTypeApiValue() {
        // Anything other than UZCARD maps to "humo". build() has already limited cardType to HUMO
        // or UZCARD, so this fallback only ever sees HUMO.
        return cardType == CardVendor.UZCARD ? "uzcard" : "humo";
    }

    public String productId() {
        return productId;
    }

    public String description() {
        return description;
    }

    public Language language() {
        return language;
    }

    public static final class Builder {
        private String shopTransactionId;
        private RecipientData recipient;
        private SenderData sender;
        private SenderDocument senderDocument;
        private BigDecimal amount;
        private Currency currency;
        private CardVendor cardType;
        private String productId;
        private String description;
        private Language language;

        public Builder shopTransactionId(String v) {
            this.shopTransactionId = v;
            return this;
        }

        public Builder recipient(RecipientData v) {
            this.recipient = v;
            return this;
        }

        public Builder sender(SenderData v) {
            this.sender = v;
            return this;
        }

        public Builder senderDocument(SenderDocument v) {
            this.senderDocument = v;
            return this;
        }

        /**
         * Amount and currency are set together because build() requires both; passing null for
         * either fails at build time.
         */
        public Builder amount(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
            return this;
        }

        /** HUMO or UZCARD only — OCT payouts do not support {@code bank_card}. */
        public Builder cardType(CardVendor v) {
            this.cardType = v;
            return this;
        }

        public Builder productId(String v) {
            this.productId = v;
            return this;
        }

        public Builder description(String v) {
            this.description = v;
            return this;
        }

        public Builder language(Language v) {
            this.language = v;
            return this;
        }

        /**
         * Checks run in order and the first failure throws, so its message names only that
         * problem. Null amounts are rejected before signum() is called, and a zero amount fails as
         * not positive because BigDecimal.ZERO.signum() is 0. Sender document and language are not
         * checked and may stay null.
         */
        public InitPayoutRequest build() {
            require(recipient != null, "recipient is required");
            require(sender != null, "sender is required");
            require(amount != null && currency != null, "amount(amount, currency) is required");
            require(amount.signum() > 0, "amount must be positive");
            require(cardType != null, "cardType is required");
            // Any other non-null CardVendor constant is rejected here.
            require(cardType == CardVendor.HUMO || cardType == CardVendor.UZCARD,
                "cardType must be HUMO or UZCARD (OCT payouts do not support bank_card)");
            require(productId != null && !productId.isBlank(), "productId is required");
            require(description != null && !description.isBlank(), "description is required");
            return new InitPayoutRequest(this);
        }

        /**
         * Prefixes every message with the class name, so the exception reads, for example,
         * "InitPayoutRequest: recipient is required".
         */
        private static void require(boolean ok, String msg) {
            if (!ok) {
                throw new OctoValidationException("InitPayoutRequest: " + msg);
            }
        }
    }
}
