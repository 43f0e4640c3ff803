/*
 * Immutable sender identity document, built through a Builder that requires all five fields. The
 * document itself is optional on InitPayoutRequest. When it is given, PayoutsApi.init sends every
 * field under detailSenderData, converting the type through DocType.apiValue(). Dates and
 * nationality stay plain strings with no format checks.
 */
package io.github.renmemex.octo.payout;

import io.github.renmemex.octo.exception.OctoValidationException;

/**
 * The sender's personal document, sent as {@code detailSenderData} when present.
 */
public final class SenderDocument {

    private final String nationality;
    /**
     * An enum rather than a string, so only the four DocType constants can be sent.
     */
    private final DocType docType;
    private final String seriesNumber;
    /**
     * Free-form string passed to the API unchanged, like birthDate.
     */
    private final String docExpires;
    private final String birthDate;

    /**
     * Copies builder state once; later builder changes do not affect this instance.
     */
    private SenderDocument(Builder b) {
        this.nationality = b.nationality;
        this.docType = b.docType;
        this.seriesNumber = b.seriesNumber;
        this.docExpires = b.docExpires;
        this.birthDate = b.birthDate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String nationality() {
        return nationality;
    }

    public DocType docType() {
        return docType;
    }

    public String seriesNumber() {
        return seriesNumber;
    }

    public String docExpires() {
        return docExpires;
    }

    public String birthDate() {
        return birthDate;
    }

    public static final class Builder {
        private String nationality;
        private DocType docType;
        private String seriesNumber;
        private String docExpires;
        private String birthDate;

        public Builder nationality(String v) {
            this.nationality = v;
            return this;
        }

        public Builder docType(DocType v) {
            this.docType = v;
            return this;
        }

        public Builder seriesNumber(String v) {
            this.seriesNumber = v;
            return this;
        }

        public Builder docExpires(String v) {
            this.docExpires = v;
            return this;
        }

        public Builder birthDate(String v) {
            this.birthDate = v;
            return this;
        }

        /**
         * Every field is mandatory. Checks run in declaration order and the first miss throws, so
         * a builder missing both docType and birthDate reports only "SenderDocument: docType is
         * required".
         */
        public SenderDocument build() {
            require(nationality != null && !nationality.isBlank(), "nationality is required");
            require(docType != null, "docType is required");
            require(seriesNumber != null && !seriesNumber.isBlank(), "seriesNumber is required");
            require(docExpires != null && !docExpires.isBlank(), "docExpires is required");
            require(birthDate != null && !birthDate.isBlank(), "birthDate is required");
            return new SenderDocument(this);
        }

        /**
         * Prefixes messages with the class name, matching the other payout builders.
         */
        private static void require(boolean ok, String msg) {
            if (!ok) {
                throw new OctoValidationException("SenderDocument: " + msg);
            }
        }
    }
}
