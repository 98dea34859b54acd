/*
 * Shows one story, chosen by the id in its arguments: a header image with a tap-to-toggle caption
 * panel, the title, a date and author line, an optional subtitle and the HTML body. onCreate looks
 * the story up in StoryManager, and onCreateView fills the views only when that lookup found it.
 * The body is kept as a mutable spannable so that ImageLoadTask can download each embedded image
 * off the main thread and swap its ImageSpan for one holding the sized drawable, setting the text
 * again after each swap. The options menu offers sharing and two body text sizes.
 */
package com.pridatra.wineratings.feed;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.Analytics;
import com.pridatra.wineratings.view.ShareMenu;
import com.pridatra.wineratings.view.Text;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StoryFragment extends ContentFragment
{
	private boolean isRead = false;

	/**
	 * Null when StoryManager had no loaded list or no story with the argument id; onCreateView,
	 * onStart and the share item all check for this.
	 */
	private Story story;
	/**
	 * Set in onCreateView only when the story exists, which is why the text size items check it
	 * for null.
	 */
	TextView htmlTextView;
	private View storyView;
	private ImageView imageAction;
	private TextView imageCaption;
	private TextView imageAuthor;
	private View imageInfo;
	/**
	 * Mutable body text that ImageLoadTask scans for image spans and edits in place; it is the
	 * same object shown in htmlTextView.
	 */
	SpannableStringBuilder htmlSpannable;
	/**
	 * Drawables fetched by ImageLoadTask, keyed by the span they came from; a span whose download
	 * threw has no entry.
	 */
	Map<ImageSpan, Drawable> images = new HashMap<>();

	public Story getStory()
	{
		return story;
	}

	/**
	 * The id goes into the arguments under "id", where onCreate reads it back, so it is kept when
	 * the system re-creates the fragment.
	 */
	public static StoryFragment newInstance(String id)
	{
		Bundle args = new Bundle();
		args.putString("id", id);
		StoryFragment fragment = new StoryFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public StoryFragment()
	{

	}

	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		// Only a restore from saved state runs this check: on a tablet in landscape, when the
		// parent is not a FeedFragment, the top entry of the child back stack is popped at once.
		if(savedInstanceState != null)
		{
			if(MainApplication.Device.isTablet() && MainApplication.Device.isLandscape() && !(getParentFragment() instanceof FeedFragment))
			{
				getChildFragmentManager().popBackStackImmediate();
			}
		}
	}

	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Null when the list is not loaded or the id is unknown; onCreateView then returns the
		// bare layout.
		story = StoryManager.getInstance().findStoryById(getArguments().getString("id"));
		getMainActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		storyView = inflater.inflate(R.layout.fragment_story, null);

		if(story != null)
		{
			if(story.getImage() != null)
			{
				Point size = new Point();
				getActivity().getWindowManager().getDefaultDisplay().getSize(size);
				// Asks for an image as wide as the display in pixels: on a 1080-pixel-wide screen
				// the URL ends in "?w=1080".
				String imageUri = story.getImage().getUrl() + "?w=" + size.x;

				// The image holder is shown when Picasso loads the image and hidden when loading
				// fails.
				Picasso.get()
					.load(imageUri)
					.into(storyView.findViewById(R.id.story_image), new Callback()
					{
						@Override
						public void onSuccess()
						{
							storyView.findViewById(R.id.image_holder).setVisibility(View.VISIBLE);
						}

						@Override
						public void onError(Exception e)
						{
							storyView.findViewById(R.id.image_holder).setVisibility(View.GONE);
						}
					});

				// The toggle is wired only when a caption exists; without one, tapping the image
				// does nothing here.
				if(story.getImage().getCaption() != null)
				{
					imageInfo = storyView.findViewById(R.id.image_info);
					imageAction = storyView.findViewById(R.id.image_action);
					imageCaption = storyView.findViewById(R.id.image_caption);
					imageCaption.setText(story.getImage().getCaption());
					imageAuthor = storyView.findViewById(R.id.image_author);
					if(story.getImage().getCredit() != null)
						imageAuthor.setText(story.getImage().getCredit());

					storyView.findViewById(R.id.image_holder).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 12 dp in pixels: at 480 dpi, 12 * 480 / 160 = 36.
							int margin = (int) (12 * (getResources().getDisplayMetrics().densityDpi / 160f));

							// imageInfo's visibility is the toggle state: GONE means the panel is
							// closed, so this tap opens it.
							if(imageInfo.getVisibility() == View.GONE)
							{
								imageCaption.setVisibility(View.VISIBLE);
								imageCaption.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.quick_fade_in));

								// The credit line appears only when it holds text, since a null
								// credit leaves it unset.
								if(imageAuthor.getText().length() > 0)
								{
									imageAuthor.setVisibility(View.VISIBLE);
									imageAuthor.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.quick_fade_in));
								}

								imageInfo.setVisibility(View.VISIBLE);
								imageInfo.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.quick_fade_in));
								imageAction.setImageDrawable(ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_menu_close_clear_cancel, null));
								// 8 dp in pixels; at 480 dpi padding is 24, giving left 12, top
								// 24, right 48 and bottom 36.
								int padding = (int) (8 * (getResources().getDisplayMetrics().densityDpi / 160f));
								imageAction.setPadding(padding / 2, padding, padding / 2 + margin, margin);
							}
							else
							{
								imageCaption.setVisibility(View.GONE);
								imageAuthor.setVisibility(View.GONE);
								imageInfo.setVisibility(View.GONE);
								imageAction.setImageDrawable(ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_menu_info_details, null));
								imageAction.setPadding(0, 0, margin, margin);
							}
						}
					});
				}
			}
			else
			{
				// Without an image the holder is hidden and no click toggle is set.
				storyView.findViewById(R.id.image_holder).setVisibility(View.GONE);
			}

			((TextView) storyView.findViewById(R.id.title)).setText(Text.fromHtml(story.getTitle()));

			StringBuilder date = new StringBuilder();

			date.append(story.getPublishedDate());
			// Produces "date  |  author", or the date alone when the author is null or empty.
			if(story.getAuthor() != null && story.getAuthor().length() > 0)
			{
                date.append("  |  ");
                date.append(story.getAuthor());
            }

            ((TextView)storyView.findViewById(R.id.date)).setText(date.toString());

			if(story.getSubtitle() != null && story.getSubtitle().length() > 0)
			{
                ((TextView) storyView.findViewById(R.id.subtitle)).setText(Text.fromHtml(story.getSubtitle()));
            } else {
                storyView.findViewById(R.id.subtitle).setVisibility(View.GONE);
            }

            htmlTextView = storyView.findViewById(R.id.content);
			htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());

			htmlSpannable = new SpannableStringBuilder();
			Spanned tempHtmlSpannable = Text.fromHtml(story.getHtml());

			// A SpannableStringBuilder result is used as is; anything else is copied, because
			// ImageLoadTask must remove and set spans on it.
			if(tempHtmlSpannable instanceof SpannableStringBuilder)
			{
				htmlSpannable = ((SpannableStringBuilder) tempHtmlSpannable);
			}
			else
			{
				htmlSpannable = new SpannableStringBuilder(tempHtmlSpannable);
			}

			htmlTextView.setText(htmlSpannable);

			// The thread pool lets this task run alongside other AsyncTasks instead of queueing
			// behind them on the serial executor.
			new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		return storyView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// A screen view is recorded only when the page is visible, with an empty title when there
		// is no story.
		if(!pageIsVisible()) return;

		Analytics.screenView("WS360 Story", story == null ? "" : story.getTitle());
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// On a tablet in landscape, a story fragment with no parent fragment is closed at once
		// through the activity's back handling.
		if(MainApplication.Device.isTablet() && MainApplication.Device.isLandscape() && getParentFragment() == null)
		{
			getMainActivity().onBackPressed();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.story_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items return true; any other id returns false so other handlers can take it.
		switch(item.getItemId())
		{
			case R.id.menu_item_share:
				if(story != null)
				{
					ShareMenu.newInstance(getActivity(), story).show();
				}
				return true;
			// Sizes are in scaled pixels, so they follow the user's font scale.
			case R.id.medium:
				item.setChecked(true);
				if(htmlTextView != null)
					htmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				return true;
			case R.id.large:
				item.setChecked(true);
				if(htmlTextView != null)
					htmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				return true;
		}
		return false;
	}

	/**
	 * Fetches the body's embedded images in the background and hands each span back to the main
	 * thread, one progress update per span.
	 */
	private class ImageLoadTask extends AsyncTask<Void, ImageSpan, Void>
	{
		/**
		 * Filled on the main thread in onPreExecute, then used for sizing in onProgressUpdate.
		 */
		DisplayMetrics metrics = new DisplayMetrics();

		@Override
		protected void onPreExecute()
		{
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Each image span is published whether it was already cached, just fetched or failed;
			// onProgressUpdate skips spans with no drawable.
			for(ImageSpan imgSpan : htmlSpannable.getSpans(0, htmlSpannable.length(), ImageSpan.class))
			{
				if(!images.containsKey(imgSpan))
				{
					try
					{
						// A malformed source throws MalformedURLException, which is an
						// IOException, so it is only printed like a failed download.
						URL url = new URL(imgSpan.getSource());
						InputStream in = url.openConnection().getInputStream();
						// A stream that does not decode gives a null drawable, which is stored and
						// later skipped.
						Drawable d = Drawable.createFromStream(in, null);
						in.close();
						images.put(imgSpan, d);
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
				}

				publishProgress(imgSpan);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(ImageSpan... values)
		{
			ImageSpan span = values[0];
			Drawable d = getImageFile(span);

			if(d != null)
			{
				// Scales by density times 3, then caps at the screen width: a 200 by 100 image at
				// density 2 becomes 1200 by 600, and on a 1080-pixel screen it becomes 1080 wide
				// and 100 * 1080 / 200 = 540 high.
				int MULTIPLIER = 3;

				int width = (int) (d.getIntrinsicWidth() * metrics.density * MULTIPLIER);
				int height = (int) (d.getIntrinsicHeight() * metrics.density * MULTIPLIER);

				if(width > metrics.widthPixels)
				{
					height = (d.getIntrinsicHeight() * metrics.widthPixels) / d.getIntrinsicWidth();
					width = metrics.widthPixels;
				}

				// The left edge sits at 25 pixels, so the drawn width is width minus 25.
				d.setBounds(25, 0, width, height);

				// A new span with the sized drawable and the same source takes the old span's
				// range.
				ImageSpan updatedSpan = new ImageSpan(d, span.getSource());
				int start = htmlSpannable.getSpanStart(span);
				int end = htmlSpannable.getSpanEnd(span);

				// The span is replaced only when it is in the text, offset 0 included, and covers at
				// least one character.
				if(start >= 0 && end > start)
				{
					htmlSpannable.removeSpan(span);
					htmlSpannable.setSpan(updatedSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// Setting the text again makes the view lay out the replaced span.
				htmlTextView.setText(htmlSpannable);
			}
		}

		private Drawable getImageFile(ImageSpan span)
		{
			return images.get(span);
		}
	}
}
