package com.pridatra.wineratings.vintage_charts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;

/**
 * A short text on how to read the vintage charts.
 */
public class AboutVC extends ContentFragment {

    public static Fragment newInstance() {
        return new AboutVC();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_vc, container, false);
    }

    @Override
    public String getActionBarTitle() {
        return "About Vintage Charts";
    }
}
