/*
 * Keeps the app-wide list of feed stories and the paging state used to fetch more. Both load
 * methods set loading, send a FeedAPI request with this object as the Receiver and return;
 * onRequestSucceeded then replaces the list, or appends to it for a next-page request, and
 * notifies the single listener. A failed request clears loading, steps page back for next-page
 * requests and notifies no one.
 */
package com.pridatra.wineratings.feed;

import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.feed.FeedAPI;

import java.util.List;

public class StoryManager implements Receiver<FeedResults>
{
	private List<Story> stories;
	private boolean loading = false;
	private StoryListener listener = null;
	public int page = 1;
	/**
	 * True while the latest request is a next-page one; it picks append or replace on success and
	 * whether a failure rolls page back.
	 */
	public Boolean adding = false;

	public List<Story> getStories()
	{
		return stories;
	}

	public void setStories(List<Story> stories)
	{
		this.stories = stories;
	}

	private StoryManager()
	{

	}

	public StoryListener getListener()
	{
		return listener;
	}

	public void setListener(StoryListener listener)
	{
		this.listener = listener;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public static StoryManager getInstance()
	{
		return Holder.storyManager;
	}

	public boolean isInitialized()
	{
		// True once a successful load or setStories has stored a non-null list.
		return stories != null;
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * Requests page 1, and its results replace the list, so paging starts again after it. A category
	 * id of 0 is sent as 999.
	 */
	public void loadStories(int categoryId)
	{
		this.loading = true;
		adding = false;
		page = 1;

		categoryId = (categoryId == 0) ? 999 : categoryId;

		FeedAPI.getInstance().getFeed(this, categoryId, 1);
	}

	/**
	 * Requests the page after the current one and advances page before any response arrives; a
	 * failure takes it back. The add argument is not read.
	 */
	public void loadStories(int categoryId, Boolean add)
	{

		this.loading = true;
		adding = true;

		categoryId = (categoryId == 0) ? 999 : categoryId;

		FeedAPI.getInstance().getFeed(this, categoryId, this.getPage() + 1);
		this.setPage(this.getPage() + 1);
	}


	public void refreshStories(int categoryId)
	{
		this.loadStories(categoryId);
	}

	@Override
	public void onRequestSucceeded(FeedResults results)
	{

		if (stories != null && adding) {
			try {
				this.stories.addAll(results.getResults());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.stories = results.getResults();
		}

		loading = false;

		if (listener != null)
			listener.onStoriesLoaded();


	}

	@Override
	public void onRequestFailed(int error)
	{
		this.loading = false;
		// Undoes the advance made in loadStories(int, Boolean), so the next call asks for the same
		// page again.
		if (adding) this.setPage(this.getPage() - 1);
	}

	/**
	 * Linear scan returning the first story whose id equals storyId; null when no list is loaded
	 * or nothing matches.
	 */
	public Story findStoryById(String storyId)
	{
		if (stories == null)
			return null;

		for (Story story : stories)
		{
			if(story.getId().equals(storyId))
			{
				return story;
			}
		}

		return null;
	}

	private static class Holder
	{
		/**
		 * Built when getInstance first touches Holder; JVM class initialisation makes that happen
		 * once.
		 */
		private static final StoryManager storyManager = new StoryManager();
	}
}
