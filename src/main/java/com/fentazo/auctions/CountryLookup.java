package com.fentazo.auctions;

import java.util.Locale;

public class CountryLookup {

    /**
     * The country's name in the device's language for its ISO 3166 code ("US" gives "United
     * States" in English); null for a null code.
     */
    public static String getCountryName(final String countryCode) {
        if (countryCode == null) {
            return null;
        }
        return new Locale("", countryCode).getDisplayCountry();
    }
}
