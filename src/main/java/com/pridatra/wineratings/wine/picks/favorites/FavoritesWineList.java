/*
 * Favorites list whose add and remove go through WineAPI first. They change the local results only
 * when the request succeeds, and a failed request leaves the results as they were.
 */
package com.pridatra.wineratings.wine.picks.favorites;

import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineList;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class FavoritesWineList extends WineList
{
	/**
	 * An Otto bus restricted to the main thread; transient keeps it out of the serialized list.
	 */
	private transient Bus bus = new Bus(ThreadEnforcer.MAIN);
	/**
	 * Static, so every instance shares this one Sort object.
	 */
	public static Sort sort = new Sort("Date Added", false);

	public FavoritesWineList() {
		super(0, null, "User Favorites", sort);
	}


	public Bus getBus()
	{
		return bus;
	}

	@Override
	public void add(final Wine wine)
	{
		// getName() tells the service which list to change.
		WineAPI.getInstance().addWineToWineList(new Receiver<Boolean>()
		{
			@Override
			public void onRequestSucceeded(Boolean response)
			{
				getResults().add(wine);
			}

			@Override
			public void onRequestFailed(int code)
			{

			}

		}, wine, getName());

	}

	@Override
	public void remove(final Wine wine)
	{
		WineAPI.getInstance().removeWineFromWineList(new Receiver<Boolean>()
		{
			@Override
			public void onRequestSucceeded(Boolean response)
			{
				getResults().remove(wine);
			}

			@Override
			public void onRequestFailed(int code)
			{

			}

		}, wine, getName());
	}
}
