/*
 * Shows the news feed: a row of category pills filled from FeedAPI, a RecyclerView of stories fed
 * by the shared StoryManager, and, on landscape tablets, a child StoryFragment pane in R.id.story.
 * StoryManager reports back through onStoriesLoaded, which puts its stories into the adapter,
 * picks or keeps the story shown in the pane, and stops the refresh spinner. Tapping a pill,
 * pulling to refresh, reaching the list bottom and tapping retry all ask StoryManager to load,
 * with the category field as the shared current selection. The selected story id lives in the
 * adapter and is saved under current_story across state saves.
 */
package com.pridatra.wineratings.feed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.constants.Tab;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.feed.FeedAPI;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends ContentFragment implements StoryListener, Receiver<List<FeedCategories>> {

    /**
     * Root layout that setCategories and onResume search later, so both need onCreateView to have
     * run first.
     */
    private View feedView;
    private LinearLayout categories;
    /**
     * Every inflated pill card, kept so a tap can repaint all of them as unselected before
     * highlighting the tapped one.
     */
    private ArrayList<CardView> categoryCards = new ArrayList<>();

    private RecyclerView storyList;
    SwipeRefreshLayout swipeRefresh;
    private StoryManager storyManager;
    /**
     * Kept across onCreateView calls on the same instance; it is null only before the first view
     * is built, and that decides which branch onCreateView takes.
     */
    private StoryRecyclerAdapter storyAdapter = null;
    private CardView AskDrVinny;
    /**
     * Current category id sent to StoryManager on refresh, paging and retry; at build time a pill
     * is highlighted only if its id equals this value.
     */
    private int category = 999;
    /**
     * Action-bar title returned by getActionBarTitle and replaced by the pill name on each
     * category tap.
     */
    String title = Tab.getTitle("News");
    private String[] categoryList;

    public FeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        feedView = inflater.inflate(R.layout.fragment_feed, null);
        storyManager = StoryManager.getInstance();
        // Registers this fragment with StoryManager so that its loads report to onStoriesLoaded
        // and onImageLoaded.
        storyManager.setListener(this);

        swipeRefresh = feedView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.theme_red);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current category, then runs onResume again to recheck connectivity
                // and show or hide the no-internet view.
                setRefreshing(true);
                storyManager.refreshStories(category);
                onResume();
            }
        });

        storyList = feedView.findViewById(R.id.story_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        storyList.setLayoutManager(layoutManager);
        storyList.setHasFixedSize(true);
        AskDrVinny = feedView.findViewById(R.id.dr_vinny);
        // Opens a mail composer through ACTION_SEND with a plain-text question template filled in;
        // the category tap handler shows this card for category 2 and hides it for every other
        // category.
        AskDrVinny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mEmailIntent = new Intent(Intent.ACTION_SEND);
                mEmailIntent.setType("text/plain");
                mEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"submissions@mail.example"});
                mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dr. Vinny Submission");
                mEmailIntent.putExtra(Intent.EXTRA_TEXT, "Dr. Vinny Question Submission\n\nFrom:\n\nLocation:\n\nEmail:\n\n\nQuestion follows:");
                getContext().startActivity(mEmailIntent);
            }
        });

        // Pills are built later in onRequestSucceeded; nothing here waits for them.
        FeedAPI.getInstance().getFeedCategories(this);

        // A retained adapter means the view is being rebuilt, so the adapter is reattached and the
        // loaded stories applied again; in two-pane mode the selected story reopens in the pane.
        if (storyAdapter != null) {
            storyList.setAdapter(storyAdapter);
            onStoriesLoaded();
            if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape() && storyAdapter.getCurrentStory() != null) {
                Fragment pushFragment = StoryFragment.newInstance(storyAdapter.getCurrentStory());
                getChildFragmentManager().beginTransaction().replace(R.id.story, pushFragment).commit();
                storyAdapter.notifyDataSetChanged();
            }
        } else {

            //Create our adapter for the recyclerView.
            storyAdapter = new StoryRecyclerAdapter(getContext(), new StoryRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Story story) {

                    // A tap records the story as read, which moves it to the front of the history,
                    // and marks it current so the list restyles. It then opens in the side pane on
                    // landscape tablets, or as a pushed full-screen StoryFragment otherwise.
                    ReadArticles article = new ReadArticles(story.getId());
                    ReadArticlesManager.getInstance().add(article);

                    storyAdapter.setCurrentStory(story.getId());
                    storyAdapter.notifyDataSetChanged();

                    Fragment pushFragment = StoryFragment.newInstance(story.getId());
                    if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape()) {
                        getChildFragmentManager().beginTransaction().replace(R.id.story, pushFragment).commit();
                    } else {
                        pushFragment(pushFragment);
                    }

                    getMainActivity().getNewAnalytics().WS360(story.getTitle());

                }
            });

            //Bind the recycler view to the adapter
            storyList.setAdapter(storyAdapter);

            // Restores the selection saved by onSaveInstanceState; a missing key leaves the
            // adapter with no current story.
            if (savedInstanceState != null) {
                String currentStory = savedInstanceState.getString("current_story");
                if (currentStory != null)
                    storyAdapter.setCurrentStory(currentStory);
            }

            storyAdapter.notifyDataSetChanged();

            // Stories the shared manager already holds are shown at once; otherwise the spinner
            // starts and the first page loads, unless a load is already running.
            if (storyManager.isInitialized()) {
                onStoriesLoaded();
            } else {
                setRefreshing(true);

                if (!storyManager.isLoading())
                    storyManager.loadStories(0);
            }
        }

        // Paging: when the adapter reports the end of the list, more stories for the current
        // category are fetched unless a load is in progress. The work is posted to the
        // RecyclerView so it runs after this callback returns.
        storyAdapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                setRefreshing(true);
                if (!storyManager.isLoading()) {

                    storyList.post(new Runnable() {
                        @Override
                        public void run() {
                            StoryManager.getInstance().loadStories(category, true);
                            if (storyManager.isInitialized()) {
                                onStoriesLoaded();
                            } else {
                                setRefreshing(true);

                                if (!storyManager.isLoading())
                                    storyManager.loadStories(category, true);
                            }
                        }
                    });
                }
            }
        });

        return feedView;
    }

    @Override
    public void onRequestSucceeded(List<FeedCategories> result) {
        // Move the last category to the front of the list
        FeedCategories lastCategory = result.get(result.size() - 1);

        result.add(0, lastCategory);
        result.remove(result.size() - 1);

        // The response can arrive after the fragment has detached, and building pills then needs
        // an inflater and resources it no longer has.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        setCategories(result);
    }

    private void setCategories(List<FeedCategories> result) {
        categories = feedView.findViewById(R.id.categories);
        // Each category becomes one inflated pill, appended to the categories row in list order.
        for (FeedCategories c : result) {
            final int categoryId = c.getId();
            View pill = getLayoutInflater().inflate(R.layout.feed_category_selector, null);
            categories.addView(pill);
            TextView text = pill.findViewById(R.id.text);

            text.setText(c.getName());
            final CardView card = pill.findViewById(R.id.card);
            categoryCards.add(card);

            if (categoryId == category) {
                card.setCardBackgroundColor(getResources().getColor(R.color.theme_red));
                text.setTextColor(Color.WHITE);
            }

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // On a selection change, AskDrVinny is shown only for category 2 and every
                    // pill is repainted as unselected before the tapped one is highlighted. The
                    // new category loads with the page set to 1, the title updates, and the list
                    // scrolls to the top.
                    setRefreshing(true);
                    if (categoryId == 2) {
                        AskDrVinny.setVisibility(View.VISIBLE);
                    } else {
                        AskDrVinny.setVisibility(View.GONE);
                    }
                    for (CardView c : categoryCards) {
                        c.setCardBackgroundColor(Color.WHITE);
                        ((TextView) c.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.theme_red));
                    }
                    card.setCardBackgroundColor(getResources().getColor(R.color.theme_red));
                    text.setTextColor(Color.WHITE);
                    storyManager.loadStories(categoryId);
                    storyManager.setPage(1);
                    category = categoryId;
                    title = c.getName();
                    getMainActivity().setTitle(title);
                    storyList.getLayoutManager().smoothScrollToPosition(storyList, null, 0);
                    storyAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen-view event is sent only when pageIsVisible reports this page as shown.
        if (pageIsVisible())
            getMainActivity().getNewAnalytics().screenView("news_feed", "feed");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected story id so that a recreated fragment can restore it in onCreateView.
        if (storyAdapter != null)
            outState.putString("current_story", storyAdapter.getCurrentStory());
    }

    @Override
    public void onStoriesLoaded() {
        // Runs from StoryManager, from onCreateView and from paging; it always refreshes the
        // adapter data and clears the spinner, even when the fragment is not added.
        storyAdapter.setStories(storyManager.getStories());

        if (isAdded()) {
            Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.story);
            // With no story pane yet, a null or empty list shows a connection message. Otherwise,
            // on a landscape tablet, the current story opens and is marked read, or the first item
            // does when none is selected.
            if (currentFragment == null) {
                if (storyManager.getStories() == null) {
                    Toast.makeText(getActivity(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();
                } else if (storyManager.getStories().size() == 0) {
                    Toast.makeText(getActivity(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();
                } else {
                    if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape()) {
                        String story;
                        if (storyAdapter.getCurrentStory() != null) {
                            story = storyAdapter.getCurrentStory();
                        } else {
                            story = ((Story) storyAdapter.getItem(0)).getId();
                        }
                        Fragment pushFragment = StoryFragment.newInstance(story);
                        // commitAllowingStateLoss does not throw when state has already been
                        // saved, as plain commit would if this arrives late from a load.
                        getChildFragmentManager().beginTransaction().replace(R.id.story, pushFragment).commitAllowingStateLoss();
                        storyAdapter.setCurrentStory(story);
                        ReadArticles article = new ReadArticles(story);
                        ReadArticlesManager.getInstance().add(article);
                    }
                }
            } else if (currentFragment.getArguments() != null && !currentFragment.getArguments().getString("id").equals(storyAdapter.getCurrentStory())) {
                Fragment pushFragment = StoryFragment.newInstance(storyAdapter.getCurrentStory());
                getChildFragmentManager().beginTransaction().replace(R.id.story, pushFragment).commit();
            }
        }

        storyAdapter.notifyDataSetChanged();
        setRefreshing(false);
    }

    @Override
    public void onImageLoaded() {
        // An arriving image only needs the visible rows rebound.
        storyAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the flag to the pull-to-refresh spinner, which exists only once onCreateView has run.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            swipeRefresh.setRefreshing(true);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In two-pane mode the story pane supplies the menu; otherwise this fragment adds no
        // items.
        if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape()) {
            Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.story);
            if (currentFragment != null)
                currentFragment.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MainApplication.Device.isTablet() && MainApplication.Device.isLandscape()) {
            Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.story);
            // Returns false when there is no story pane, which leaves the item to other handlers.
            return currentFragment != null && currentFragment.onOptionsItemSelected(item);
        } else
            return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connectivity is checked on every resume. Offline, the retry overlay shows and the
        // spinner stops; online, the overlay hides.
        if (!MainApplication.Device.hasInternet()) {
            Toast.makeText(getContext(), "No Internet Connection. We\u2019re sorry, this feature requires an active Internet connection. Please double-check your network and try again.", Toast.LENGTH_SHORT).show();

            View noInternetView = feedView.findViewById(R.id.no_internet);
            noInternetView.setVisibility(View.VISIBLE);
            noInternetView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads the current category and runs onResume again, which hides the
                    // overlay once the connection is back.
                    swipeRefresh.setRefreshing(true);
                    storyManager.loadStories(category);
                    onResume();
                }
            });
            swipeRefresh.setRefreshing(false);

        } else {
            feedView.findViewById(R.id.no_internet).setVisibility(View.GONE);
        }
    }

    @Override
    public String getActionBarTitle() {
        return title;
    }

    @Override
    public void onRequestFailed(int statusCode) {
    }
}
