package io.github.renmemex.octo.payout;

/** Sender document type for {@code detailSenderData.docType}. */
public enum DocType {
    PASSPORT("PASSPORT"),
    DRIV_LIC("DRIV_LIC"),
    INS_POL("INS_POL"),
    ID_CARD("ID_CARD");

    /**
     * Kept apart from name(), so renaming a constant does not change what goes on the wire.
     */
    private final String apiValue;

    DocType(String apiValue) {
        this.apiValue = apiValue;
    }

    /** The exact wire value sent to OCT. */
    public String apiValue() {
        return apiValue;
    }
}
