package io.github.renmemex.octo.model;

/** The language of OCTO's payment pages and messages. */
public enum Language {

    /** Uzbek. */
    UZ("uz"),

    /** Russian. */
    RU("ru"),

    /** English. */
    EN("en");

    private final String apiValue;

    /**
     * Each constant name must stay the upper case of its apiValue, because the starter resolves
     * configured languages with valueOf.
     */
    Language(String apiValue) {
        this.apiValue = apiValue;
    }

    /** The wire value sent to the OCTO API. */
    public String apiValue() {
        return apiValue;
    }
}
