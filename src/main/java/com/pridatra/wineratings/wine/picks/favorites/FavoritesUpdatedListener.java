/*
 * Callback that receives the WineResults once the favorites list changes.
 */
package com.pridatra.wineratings.wine.picks.favorites;

import com.pridatra.wineratings.wine.results.WineResults;

public interface FavoritesUpdatedListener {
	public void onFavoritesUpdated(WineResults wineResults);
}
