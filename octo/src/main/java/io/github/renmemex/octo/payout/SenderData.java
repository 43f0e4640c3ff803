/*
 * Immutable sender identity built through a Builder that requires last name, first name and PINFL,
 * while middle name stays optional. PayoutsApi.init always writes the three required fields into
 * senderData and adds middleName only when it is non-blank.
 */
package io.github.renmemex.octo.payout;

import io.github.renmemex.octo.exception.OctoValidationException;

/**
 * The sender identity (wire key {@code senderData}). Required for every payout request.
 */
public final class SenderData {

    private final String lastName;
    private final String firstName;
    /**
     * Optional; may be null or blank, in which case init omits it.
     */
    private final String middleName;
    private final String pinfl;

    /**
     * Copies builder state once; later builder changes do not affect this instance.
     */
    private SenderData(Builder b) {
        this.lastName = b.lastName;
        this.firstName = b.firstName;
        this.middleName = b.middleName;
        this.pinfl = b.pinfl;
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

    public String middleName() {
        return middleName;
    }

    public String pinfl() {
        return pinfl;
    }

    public static final class Builder {
        private String lastName;
        private String firstName;
        private String middleName;
        private String pinfl;

        public Builder lastName(String v) {
            this.lastName = v;
            return this;
        }

        public Builder firstName(String v) {
            this.firstName = v;
            return this;
        }

        public Builder middleName(String v) {
            this.middleName = v;
            return this;
        }

        public Builder pinfl(String v) {
            this.pinfl = v;
            return this;
        }

        /**
         * The first missing field, checked in the order lastName, firstName, pinfl, throws. Blank
         * strings count as missing, so pinfl "  " fails with "SenderData: pinfl is required".
         */
        public SenderData build() {
            require(lastName != null && !lastName.isBlank(), "lastName is required");
            require(firstName != null && !firstName.isBlank(), "firstName is required");
            require(pinfl != null && !pinfl.isBlank(), "pinfl is required");
            return new SenderData(this);
        }

        /**
         * Prefixes messages with "SenderData: ", matching the other payout builders.
         */
        private static void require(boolean ok, String msg) {
            if (!ok) {
                throw new OctoValidationException("SenderData: " + msg);
            }
        }
    }
}
