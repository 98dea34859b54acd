/*
 * Singleton that owns the recently viewed list. The constructor creates an empty list, then asks
 * DataArchiver for one saved under recently_viewed and swaps it in if the stored object has the
 * right type. add puts a wine on the list and writes the whole list back under that key.
 */
package com.pridatra.wineratings.wine.picks.recently_viewed;

import android.util.Log;

import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineList;

public class RecentlyViewedManager {

	private static final String RECENTLY_VIEWED = "recently_viewed";
	RecentlyViewedWineList list;

	private RecentlyViewedManager()
	{
		list = new RecentlyViewedWineList();
		loadSavedList();
	}

	public static RecentlyViewedManager getInstance()
	{
		return Holder.recentlyViewedManager;
	}

	public void loadSavedList()
	{
		DataArchiver.getInstance().retrieveData(new Receiver<Object>()
		{
			@Override
			public void onRequestSucceeded(Object o)
			{
				// Anything else, including null, keeps the empty list; callers that already took
				// getList keep the earlier reference.
				if (o != null && o instanceof RecentlyViewedWineList)
					list = (RecentlyViewedWineList) o;
			}

			@Override
			public void onRequestFailed(int code)
			{
				Log.e("error", "status code:" + code);
			}
		}, RECENTLY_VIEWED);
	}

	public void storeSavedList()
	{
		DataArchiver.getInstance().storeData(list, RECENTLY_VIEWED);
	}

	public void add(Wine wine)
	{
		list.add(wine);
		Log.d("Recently Viewed", wine.getWineName());
		// RecentlyViewedWineList.add has already stored the list under its own key; this writes it
		// again under recently_viewed, the key that loadSavedList reads.
		storeSavedList();
	}

	public WineList getList()
	{
		return list;
	}

	public int getCount()
	{
		return list.getResults().size();
	}


	private static class Holder
	{
		private static final RecentlyViewedManager recentlyViewedManager = new RecentlyViewedManager();
	}

}
