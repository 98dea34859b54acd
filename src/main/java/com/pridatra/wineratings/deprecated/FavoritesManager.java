package com.pridatra.wineratings.deprecated;

/**
 * Singleton class for managing user's list of saved favorite wines. Favorites
 * list data is persisted via this class to a local file storing it's JSON
 * representation.
 */
public class FavoritesManager extends WineListManager {
    private FavoritesManager() {
        super(WineListType.FAVORITES);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that happen once.
     */
    private static class Holder {
        private static final FavoritesManager favoritesManager = new FavoritesManager();
    }

    public static FavoritesManager getInstance() {
        return Holder.favoritesManager;
    }
}
