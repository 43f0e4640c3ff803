package io.github.renmemex.octo.model;

import io.github.renmemex.octo.exception.OctoValidationException;

import java.util.Locale;

/**
 * The card expiry exactly as OCTO expects it: {@code year % 100} as two digits and a two-digit month.
 * The SDK accepts either a two-digit year or a four-digit year and normalises to the two-digit value
 * when serialising.
 */
public record CardExpiry(int yearTwoDigits, int month) {

    /**
     * Canonical constructor accepting a two-digit year (0-99) and a month (1-12).
     *
     * @param yearTwoDigits the expiry year modulo 100 (0-99)
     * @param month the expiry month (1-12)
     */
    public CardExpiry {
        // of() also ends here, so both paths share these range checks. Calling the constructor
        // directly with 2027 is rejected, not reduced.
        if (yearTwoDigits < 0 || yearTwoDigits > 99) {
            throw new OctoValidationException("expiry year must be 0..99 (two digits), got " + yearTwoDigits);
        }
        if (month < 1 || month > 12) {
            throw new OctoValidationException("expiry month must be 1..12, got " + month);
        }
    }

    /**
     * Builds a {@code CardExpiry} from a two- or four-digit year. A four-digit year is reduced modulo
     * 100 and validated to the supported 2000..2099 range.
     *
     * @param year the expiry year (two-digit 0-99, or four-digit 2000-2099)
     * @param month the expiry month (1-12)
     * @return a {@code CardExpiry} ready to serialise
     * @throws OctoValidationException if the year or month is out of range
     */
    public static CardExpiry of(int year, int month) {
        int twoDigit;
        // Years 100..1999 and from 2100 up are rejected. Years 0..99 are taken as already
        // two-digit. A negative year falls through to the constructor, which rejects it.
        if (year >= 100) {
            // Treat as a four-digit year and reduce to two digits.
            if (year < 2000 || year > 2099) {
                throw new OctoValidationException("four-digit expiry year must be 2000..2099, got " + year);
            }
            // e.g. 2027 becomes 27.
            twoDigit = year % 100;
        } else {
            twoDigit = year;
        }
        return new CardExpiry(twoDigit, month);
    }

    /** The {@code expiry} string sent to the API, formatted as {@code YYMM}. */
    public String toApiValue() {
        // Both parts are zero-padded, e.g. year 5 and month 3 give "0503". Locale.ROOT keeps ASCII
        // digits whatever the default locale is.
        return String.format(Locale.ROOT, "%02d%02d", yearTwoDigits, month);
    }
}
