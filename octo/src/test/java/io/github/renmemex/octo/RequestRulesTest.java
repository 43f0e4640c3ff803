/*
 * Checks the local validation in the request builders and value types: each one throws
 * OctoValidationException for missing, blank, zero or out-of-range input, and fills in or formats
 * its fields for the API. Most checks start from OctoClientTest's valid payout request and change
 * one field through copy, so a failure points at that field alone.
 */
package io.github.renmemex.octo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.renmemex.octo.exception.OctoValidationException;
import io.github.renmemex.octo.model.BasketItem;
import io.github.renmemex.octo.model.CardExpiry;
import io.github.renmemex.octo.model.CardVendor;
import io.github.renmemex.octo.model.Currency;
import io.github.renmemex.octo.model.Vat;
import io.github.renmemex.octo.payout.DocType;
import io.github.renmemex.octo.payout.InitPayoutRequest;
import io.github.renmemex.octo.payout.RecipientData;
import io.github.renmemex.octo.payout.SenderData;
import io.github.renmemex.octo.payout.SenderDocument;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class RequestRulesTest {

    @Test
    void payoutRequestBuildersRefuseIncompleteInput() {
        InitPayoutRequest valid = OctoClientTest.payoutRequest();
        // No shop transaction id was set, so build generates one.
        assertFalse(valid.shopTransactionId().isBlank());
        // The HUMO vendor is sent in lower case.
        assertEquals("humo", valid.cardTypeApiValue());

        // BANK_CARD is refused as a payout card type, while HUMO in the baseline is accepted.
        assertThrows(OctoValidationException.class, () -> copy(valid).cardType(CardVendor.BANK_CARD).build());
        assertThrows(OctoValidationException.class, () -> copy(valid).amount(BigDecimal.ZERO, Currency.UZS).build());
        assertThrows(OctoValidationException.class, () -> copy(valid).amount(BigDecimal.TEN, null).build());
        assertThrows(OctoValidationException.class, () -> copy(valid).description(" ").build());
        // Passing null explicitly removes the sender that copy had set.
        assertThrows(OctoValidationException.class, () -> copy(valid).sender(null).build());
        // This recipient has a four-digit pan and no expiry.
        assertThrows(OctoValidationException.class,
                () -> RecipientData.builder().lastName("A").firstName("B").pan("9860").build());
        // Last and first name alone are not enough for a sender; the baseline also has a pinfl.
        assertThrows(OctoValidationException.class, () -> SenderData.builder().lastName("A").firstName("B").build());
        // Nationality, type, series number and expiry are set, yet build still refuses this
        // document.
        assertThrows(OctoValidationException.class, () -> SenderDocument.builder().nationality("UZ")
                .docType(DocType.PASSPORT).seriesNumber("AA1234567").docExpires("2030-01-01").build());
    }

    @Test
    void basketItemNeedsExactlyOneOfInnOrPinfl() {
        // One builder is reused for every assertion below, so each line depends on the fields left
        // set by the ones before it.
        BasketItem.Builder item = BasketItem.builder().positionDesc("Tea").count(BigDecimal.ONE)
                .price(new BigDecimal("12000")).packageCode("1500").vat(Vat.INCLUDED);

        // Neither inn nor pinfl is set yet.
        assertThrows(OctoValidationException.class, item::build);
        assertEquals("123456789", item.inn("123456789").build().inn());
        // inn "123456789" is still set, so adding a pinfl makes both present and build refuses.
        assertThrows(OctoValidationException.class, () -> item.pinfl("12345678901234").build());
        // A blank inn counts as absent, leaving only the pinfl, which is valid.
        assertEquals("12345678901234", item.inn(" ").build().pinfl());
        // The identifiers are valid at this point, so only the zero count is refused.
        assertThrows(OctoValidationException.class, () -> item.count(BigDecimal.ZERO).build());
    }

    @Test
    void cardExpiryIsSentAsTwoDigitYearAndMonth() {
        assertEquals("2703", CardExpiry.of(2027, 3).toApiValue());
        // Two-digit years are accepted as given: year 5 and month 12 give "0512".
        assertEquals("0512", CardExpiry.of(5, 12).toApiValue());
        // 2100 is refused, as are months 13 and 0.
        assertThrows(OctoValidationException.class, () -> CardExpiry.of(2100, 1));
        assertThrows(OctoValidationException.class, () -> CardExpiry.of(27, 13));
        assertThrows(OctoValidationException.class, () -> CardExpiry.of(27, 0));
    }

    /**
     * The builder is rebuilt from the valid request without its shop transaction id, so each
     * variant differs from the baseline only in the field the test then overrides.
     */
    private static InitPayoutRequest.Builder copy(InitPayoutRequest r) {
        return InitPayoutRequest.builder().recipient(r.recipient()).sender(r.sender())
                .amount(r.amount(), r.currency()).cardType(r.cardType())
                .productId(r.productId()).description(r.description());
    }
}
