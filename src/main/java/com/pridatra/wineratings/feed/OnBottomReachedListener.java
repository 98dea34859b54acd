/*
 * Callback set on the story adapter; FeedFragment answers it by loading more stories.
 */
package com.pridatra.wineratings.feed;

public interface OnBottomReachedListener {
    void onBottomReached();
}
