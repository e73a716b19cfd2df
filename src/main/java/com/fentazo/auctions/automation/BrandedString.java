package com.fentazo.auctions.automation;

/**
 * A branded word in its singular and plural forms, e.g. the tenant's title for "artist".
 */
public class BrandedString {

    private String singular;
    private String plural;

    public BrandedString() {
    }

    public BrandedString(String singular, String plural) {
        this.singular = singular;
        this.plural = plural;
    }

    public String getSingular() {
        return singular;
    }

    public String getPlural() {
        return plural;
    }
}
