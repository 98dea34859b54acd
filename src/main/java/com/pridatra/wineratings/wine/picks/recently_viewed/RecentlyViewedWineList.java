/*
 * Recently viewed list capped at size entries (20 unless setSize changes it), saving itself
 * through DataArchiver after every add or remove.
 */
package com.pridatra.wineratings.wine.picks.recently_viewed;

import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.WineListService;

import java.util.ArrayList;

public class RecentlyViewedWineList extends WineList
{
	private int size = 20;


	public RecentlyViewedWineList() {
		super(0, null, "Recently Viewed");

	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	@Override
	public void add(Wine wine)
	{
		// A wine seen again is removed first so it appears only once; that remove also stores the
		// list.
		if(getResults().contains(wine)) {
			remove(wine);
		}
		super.add(wine);
		// With size 20 and 21 results, only indices 0 to 19 are copied into the new list.
		if(getResults().size() > size) {
			setResults(new ArrayList<>(getResults().subList(0, size)));
		}
		DataArchiver.getInstance().storeData(this, WineListService.WINE_LIST + WineListService.RECENTLY_VIEWED);
	}

	@Override
	public void remove(Wine wine)
	{
		super.remove(wine);
		DataArchiver.getInstance().storeData(this, WineListService.WINE_LIST + WineListService.RECENTLY_VIEWED);
	}
}
