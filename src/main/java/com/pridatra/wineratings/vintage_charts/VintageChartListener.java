/*
 * Callback that VintageChartManager invokes once region data is loaded.
 */
package com.pridatra.wineratings.vintage_charts;

public interface VintageChartListener {
    void onVintageChartsLoaded();
}
