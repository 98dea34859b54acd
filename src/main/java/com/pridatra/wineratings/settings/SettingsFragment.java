/*
 * Shows a developer preference screen loaded from an XML resource and attaches a handler to each
 * known key only when that key exists in the resource. Some handlers just record a boolean or a
 * string in the app's shared preferences. Others act at once, such as invalidating the session,
 * removing saved token keys or switching the API branch. Branch and server address changes are
 * saved and restart WineAPI, UserAPI or both. The three list preferences fill their entries in
 * code and pair display labels with stored values by index.
 */
package com.pridatra.wineratings.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.service.API;
import com.pridatra.wineratings.service.Migrator;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.service.user.UserAPI;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.WineListService;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The platform fragment builds the list view, and the background is only set when a view
        // came back.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (result != null) {
            result.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below. Those calls return null for keys absent
        // from this resource, and every block checks for that null.
        addPreferencesFromResource(R.xml.preferences);

        Preference release = findPreference("version");
        if(release != null)
        {
            // The summaries show, read-only, the migration version constant, the version name and
            // the package name.
            release.setSummary(String.valueOf(Migrator.CURRENT_VERSION));
        }

        Preference release_name = findPreference("version_name");
        if(release_name != null)
        {
            release_name.setSummary(MainApplication.getVersionName());
        }

        Preference packageName = findPreference("package");
        if(packageName != null)
        {
            packageName.setSummary(MainApplication.getContext().getPackageName());
        }


        Preference consume = findPreference("consume_purchase");
        if(consume != null)
        {
            // Only sets consume_purchase to true in shared preferences; the handler itself
            // consumes nothing. Returning true marks the click as handled.
            consume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        MainApplication.getSharedPreferences().edit()
                                .putBoolean("consume_purchase", true).apply();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }


        Preference clearSP = findPreference("clear_shared_prefs");
        if(clearSP != null)
        {
            // This handler only shows the toast and records clear_shared_prefs as true; no
            // preference is removed here.
            clearSP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(MainApplication.getContext(), "MainApplication cache and preferences cleared. Shutting down...",Toast.LENGTH_SHORT).show();
                    MainApplication.getSharedPreferences().edit()
                            .putBoolean("clear_shared_prefs", true).apply();
                    return true;
                }
            });
        }

        Preference clearToken = findPreference("clear_token_cache");
        if(clearToken != null)
        {
            clearToken.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Removes the two test token keys and the test purchase key; all other keys
                    // are kept.
                    MainApplication.removeFromPreferences("session_token_test");
                    MainApplication.removeFromPreferences("refresh_token_test");
                    MainApplication.removeFromPreferences("purchase_test");

                    return true;
                }
            });
        }


        Preference invalidateSession = findPreference("invalidate_session");
        if(invalidateSession != null)
        {
            invalidateSession.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Invalidates the session first, then records that subscriber access is off.
                    SessionService.getInstance().invalidate();
                    MainApplication.getSharedPreferences().edit()
                            .putBoolean("subscriber_access", false).apply();


                    return true;
                }
            });
        }

        // for setting api branches
        ListPreference apiBranch = (ListPreference) findPreference("api_branch");
        if (apiBranch != null) {
            // add the values to the list dynamically
            String[] values = {"Prod", "Delta", "Custom"};
            // Labels and keys are matched by index: values[i] is shown for keys[i], and the keys
            // are the enum constant names that are stored under api_branch.
            String[] keys = {API.Branch.PROD.name(), API.Branch.DELTA.name(), API.Branch.CUSTOM.name()};
            apiBranch.setEntries(values);
            apiBranch.setEntryValues(keys);
            // on list, set the selected one to the default (for first time it's prod)
            String defaultBranch = MainApplication.getSharedPreferences().getString("api_branch", API.Branch.PROD.name());

            // Selects the entry whose key equals the saved branch, so DELTA selects Delta and
            // shows it as the summary. A saved string that matches no key leaves the value and
            // summary unset.
            for (int i = 0; i < values.length; i++) {
                if (defaultBranch.equals(keys[i])) {
                    apiBranch.setValue(keys[i].toString());
                    apiBranch.setSummary(values[i]);
                }
            }
            // update API branches

            apiBranch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    try {
                        // The entry values are exactly the Branch names, so valueOf maps each
                        // selectable item back to its constant.
                        API.Branch newBranch = API.Branch.valueOf((String) newVal);
                        // The static branch is switched before both clients restart. The new name
                        // is saved so that the setup block above selects it next time.
                        API.currentBranch = newBranch;

                        WineAPI.getInstance().restart();
                        UserAPI.getInstance().restart();
                        MainApplication.getSharedPreferences().edit().putString("api_branch", newBranch.name()).apply();


                        // when the selection changes, update
                        CharSequence[] entries = ((ListPreference) preference).getEntries();
                        CharSequence[] values = ((ListPreference) preference).getEntryValues();

                        // Finds the label at the index of the new value and shows it as the
                        // summary. With no entries or values, the summary stays as it was.
                        if (entries != null && values != null) {
                            for (int i = 0; i < values.length; i++) {
                                if (values[i].equals(newVal)) {
                                    preference.setSummary(entries[i]);
                                }
                            }
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Returning true lets the ListPreference accept newVal as its value.
                    return true;
                }
            });


        }


        EditTextPreference p = (EditTextPreference) findPreference("custom_api_url");
        if(p!=null)
        {
            // Shows the saved custom address, or a fixed default when none is saved.
            p.setText(MainApplication.getSharedPreferences().getString("custom_api_url","http://203.0.113.10:3000"));
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    // A null value skips both saving and restarting. The API address restarts only
                    // WineAPI, and the auth address below restarts only UserAPI.
                    String newUrl = (String) newVal;
                    if(newUrl != null)
                    {
                        MainApplication.getSharedPreferences().edit().putString("custom_api_url",newUrl).apply();
                        WineAPI.getInstance().restart();
                    }

                    return true;
                }
            });
        }


        p = (EditTextPreference) findPreference("custom_auth_url");
        if(p!=null)
        {
            p.setText(MainApplication.getSharedPreferences().getString("custom_auth_url","http://203.0.113.10:3001"));
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    String newUrl = (String) newVal;
                    if(newUrl != null)
                    {
                        MainApplication.getSharedPreferences().edit().putString("custom_auth_url",newUrl).apply();
                        UserAPI.getInstance().restart();
                    }
                    return true;
                }
            });
        }

        ListPreference subscriptionPreference = (ListPreference) findPreference("use_subscription");
        if (subscriptionPreference != null) {
            // add the values to the list dynamically
            String[] values = {"Test Subscription", "Real Subscription"};
            // The keys are purchase product ids. The saved value defaults to the monthly id, so a
            // fresh install shows Real Subscription.
            String[] keys = {"android.test.purchased", "com.pridatra.wineratings.monthly"};
            subscriptionPreference.setEntries(values);
            subscriptionPreference.setEntryValues(keys);
            // on list, set the selected one to the default (for first time it's the real subscription)
            String subscription = MainApplication.getSharedPreferences().getString("use_subscription", "com.pridatra.wineratings.monthly");

            for (int i = 0; i < values.length; i++) {
                if (subscription.equals(keys[i])) {
                    subscriptionPreference.setValue(keys[i].toString());
                    subscriptionPreference.setSummary(values[i]);
                }
            }

            subscriptionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    try {
                        String purchase= (String) newVal;
                        // Only stores the chosen id under use_subscription; unlike the branch
                        // list, no client is restarted.
                        MainApplication.getSharedPreferences().edit().putString("use_subscription", purchase).apply();

                        // when the selection changes, update
                        CharSequence[] entries = ((ListPreference) preference).getEntries();
                        CharSequence[] values = ((ListPreference) preference).getEntryValues();

                        if (entries != null && values != null) {
                            for (int i = 0; i < values.length; i++) {
                                if (values[i].equals(newVal)) {
                                    preference.setSummary(entries[i]);
                                }
                            }
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        ListPreference expiration = (ListPreference) findPreference("set_expiration");
        if (expiration != null) {
            String[] values = {"Off", "1 minute","5 minutes","25 minutes"};
            // The keys are seconds given as strings: 0 turns expiry off, and 60, 300 and 1500 are
            // one, five and twenty-five minutes.
            String[] keys = {"0", "60","300","1500"};
            expiration.setEntries(values);
            expiration.setEntryValues(keys);

            expiration.setValue(""); // clear the value each time we click

            expiration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    try {
                        String exp = (String) newVal;
                        MainApplication.getSharedPreferences().edit().putString("set_expiration", exp).apply();

                        // There are three cases. Off sets expiration_time to 0. With subscriber
                        // access on, expiration_time becomes now plus the chosen seconds in
                        // milliseconds. Without subscriber access, expiration_time is reset to 0
                        // and only the stored set_expiration value keeps the choice.
                        if(exp.equals("0"))
                        {
                            MainApplication.getSharedPreferences().edit().putLong("expiration_time", 0).apply();
                            Toast.makeText(MainApplication.getContext(),"Subscription expiration disabled",Toast.LENGTH_SHORT).show();

                        }
                        else if(MainApplication.getSharedPreferences().getBoolean("subscriber_access", false))
                        {
                            // E.g. exp 300 gives now plus 300000 ms and a toast of 300/60 = 5
                            // minutes; because of integer division, 60 shows as 1.
                            MainApplication.getSharedPreferences().edit().putLong("expiration_time", System.currentTimeMillis() + Integer.parseInt(exp)*1000).apply();
                            Toast.makeText(MainApplication.getContext(),"Subscription will expire in " + Integer.parseInt(exp)/60 + " minutes",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {

                            MainApplication.getSharedPreferences().edit().putLong("expiration_time", 0).apply();
                            Toast.makeText(MainApplication.getContext(),"Next subscription will expire in " + Integer.parseInt(exp)/60 + " minutes",Toast.LENGTH_SHORT).show();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    ((ListPreference) preference).setValue(""); // clear the value each time we click

                    return true;
                }
            });
        }

        Preference crash = findPreference("app_crash");
        if (crash != null) {
            // The integer division by zero throws ArithmeticException, which nothing here catches,
            // so the return below never runs.
            crash.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // deliberately crashes the app
                    int result = 1 / 0;
                    return true;
                }
            });
        }

        Preference migrateFavorites = findPreference("migrate_favorites");
        if (migrateFavorites != null) {
            migrateFavorites.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Hands the work to WineListService, and the click is always reported as
                    // handled.
                    WineListService.getInstance().migrateFavorites();
                    return true;
                }
            });
        }

    }
}
