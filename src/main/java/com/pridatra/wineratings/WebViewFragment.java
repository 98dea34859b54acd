package com.pridatra.wineratings;

import com.pridatra.wineratings.subscription.SubscribeWebView;

/**
 * The in-app web page screen LearnFragment opens: the same screen as the paywall's
 * SubscribeWebView, whose newInstance(title, url) it is called through.
 */
public class WebViewFragment extends SubscribeWebView {
}
