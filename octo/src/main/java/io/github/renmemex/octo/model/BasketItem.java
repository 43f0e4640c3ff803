/*
 * Models one receipt line as an immutable value made through a nested builder. Callers set fields
 * fluently on Builder, then build checks the required fields and the identity rule. Only if every
 * check passes does it hand the builder to the private constructor, which copies each field. A
 * failed check raises OctoValidationException with a BasketItem prefix, so no half-valid item can
 * exist.
 */
package io.github.renmemex.octo.model;

import io.github.renmemex.octo.exception.OctoValidationException;

import java.math.BigDecimal;

/** One line of a fiscal receipt. */
public final class BasketItem {

    private final String positionDesc;
    private final BigDecimal count;
    private final BigDecimal price;
    private final String spic;
    private final String packageCode;
    private final Vat vat;
    /**
     * Seller identity: a built item carries exactly one of inn or pinfl as non-blank, and the
     * other may be null or blank.
     */
    private final String inn;
    private final String pinfl;

    /**
     * Private, so build is the only way in. Because the fields are copied here, later builder
     * calls don't change an item already built.
     */
    private BasketItem(Builder builder) {
        this.positionDesc = builder.positionDesc;
        this.count = builder.count;
        this.price = builder.price;
        this.spic = builder.spic;
        this.packageCode = builder.packageCode;
        this.vat = builder.vat;
        this.inn = builder.inn;
        this.pinfl = builder.pinfl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String positionDesc() {
        return positionDesc;
    }

    public BigDecimal count() {
        return count;
    }

    public BigDecimal price() {
        return price;
    }

    public String spic() {
        return spic;
    }

    public String packageCode() {
        return packageCode;
    }

    public Vat vat() {
        return vat;
    }

    public String inn() {
        return inn;
    }

    public String pinfl() {
        return pinfl;
    }

    /** Builder for {@link BasketItem}. */
    public static final class Builder {

        private String positionDesc;
        private BigDecimal count;
        private BigDecimal price;
        private String spic;
        private String packageCode;
        private Vat vat;
        private String inn;
        private String pinfl;

        public Builder positionDesc(String positionDesc) {
            this.positionDesc = positionDesc;
            return this;
        }

        public Builder count(BigDecimal count) {
            this.count = count;
            return this;
        }

        public Builder price(BigDecimal price) {
            this.price = price;
            return this;
        }

        public Builder spic(String spic) {
            this.spic = spic;
            return this;
        }

        public Builder packageCode(String packageCode) {
            this.packageCode = packageCode;
            return this;
        }

        public Builder vat(Vat vat) {
            this.vat = vat;
            return this;
        }

        public Builder inn(String inn) {
            this.inn = inn;
            return this;
        }

        public Builder pinfl(String pinfl) {
            this.pinfl = pinfl;
            return this;
        }

        /** Build the item, validating required fields and the inn-xor-pinfl rule. */
        public BasketItem build() {
            require(positionDesc != null && !positionDesc.isBlank(), "positionDesc is required");
            // signum rejects zero and negatives but allows fractions: 0.5 passes, while 0 and -1
            // fail.
            require(count != null && count.signum() > 0, "count is required and must be > 0");
            // Zero is allowed, so a free line with price 0 passes while -0.01 fails.
            require(price != null && price.signum() >= 0, "price is required and must be >= 0");
            require(packageCode != null && !packageCode.isBlank(), "packageCode is required");
            require(vat != null, "vat is required");
            // Blank counts as unset, so inn "123" with pinfl "  " gives hasInn true and hasPinfl
            // false, which passes.
            boolean hasInn = inn != null && !inn.isBlank();
            boolean hasPinfl = pinfl != null && !pinfl.isBlank();
            // Comparing the two flags for inequality acts as xor, so setting both or neither
            // fails. spic is not checked at all.
            require(hasInn != hasPinfl,
                    "exactly one of inn (legal entity) or pinfl (individual entrepreneur) must be set");
            return new BasketItem(this);
        }

        private static void require(boolean ok, String message) {
            if (!ok) {
                throw new OctoValidationException("BasketItem: " + message);
            }
        }
    }
}
