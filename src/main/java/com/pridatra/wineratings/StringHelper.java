package com.pridatra.wineratings;

public class StringHelper {

    /**
     * Capitalises the first letter of each space-separated word.
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (wordStart && Character.isLetter(chars[i])) chars[i] = Character.toUpperCase(chars[i]);
            wordStart = Character.isWhitespace(chars[i]);
        }
        return new String(chars);
    }
}
