/*
 * Callbacks for when the story list, or an image, has finished loading.
 */
package com.pridatra.wineratings.feed;

public interface StoryListener
{
	public void onStoriesLoaded();
	public void onImageLoaded();
}
