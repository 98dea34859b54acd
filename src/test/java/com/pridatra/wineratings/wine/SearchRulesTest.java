/*
 * Checks two parts of the request a results screen sends. Criteria joins its filters' query terms
 * with AND and gives null when it holds only the term-less list chip. Sort.Type names the
 * lower-case server key and flips between the two directions of one field.
 */
package com.pridatra.wineratings.wine;

import com.pridatra.wineratings.wine.filter.Filter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The search text and sort key that results screens send to the server.
 */
public class SearchRulesTest {

    @Test
    public void criteriaJoinsFiltersWithAndLeavingOutTheListChip() {
        Criteria criteria = new Criteria(new Filter("WINE LIST", "Classic Wines (95-100 Points)", ""));
        // The list chip's query term is empty, so a criteria holding only that chip gives null
        // rather than an empty string.
        assertNull(criteria.toString());

        Filter red = new Filter("Color", "Red", "color:red");
        criteria.addFilter(red);
        criteria.addFilter(new Filter("Country", "France", "country:France"));
        assertEquals("color:red AND country:France", criteria.toString());

        criteria.removeFilter(red);
        assertEquals("country:France", criteria.toString());
    }

    @Test
    public void sortTypesNameTheServerKeyAndFlipOnlyTheDirection() {
        assertEquals("price_asc", Sort.Type.PRICE_ASC.toString());
        assertEquals("wine_list_desc", Sort.Type.WINE_LIST_DESC.toString());
        for (Sort.Type type : Sort.Type.values()) {
            // Stripping the _ASC or _DESC suffix leaves the field, e.g. PRICE_ASC gives PRICE.
            // Flip must keep that field, change the type, and come back to it when applied twice.
            String field = type.name().replaceAll("_(ASC|DESC)$", "");
            assertEquals(field, type.flip().name().replaceAll("_(ASC|DESC)$", ""));
            assertNotEquals(type, type.flip());
            assertEquals(type, type.flip().flip());
        }
        // A default Sort sends no key (null), yet it reports SCORE_DESC as its type.
        assertNull(new Sort().toString());
        assertEquals(Sort.Type.SCORE_DESC, new Sort().getType());
    }
}
