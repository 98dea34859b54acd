/*
 * Tags that ListFragmentAdapter reads to choose the icon shown on groups and children.
 */
package com.pridatra.wineratings.list;

public enum ListFragmentAction {

    EXPAND,
    NEXT,
    VIDEO

}
