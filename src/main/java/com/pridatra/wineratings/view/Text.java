/*
 * Holds typefaces shared across the app, loaded from bundled font assets, plus an HTML-to-Spanned
 * helper that picks the right call for the running Android version.
 */
package com.pridatra.wineratings.view;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.pridatra.wineratings.MainApplication;

public class Text {
    /**
     * All five fonts are loaded when the class is first used, so MainApplication's context must be
     * ready by then; each typeface is created once and shared.
     */
    public static final Typeface ROBOTO_REGULAR = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
    public static final Typeface ROBOTO_MEDIUM = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
    public static final Typeface ROBOTO_BOLD = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "fonts/Roboto-Bold.ttf");
    public static final Typeface GOTHAM_CONDENSED = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "fonts/GothamCondensed-Medium.ttf");
    public static final Typeface FRANK_MEDIUM = Typeface.createFromAsset(MainApplication.getContext().getAssets(), "fonts/FrankRuhlLibre-Medium.ttf");

    public enum Type { REGULAR, MEDIUM, BOLD, GOTHAM }

    public static Spanned fromHtml(String html) {
        // The flagged overload only exists from API 24 (N); older releases take the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

}
