/*
 * Shows a title bar over a WebView that loads a URL passed in through newInstance's argument
 * bundle. A cancel button hands off to the activity's back handling. The arguments are read in
 * onCreateView, so title and url come from the bundle whenever the view is rebuilt.
 */
package com.pridatra.wineratings.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;

/**
 * A simple {@link ContentFragment} subclass.
 * Use the {@link SubscribeWebView#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubscribeWebView extends ContentFragment
{
  View view;
  /**
   * These empty defaults remain when the fragment has no arguments; getArguments then returns null
   * and the NullPointerException is caught.
   */
  String url = "";
  String title = "";

  public SubscribeWebView()
  {
    // Required empty public constructor
  }

  public static SubscribeWebView newInstance(String title, String url)
  {
    SubscribeWebView fragment = new SubscribeWebView();
    Bundle args = new Bundle();

    args.putString("title", title);
    args.putString("url", url);

    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.subscribe_web_view, null);

    try
    {
      url = getArguments().getString("url");
      title = getArguments().getString("title");
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }

    WebView webView = view.findViewById(R.id.web_view);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to a
    // browser.
    webView.setWebViewClient(new WebViewClient());
    webView.getSettings().setDomStorageEnabled(true);
    webView.loadUrl(url);

    ((TextView) view.findViewById(R.id.title)).setText(title);

    view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Closes through the activity's back handling rather than removing itself.
        getMainActivity().onBackPressed();
      }
    });


    return view;
  }

}
