package io.github.renmemex.octo.model;

/** The card vendor that produced a decline code. */
public enum CardVendor {

    /** A Humo-issued card. */
    HUMO,

    /** A Uzcard-issued card. */
    UZCARD,

    /** A generic/other bank card. */
    BANK_CARD
}
