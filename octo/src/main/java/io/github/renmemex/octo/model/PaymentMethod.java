package io.github.renmemex.octo.model;

/** A payment method accepted by OCTO. */
public enum PaymentMethod {

    /** A generic bank card. */
    BANK_CARD("bank_card"),

    /** A Uzcard. */
    UZCARD("uzcard"),

    /** A Humo card. */
    HUMO("humo");

    private final String apiValue;

    PaymentMethod(String apiValue) {
        this.apiValue = apiValue;
    }

    /** The wire value sent to and read from the OCTO API. */
    public String apiValue() {
        // Use apiValue() on the wire, not name(). The lower-case strings differ from the constant
        // names, e.g. BANK_CARD is "bank_card".
        return apiValue;
    }
}
