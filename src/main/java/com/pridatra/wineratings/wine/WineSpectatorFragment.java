/*
 * Displays the static fragment_wine_spectator layout as a content fragment; it is inflated without
 * a parent, so the container's layout parameters are not applied to its root.
 */
package com.pridatra.wineratings.wine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;

public class WineSpectatorFragment extends ContentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_spectator, null);
    }
}
