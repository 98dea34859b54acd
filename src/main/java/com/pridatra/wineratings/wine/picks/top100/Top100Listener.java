/*
 * Callback that receives a retrieved list of top-100 WineProfile entries.
 */
package com.pridatra.wineratings.wine.picks.top100;

import com.pridatra.wineratings.deprecated.WineProfile;

import java.util.List;

public interface Top100Listener {
    void retrieveTop100( List<WineProfile> top100 );
}
