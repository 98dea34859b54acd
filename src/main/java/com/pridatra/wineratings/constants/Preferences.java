package com.pridatra.wineratings.constants;

import android.util.Base64;

import java.nio.charset.Charset;

public class Preferences {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Obfuscates a value kept in the preferences (decode = false) or restores it (decode = true).
     */
    public static String awfulCrypto(String value, boolean decode) {
        if (decode) {
            return new String(Base64.decode(value, Base64.NO_WRAP), UTF_8);
        }
        return Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
    }
}
