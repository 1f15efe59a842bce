/*
 * Maps each Country ordinal to a case number: Germany 1, Netherlands 2, every other country 0 from
 * the array default; a caught NoSuchFieldError leaves its entry at 0.
 */
package com.elnerio.android.lib.dialog;

import com.elnerio.android.lib.model.Country;

/** Switch case numbers by country ordinal. */
final class CountryOrdinalMap {
    static final int[] countryCases = new int[Country.values().length];

    static {
        try {
            countryCases[Country.Germany.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            countryCases[Country.Netherlands.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
