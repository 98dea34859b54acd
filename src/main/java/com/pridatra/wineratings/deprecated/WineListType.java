package com.pridatra.wineratings.deprecated;

/**
 * Identifier enum for wine list types
 */
public enum WineListType {FAVORITES,RECENTLY_VIEWED}
