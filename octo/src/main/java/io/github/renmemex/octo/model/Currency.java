package io.github.renmemex.octo.model;

/** A currency accepted by OCTO. */
public enum Currency {

    /** Uzbek sum. */
    UZS,

    /** US dollar. */
    USD;

    /** The ISO 4217 code sent to the OCTO API. */
    public String code() {
        // The constant name is the wire code, so renaming a constant changes what is sent.
        return name();
    }
}
