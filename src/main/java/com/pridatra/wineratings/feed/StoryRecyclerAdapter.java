/*
 * Binds the story list to a RecyclerView, one card per story, with an ad row at every sixth
 * position for non-subscribers. getItemCount, getItemViewType and storyIndex all assume this same
 * row layout, so the ad interval has to change in all three together. onBindViewHolder fills each
 * card, highlights currentStoryId on tablets in landscape and asks the bottom-reached listener for
 * more stories as binding nears the end. setStories replaces the contents and moves one imageless
 * story to the second slot.
 */
package com.pridatra.wineratings.feed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.view.Text;

import java.util.ArrayList;
import java.util.List;

public class StoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<Story> stories;
	private String currentStoryId;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Original index plus one of the story moved by setStories, or -1 when none moved; only
	 * getItem reads it.
	 */
	private int featuredStory;

	private Context context;

	public StoryRecyclerAdapter(Context context, OnItemClickListener onItemClickListener)
	{
		this.stories = new ArrayList<>();
		this.currentStoryId = null;
		this.context = context;
		this.mOnItemClickListener = onItemClickListener;
		this.featuredStory = -1;
	}

	/**
	 * Copies the list, then moves the first story without an image to index 1. featuredStory
	 * records its original index plus one: an imageless story at index 4 moves to 1 and
	 * featuredStory becomes 5. It stays -1 when every story has an image or there is only one.
	 */
	public void setStories(List<Story> stories)
	{
		// The adapter keeps its own list, so later changes to the caller's list are not seen until
		// setStories runs again.
		this.stories.clear();

		if(stories != null)
		{
			int i;

			this.stories.addAll(stories);
			this.featuredStory = -1;

			for(i = 0; i < stories.size(); i++)
			{
				Story story = stories.get(i);

				if(story.getImage() == null && stories.size() > 1)
				{
					this.featuredStory = i + 1;
					this.stories.remove(story);
					this.stories.add(1, story);

					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView storyImage;
		public TextView description;
        public TextView date;
		public TextView drVinny;
		public CardView card;

		public ViewHolder(View itemView)
		{
			super(itemView);
			storyImage = itemView.findViewById(R.id.story_image);
			description = itemView.findViewById(R.id.title);
			date = itemView.findViewById(R.id.date);
			drVinny = itemView.findViewById(R.id.dr_vinny);
			card = itemView.findViewById(R.id.card);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		// Any view type other than an ad gets the story card layout.
		switch (viewType) {
			case ITEM_VIEW_TYPE_ADVERT: {


				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.ad_banner, parent, false);


				return new AdView(v);
			}
			default: {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.story_item_featured, parent, false);

				return new ViewHolder(v);
			}
		}



	}


	/**
	 * The bottom-reached callback fires only while this is false.
	 */
	Boolean loading = false;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		// Compares the bound row position with the story count: with 20 stories the callback fires
		// when row 17 is bound, and never once 50 or more are loaded.
		if (!loading && position == stories.size() - 3 && stories.size() < 50) {

			onBottomReachedListener.onBottomReached();

		}

		// Looked up for ad rows too; an ad position maps to the story just before it, so position
		// 6 gives index 5.
		final Story story = stories.get(storyIndex(position));

		switch (viewHolder.getItemViewType()) {
			case ITEM_VIEW_TYPE_STORY: {

				ViewHolder holder = (ViewHolder) viewHolder;

				holder.card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickListener.onItemClick(story);
					}
				});

				// Only tablets in landscape set a background: the current story gets light gray
				// and others white.
				if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape())
				{
					if (currentStoryId != null && story.getId().equals(currentStoryId))
					{
						holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.theme_lightest_gray));
					}
					else
					{
						holder.card.setCardBackgroundColor(Color.WHITE);
					}
				}

				// The label shows when the body, converted from HTML to plain text, starts with
				// either prefix.
				if (Text.fromHtml(story.getBody()).toString().startsWith("Dear Dr") || Text.fromHtml(story.getBody()).toString().startsWith("Dr Vinny")) {
					holder.drVinny.setVisibility(View.VISIBLE);
					holder.drVinny.setText(R.string.dr_vinny);
				} else {
					holder.drVinny.setVisibility(View.GONE);
				}

				holder.description.setText(Text.fromHtml(story.getTitle()));
				// Titles of stories that ReadArticlesManager reports as read are gray.
				if (ReadArticlesManager.getInstance().read(story.getId())) {
					holder.description.setTextColor(Color.GRAY);
				} else {
					holder.description.setTextColor(context.getResources().getColor(R.color.black));
				}
				holder.date.setText(story.getPublishedDateRelative());

				if (story.getImage() != null) {

					holder.storyImage.setVisibility(View.VISIBLE);
					// Any exception from Glide is ignored.
					try
					{
						Glide.with(context)
							.load(story.getImage().getUrl())
							.into(holder.storyImage);
					} catch (Exception e) {

					}
				}
				else {
					holder.storyImage.setVisibility(View.GONE);
				}
				break;
			}

			case ITEM_VIEW_TYPE_ADVERT: {

				AdView adHolder = ((AdView) viewHolder);
				// Each bind of an ad row builds a new request and loads the ad again.
				PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
				adHolder.adView.loadAd(adRequest);
				break;

			}

		}
	}

	// Maps an adapter position to a story index, skipping the interleaved ad slots
	private int storyIndex(int position)
	{
		// Position 13 gives story 11, since ad rows 6 and 12 come before it.
		return MainApplication.isSubscribed() ? position : position - (position / 6);
	}

	@Override
	public int getItemViewType(int position) {

		if (MainApplication.isSubscribed()) {
			return ITEM_VIEW_TYPE_STORY;
		} else if (position % 6 == 0 && position != 0) {
			return ITEM_VIEW_TYPE_ADVERT;
		} else {
			return ITEM_VIEW_TYPE_STORY;
		}
	}

	private static final int ITEM_VIEW_TYPE_STORY = 0;
	private static final int ITEM_VIEW_TYPE_ADVERT = 2;

	/**
	 * Has to be set before binding reaches the trigger row, since onBindViewHolder calls it
	 * without a null check.
	 */
	OnBottomReachedListener onBottomReachedListener;

	public class AdView extends RecyclerView.ViewHolder
	{
		public PublisherAdView adView;

		public AdView(View v)
		{
			super(v);
			adView = v.findViewById(R.id.publisherAdView);

		}
	}

	public interface OnItemClickListener
	{
		void onItemClick(Story item);
	}

	@Override
	public int getItemCount()
	{
		// Non-subscribers get an ad row after the first six stories and after every five more:
		// 20 stories give 23 rows.
		return MainApplication.isSubscribed() ?
			stories != null ? this.stories.size() : 0 :
			stories != null ? stories.size() + (stories.size() - 1) / 5 : 0;
	}

	/**
	 * With featuredStory 5, position 0 gives index 5, positions 1 to 5 give the index one lower
	 * and later positions stay as they are; a position past the list gives null.
	 */
	public Object getItem(int position)
	{
		if(featuredStory >= 0)
		{
			if(position == 0) position = featuredStory;
			else if(position <= featuredStory) position--;
		}

		if(position < stories.size())
		{
			return stories.get(position);
		}
		else
		{
			return null;
		}
	}

	public String getCurrentStory()
	{
		return currentStoryId;
	}

	/**
	 * Rebinds every row so the highlight moves to the new story.
	 */
	public void setCurrentStory(String currentStoryId)
	{
		this.currentStoryId = currentStoryId;

		notifyDataSetChanged();
	}

	public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {

		this.onBottomReachedListener = onBottomReachedListener;
	}
}
