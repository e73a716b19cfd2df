/*
 * Stand-in for the Base64 helper of a card-data encryption kit that no registry serves
 * (com.a.a): only the members that the project calls.
 */
package com.a.a;

import java.io.IOException;
import java.util.Base64;

public final class a {

    private a() {
    }

    /** Decodes Base64 text (line breaks allowed). */
    public static byte[] a(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64", e);
        }
    }
}
