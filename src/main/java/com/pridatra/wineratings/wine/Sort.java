/*
 * Holds a serializable sort choice: a Type plus an optional display string, defaulting to
 * SCORE_DESC with no string. Type renders as its lowercase constant name, for example
 * "price_desc", and flip swaps ascending and descending for the same field.
 */
package com.pridatra.wineratings.wine;

import java.io.Serializable;

public class Sort implements Serializable {
    private final String string;
    private final Type type;

    /**
     * The default sort is highest score first, and its toString returns null.
     */
    public Sort() {
        type = Type.SCORE_DESC;
        string = null;
    }

    public Sort(Type type, String string) {
        this.type = type;
        this.string = string;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return string;
    }

    public enum Type {
        SCORE_ASC, SCORE_DESC, PRICE_ASC, PRICE_DESC, WINE_ASC, WINE_DESC,
        VINTAGE_ASC, VINTAGE_DESC,WINE_LIST_ASC,WINE_LIST_DESC,ONLINE_DATE_ASC,ONLINE_DATE_DESC;

        /**
         * The lowercase constant name, for example VINTAGE_ASC becomes "vintage_asc".
         */
        public String toString() {
            return name().toLowerCase();
        }

        /**
         * Each constant maps to its opposite direction, for example PRICE_ASC gives PRICE_DESC.
         * Every constant has a case, so the default branch only returns SCORE_DESC if a constant
         * is added without one.
         */
        public Type flip() {
            switch (this) {
                case SCORE_ASC:
                    return SCORE_DESC;
                case SCORE_DESC:
                    return SCORE_ASC;
                case PRICE_ASC:
                    return PRICE_DESC;
                case PRICE_DESC:
                    return PRICE_ASC;
                case WINE_ASC:
                    return WINE_DESC;
                case WINE_DESC:
                    return WINE_ASC;
                case VINTAGE_ASC:
                    return VINTAGE_DESC;
                case VINTAGE_DESC:
                    return VINTAGE_ASC;
                case WINE_LIST_ASC:
                    return WINE_LIST_DESC;
                case WINE_LIST_DESC:
                    return WINE_LIST_ASC;
                case ONLINE_DATE_ASC:
                    return ONLINE_DATE_DESC;
                case ONLINE_DATE_DESC:
                    return ONLINE_DATE_ASC;
                default:
                    return SCORE_DESC;
            }
        }
    }
}
