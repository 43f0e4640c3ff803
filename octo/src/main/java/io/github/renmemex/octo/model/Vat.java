package io.github.renmemex.octo.model;

/** VAT handling for a basket item, sent on the wire as an integer. */
public enum Vat {

    /** No VAT ({@code 0}). */
    NONE(0),

    /** VAT included ({@code 1}). */
    INCLUDED(1);

    private final int code;

    Vat(int code) {
        this.code = code;
    }

    /** The integer value sent to the API. */
    public int code() {
        // The wire value is this integer, 0 or 1, not the enum name or its ordinal.
        return code;
    }
}
