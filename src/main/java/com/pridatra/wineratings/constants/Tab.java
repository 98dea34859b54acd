package com.pridatra.wineratings.constants;

/**
 * The tabs of MainActivity's pager, in order. The names are also the values of pref home_page.
 */
public class Tab {

    private static final String[] TABS = {"News", "Learn", "Explore", "Vintages", "Profile"};

    public static String[] AllTabs() {
        return TABS;
    }

    /**
     * The action bar title of a tab or screen.
     */
    public static String getTitle(String tab) {
        switch (tab) {
            case "News":
                return "News Feed";
            case "Vintages":
                return "Vintage Charts";
            default:
                return tab;
        }
    }
}
