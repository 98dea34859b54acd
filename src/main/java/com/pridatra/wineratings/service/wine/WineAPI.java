/*
 * Wraps the Retrofit endpoint interface in one lazily created instance that turns each app-level
 * request into one asynchronous HTTP call. Each public method picks an endpoint overload and fills
 * the session-token header from SessionService. It then enqueues the call with a callback that
 * hands the parsed body, or a value derived from it, to the caller's Receiver. The Retrofit proxy
 * is built once from API.currentBranch when the instance is created, and rebuilt only by
 * restart(). Every request therefore goes to the base URL that was current at the last build.
 * makeApiCall decides from session and subscription state whether a piece of work runs at all.
 */
package com.pridatra.wineratings.service.wine;

import android.util.Log;
import android.widget.Toast;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.deprecated.WineProfile;
import com.pridatra.wineratings.service.API;
import com.pridatra.wineratings.service.CustomTypeCallback;
import com.pridatra.wineratings.service.ProgressRequestBody;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.SingleTypeCallback;
import com.pridatra.wineratings.service.user.SessionService;
import com.pridatra.wineratings.subscription.SubscriptionManager;
import com.pridatra.wineratings.wine.Criteria;
import com.pridatra.wineratings.wine.Sort;
import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.UserNotes;
import com.pridatra.wineratings.wine.UserWineLists;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineImage;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.picks.WineUpdate;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.search.AutoCompleteResults;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class WineAPI {

    /**
     * Replaced wholesale by restart(). Calls already created keep the proxy they came from, and
     * only later calls use the new base URL.
     */
    private WineApiEndpointInterface apiService;

    /**
     * Private, so the only instance is the one built by Holder.
     */
    private WineAPI() {
        this.apiService = createInterface();
    }

    public static WineAPI getInstance() { return Holder.wineAPI; }

    /**
     * Holder idiom: the JVM initialises Holder, and so builds the WineAPI and its Retrofit client,
     * on the first getInstance() call. Class initialisation guarantees that build happens once,
     * even across threads.
     */
    private static class Holder { private final static WineAPI wineAPI = new WineAPI(); }

    /**
     * Builds a fresh client for each Retrofit build: a 60-second read timeout, OkHttp's default
     * connect and write timeouts, and header-level logging.
     */
    private OkHttpClient getClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers but no body, so an upload's body is
        // written once, as it is sent; any header carrying credentials has to be redacted below.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep the session token out of the request logs
        interceptor.redactHeader("session-token");

        return new OkHttpClient.Builder()
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    /**
     * Reads API.currentBranch at call time, so the base URL is fixed into the returned proxy.
     * Moshi parses every JSON body, with WineResults.WineJsonAdapter added to its builder.
     */
    private WineApiEndpointInterface createInterface() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API.currentBranch.apiUrl())
                .client(getClient())
                .addConverterFactory(getMoshi())
                .build();
        return retrofit.create(WineApiEndpointInterface.class);
    }

    /**
     * Call this after API.currentBranch changes; without it, requests keep going to the old base
     * URL.
     */
    public void restart() { this.apiService = createInterface(); }

    private String getSessionToken() {
        return SessionService.getInstance().isValid() ? SessionService
                .getInstance()
                .getToken()
                .getString() : null;
    }

    private MoshiConverterFactory getMoshi() {
        return MoshiConverterFactory.create(
                new Moshi.Builder()
                        .add(new WineResults.WineJsonAdapter())
                        .build()
        );
    }

    /**
     * The parsed results are stamped with the search text and type filter that produced them. A
     * receiver can then match a response to its query when several autocomplete calls overlap.
     */
    public void autoComplete(Receiver<AutoCompleteResults> receiver, final String search, int page, final String[] acTypes) {
        apiService.autoComplete(search, page, acTypes).enqueue(
                new SingleTypeCallback<AutoCompleteResults>(receiver) {
                    @Override public AutoCompleteResults onSuccess(AutoCompleteResults results) {
                        results.setText(search);
                        results.setTypes(acTypes);
                        return results;
                    }
                }
        );
    }

    /**
     * Main search entry point; the shorter overloads all end here. A wine list takes precedence
     * over a saved search, which takes precedence over a plain search. The criteria string is
     * always sent as the search query parameter.
     */
    public void wineSearch(
            Receiver<WineResults> receiver, WineList wineList, String savedSearch, Criteria criteria, Sort sort, int page, String allFacets) {

        // Maps "Region" to "Regions"; any other value, including null, passes through unchanged.
        // Because allFacets is reassigned here, it could not be captured by the callback below,
        // unlike criteria and sort.
        allFacets = allFacets != null && allFacets.equals("Region") ? "Regions" : allFacets;
        // A null criteria or sort becomes a null query value, which Retrofit omits. For example,
        // criteria null, sort null and page 2 send only page=2, plus all_facets if set.
        String criteriaString = criteria != null ? criteria.toString() : null;
        String sortString = sort != null ? sort.toString() : null;
        Call<WineResults> call = null;

        if (wineList != null) {
            if (wineList.getUser() != null) {
                // A list with an owner: these eight arguments select the users/{id}/{type}/{name}
                // overload that returns WineResults.
                call = apiService.search(getSessionToken(), wineList.getUser(), "wine_lists", wineList.getName(), criteriaString, sortString, page, allFacets);
            } else {
                // A list without an owner is addressed by name only, through the {type}/{name}
                // overload.
                call = apiService.search(getSessionToken(), "wine_lists", wineList.getName(), criteriaString, sortString, page, allFacets);
            }
        } else if (savedSearch != null) {
            // Saved searches are always looked up with MainApplication.id as the user segment of
            // the path.
            call = apiService.search(getSessionToken(), MainApplication.id, "saved_searches", savedSearch, criteriaString, sortString, page, allFacets);
        } else {
            // The String last argument selects the all_facets overload of wine_vintages.json, not
            // the boolean details one.
            call = apiService.search(getSessionToken(), criteriaString, sortString, page, allFacets);
        }

        // The original Criteria and Sort objects, not their strings, are attached to the results
        // before they reach the receiver.
        call.enqueue(new SingleTypeCallback<WineResults>(receiver) {
            @Override public WineResults onSuccess(WineResults results) {
                results.setCriteria(criteria);
                results.setSort(sort);
                return results;
            }
        });
    }

    /**
     * These convenience overloads pass null for whichever of wine list and saved search is absent,
     * and null for allFacets.
     */
    public void wineSearch(Receiver<WineResults> receiver, WineList wineList, String savedSearch, Criteria criteria, Sort sort, int page) {
        wineSearch(receiver, wineList, savedSearch, criteria, sort, page, null);
    }

    public void wineSearch(Receiver<WineResults> receiver, Criteria criteria, Sort sort, int page) {
        wineSearch(receiver, null, null, criteria, sort, page);
    }

    public void wineSearch(Receiver<WineResults> receiver, String savedSearch, Criteria criteria, Sort sort, int page) {
        wineSearch(receiver, null, savedSearch, criteria, sort, page);
    }

    public void wineSearch(Receiver<WineResults> receiver, WineList wineList, Criteria criteria, Sort sort, int page) {
        wineSearch(receiver, wineList, null, criteria, sort, page);
    }

    public void wineImage(Receiver<List<WineImage>> receiver, int id) {
        apiService.getWineImage(getSessionToken(), id)
                  .enqueue(new SingleTypeCallback<List<WineImage>>(receiver));
    }

    /**
     * Plain lookup by vintage id, outside any list.
     */
    public void wineDetails(Receiver<Wine> receiver, int id) {
        apiService.getWine(getSessionToken(), id)
                .enqueue(new SingleTypeCallback<Wine>(receiver));
    }

    /**
     * Always addresses the wine through the named user's wine list, via the
     * users/{userId}/wine_lists path.
     */
    public void wineDetails(Receiver<Wine> receiver, int id, String userName, String listTitle) {
        apiService.getWine(getSessionToken(), userName, "wine_lists", listTitle, id)
                .enqueue(new SingleTypeCallback<Wine>(receiver));
    }

    /**
     * Uses the same routing as wineSearch. A list with a user goes through
     * users/{userId}/wine_lists/{name}, and a list without one through wine_lists/{name}. A null
     * list falls back to the plain id lookup.
     */
    public void wineDetails(Receiver<Wine> receiver, WineList wineList, int id) {
        Call<Wine> call;
        if (wineList != null) {
            call = wineList.getUser() != null ?
                    apiService.getWine(getSessionToken(), wineList.getUser(), "wine_lists", wineList.getName(), id) :
                    apiService.getWine(getSessionToken(), "wine_lists", wineList.getName(), id);
        } else {
            call = apiService.getWine(getSessionToken(),id);
        }
        call.enqueue(new SingleTypeCallback<Wine>(receiver));
    }


    /**
     * No session token is sent for this endpoint or for latestWineUpdate.
     */
    public void getListOfTop100s(Receiver<List<String>> receiver) {
        apiService.top100()
                .enqueue(new SingleTypeCallback<List<String>>(receiver));
    }

    public void getLatestWineUpdate(Receiver<WineUpdate> receiver) {
        apiService.latestWineUpdate()
                .enqueue(new SingleTypeCallback<WineUpdate>(receiver));
    }

    /**
     * The name travels in a JSON body built from WineList.Request.Create.
     */
    public void createWineList(Receiver<WineList> receiver, String name) {
        apiService.createWineList(getSessionToken(), new WineList.Request.Create(name))
                .enqueue(new SingleTypeCallback<WineList>(receiver));
    }

    public void getWineList(Receiver<WineList> receiver, String title) {
        apiService.getWineList(getSessionToken(), title)
                .enqueue(new SingleTypeCallback<WineList>(receiver));
    }

    // Check if a specific wine vintage is in the given list
    public void isWineInWineList(Receiver<Boolean> receiver, Wine wine, String title) {
        // The status=true query is always sent. The Boolean delivered is the response's
        // isListed().
        apiService.isWineInWineList(getSessionToken(), title, wine.getId(), true)
                .enqueue(new CustomTypeCallback<WineList.Response.Check, Boolean>(receiver) {
                    @Override
                    public Boolean onSuccess(WineList.Response.Check response) { return response.isListed(); }
                });
    }

    public void addWineToWineList(Receiver<Boolean> receiver, Wine wine, String title) {
        // Reports true when the server returns at least one added entry; an empty array gives
        // false.
        apiService.addWineToWineList(getSessionToken(), title, new WineList.Request.WineVintages(wine.getId()))
                .enqueue(new CustomTypeCallback<List<WineList.Response.Add>, Boolean>(receiver) {
                    @Override public Boolean onSuccess(List<WineList.Response.Add> response) {
                        return response.size() > 0;
                    }
                });
    }

    public void addWineProfilesToWineList(Receiver<Boolean> receiver, List<WineProfile> wineProfiles, WineList list) {
        // The list is addressed by its name, not its id, when adding.
        apiService.addWineProfilesToWineList(getSessionToken(), list.getName(), new WineList.Request.WineProfiles(wineProfiles))
                .enqueue(new CustomTypeCallback<List<WineList.Response.Add>, Boolean>(receiver) {
                    @Override public Boolean onSuccess(List<WineList.Response.Add> response) {
                        return response.size() > 0;
                    }
                });
    }

    public void getListsForWine(Receiver<UserWineLists> receiver, Wine wine) {
        apiService.getListsForWine(getSessionToken(), wine.getId())
                .enqueue(new SingleTypeCallback<UserWineLists>(receiver));
    }
    /**
     * Without a page argument, the first page is requested.
     */
    public void getWineLists(Receiver<UserWineLists> receiver) {
        apiService.getUserWineLists(getSessionToken(), 1)
                .enqueue(new SingleTypeCallback<UserWineLists>(receiver));
    }
    public void getWineLists(Receiver<UserWineLists> receiver, int page) {
        apiService.getUserWineLists(getSessionToken(), page)
                .enqueue(new SingleTypeCallback<UserWineLists>(receiver));
    }

    public void removeWineFromWineList(Receiver<Boolean> receiver, Wine wine, String title) {
        apiService.removeWineFromWineList(getSessionToken(), title, new WineList.Request.WineVintages(wine.getId()))
                .enqueue(new CustomTypeCallback<WineList.Response.Remove, Boolean>(receiver) {
                    @Override public Boolean onSuccess(WineList.Response.Remove response) {
                        // True only when the status is exactly "ok"; any other status string gives
                        // false.
                        return response.getStatus().equals("ok");
                    }
                });
    }

    /**
     * Unlike the other methods, the caller's own Retrofit callback receives the raw response, so
     * success and error handling are its job. The list is deleted by id, while wines are added and
     * removed by list name.
     */
    public void deleteWineList(UserWineLists.UserWineList wineList, Callback<ResponseBody> callback) {
        apiService.deleteWineList(getSessionToken(), wineList.getId()).enqueue(callback);
    }

    /**
     * The new title goes in the query string as the name parameter, and the list is addressed by
     * id.
     */
    public void updateWineList(Receiver<WineList> receiver, String title, UserWineLists.UserWineList wineList) {
        apiService.updateWineList(getSessionToken(), wineList.getId(), title)
                .enqueue(new SingleTypeCallback<WineList>(receiver));
    }

    public void getNotes(Receiver<UserNotes> receiver) {
        apiService.getNotes(getSessionToken())
                .enqueue(new SingleTypeCallback<UserNotes>(receiver));
    }

    public void getNotesForWine(Receiver<UserNotes> receiver, Wine wine) {
        apiService.getNotesForWine(getSessionToken(), wine.getId())
                .enqueue(new SingleTypeCallback<UserNotes>(receiver));
    }

    /**
     * Here id is the wine vintage id. The note and score travel as query parameters, and the
     * Boolean is true only for status "ok".
     */
    public void createNote(Receiver<Boolean> receiver, String note, float score, int id) {
        apiService.createNote(getSessionToken(), note, score, id)
                .enqueue(new CustomTypeCallback<UserNotes.Response, Boolean>(receiver) {
                    @Override public Boolean onSuccess(UserNotes.Response response) {
                        return response.getStatus().equals("ok");
                    }
                });
    }

    /**
     * Here id is the note's own id, placed in the path, unlike createNote where it is the vintage
     * id.
     */
    public void updateNote(Receiver<Boolean> receiver, String note, float score, int id) {
        apiService.updateNote(getSessionToken(), id, note, score)
                .enqueue(new CustomTypeCallback<UserNotes.Response, Boolean>(receiver) {
                    @Override public Boolean onSuccess(UserNotes.Response response) {
                        return response.getStatus().equals("ok");
                    }
                });
    }

    /**
     * Only a 2xx response shows a short toast. A non-2xx response or a network failure produces
     * nothing, and the caller gets no result either way.
     */
    public void deleteNote(int noteId) {
        apiService.deleteNote(getSessionToken(), noteId).enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) Toast
                        .makeText(MainApplication.getContext(), "Note deleted", Toast.LENGTH_SHORT)
                        .show();
            }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) { }
        });
    }

    public void getUserImages(Receiver<UserImages> receiver) {
        apiService.getUserImages(getSessionToken())
                .enqueue(new SingleTypeCallback<UserImages>(receiver));
    }

    /**
     * include_images is always sent as true.
     */
    public void getUserImagesWithWines(Receiver<WineResults> receiver, int page) {
        apiService.getUserImagesWithWines(getSessionToken(), true, page)
                .enqueue(new SingleTypeCallback<WineResults>(receiver));
    }

    public void getUserImagesForWine(Receiver<UserImages> receiver, Wine wine) {
        apiService.getUserImagesForWine(getSessionToken(), wine.getId())
                .enqueue(new SingleTypeCallback<UserImages>(receiver));
    }

    public void uploadImageForWine(Wine wine, File image, Receiver<UserImages.Images> receiver, ProgressRequestBody.UploadCallbacks progressCallback) {
        // The file is sent as a multipart part named "file", with filename "file", wrapped in
        // ProgressRequestBody together with progressCallback. A second text part carries the
        // literal "file", and the description "Photo" goes in the name query parameter.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", new ProgressRequestBody(image, progressCallback));
        RequestBody name = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "file");
        apiService.postImage(body, name, getSessionToken(), wine.getId(), "Photo").enqueue(new SingleTypeCallback<UserImages.Images>(receiver));
    }

    /**
     * Same pattern as deleteNote, except that a failure is logged under the tag "fail".
     */
    public void deleteImage(int imageId) {
        apiService.deletePhoto(getSessionToken(), imageId).enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) Toast.makeText(MainApplication.getContext(), "Image deleted successfully", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) { Log.e("fail", t.toString()); }
        });
    }

    /**
     * A null sort selects the endpoint without a sort parameter. A null includePN or includeImages
     * is left out of the query.
     */
    public void getListWithNotes(Receiver<WineResults> receiver, Boolean includePN, Boolean includeImages, Sort sort, int page){
        Call<WineResults> call = sort == null ?
                apiService.getResultsForNotes(getSessionToken(), includePN, includeImages, page) :
                apiService.getResultsForNotesWithSort(getSessionToken(), includePN, sort.toString(), includeImages, page);
        call.enqueue(new SingleTypeCallback<WineResults>(receiver));
    }


    // Runs the call directly with a valid session, otherwise tries to restore the subscription first
    public void makeApiCall(final Runnable function, final ContentFragment fragment) {
        // With no valid session and no stored subscriber_access flag, function is never run; only
        // the member status is refreshed.
        if (!SessionService.getInstance().isValid()) {
            if (MainApplication.getSharedPreferences().getBoolean("subscriber_access", false)) {
                // Both success callbacks run function before refreshing member status. Both
                // failure callbacks show the paywall overlay, and function is never run.
                new SubscriptionManager(fragment.getActivity(), new SubscriptionManager.SubscriptionChangedListener() {
                    @Override public void onSubscriptionSucceeded() { function.run(); fragment.getMainActivity().setMemberStatus(); }
                    @Override public void onSubscriptionFailed() { fragment.getMainActivity().showOverlay(MainApplication.showPaywall()); }
                    @Override public void onRestoreSucceeded() { function.run(); fragment.getMainActivity().setMemberStatus(); }
                    @Override public void onRestoreFailed() { fragment.getMainActivity().showOverlay(MainApplication.showPaywall()); }
                    @Override public void onPriceUpdated() { }
                }).restoreSubscription(true);
            } else {
                fragment.getMainActivity().setMemberStatus();
            }
        } else {
            function.run();
        }
    }
}
