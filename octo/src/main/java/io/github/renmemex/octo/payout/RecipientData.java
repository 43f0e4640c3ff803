/*
 * Immutable card and identity details of the payee, created through a Builder whose build()
 * insists on last name, first name, PAN and expiry. The remaining five fields are optional and
 * unchecked. PayoutsApi.init writes them into userData only when they are non-blank, using its own
 * key names such as recipientPinfl and recipientBirthDate. Values are stored as given, with no
 * format checks on PAN, phone, email or dates.
 */
package io.github.renmemex.octo.payout;

import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.model.CardExpiry;

/**
 * The recipient card the money is sent to (wire key {@code userData}): last/first name, PAN,
 * expiry, plus optional payee identity (PINFL, phone, email, birth date, user id).
 */
public final class RecipientData {

    private final String lastName;
    private final String firstName;
    private final String pan;
    /**
     * Serialised via CardExpiry.toApiValue() in the request body; it is required, so it is never
     * null on a built instance.
     */
    private final CardExpiry expiry;
    /**
     * Optional; null or blank means the key is omitted from the request.
     */
    private final String pinfl;
    private final String birthDate;
    private final String userId;
    private final String phone;
    private final String email;

    /**
     * Copies builder references once, so changing the builder after build() leaves this object
     * unchanged.
     */
    private RecipientData(Builder b) {
        this.lastName = b.lastName;
        this.firstName = b.firstName;
        this.pan = b.pan;
        this.expiry = b.expiry;
        this.pinfl = b.pinfl;
        this.birthDate = b.birthDate;
        this.userId = b.userId;
        this.phone = b.phone;
        this.email = b.email;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String lastName() {
        return lastName;
    }

    public String firstName() {
        return firstName;
    }

    public String pan() {
        return pan;
    }

    public CardExpiry expiry() {
        return expiry;
    }

    public String pinfl() {
        return pinfl;
    }

    public String birthDate() {
        return birthDate;
    }

    public String userId() {
        return userId;
    }

    public String phone() {
        return phone;
    }

    public String email() {
        return email;
    }

    /**
     * Each setter overwrites the previous value and returns the builder for chaining; nothing is
     * checked until build().
     */
    public static final class Builder {
        private String lastName;
        private String firstName;
        private String pan;
        private CardExpiry expiry;
        private String pinfl;
        private String birthDate;
        private String userId;
        private String phone;
        private String email;

        public Builder lastName(String v) {
            this.lastName = v;
            return this;
        }

        public Builder firstName(String v) {
            this.firstName = v;
            return this;
        }

        public Builder pan(String v) {
            this.pan = v;
            return this;
        }

        public Builder expiry(CardExpiry v) {
            this.expiry = v;
            return this;
        }

        public Builder pinfl(String v) {
            this.pinfl = v;
            return this;
        }

        public Builder birthDate(String v) {
            this.birthDate = v;
            return this;
        }

        public Builder userId(String v) {
            this.userId = v;
            return this;
        }

        public Builder phone(String v) {
            this.phone = v;
            return this;
        }

        public Builder email(String v) {
            this.email = v;
            return this;
        }

        /**
         * Checks run in order and stop at the first failure; a whitespace-only name or PAN counts
         * as missing. Example: a builder with only pan and expiry set fails with "RecipientData:
         * lastName is required".
         */
        public RecipientData build() {
            require(lastName != null && !lastName.isBlank(), "lastName is required");
            require(firstName != null && !firstName.isBlank(), "firstName is required");
            require(pan != null && !pan.isBlank(), "pan is required");
            require(expiry != null, "expiry is required");
            return new RecipientData(this);
        }

        /**
         * Throws with a "RecipientData: " prefix so the message shows which class failed.
         */
        private static void require(boolean ok, String msg) {
            if (!ok) {
                throw new OctoValidationException("RecipientData: " + msg);
            }
        }
    }
}
