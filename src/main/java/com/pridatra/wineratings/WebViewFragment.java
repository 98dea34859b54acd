package com.pridatra.wineratings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows one page in an in-app WebView under its title. Use the {@link WebViewFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class WebViewFragment extends ContentFragment
{
    View view;
    String url = "";
    String title = "";

    public WebViewFragment()
    {
        // Required empty public constructor
    }

    /**
     * Title and url travel in the arguments bundle, so they survive when the fragment is recreated.
     */
    public static WebViewFragment newInstance(String title, String url)
    {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("url", url);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.subscribe_web_view, null);

        url = getArguments().getString("url");
        title = getArguments().getString("title");

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // Links stay inside this WebView instead of going to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);

        ((TextView) view.findViewById(R.id.title)).setText(title);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getMainActivity().onBackPressed();
            }
        });

        return view;
    }
}
