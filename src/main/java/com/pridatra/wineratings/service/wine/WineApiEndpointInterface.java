/*
 * Declares the HTTP endpoints as a Retrofit interface, which WineAPI turns into a proxy whose
 * methods return unsent Call objects. Paths without a leading slash resolve relative to the base
 * URL's path. Paths starting with "/" resolve from the host root instead, so the two groups only
 * share a prefix when the base URL has no path. Most methods carry the session token as a
 * session-token header. The overloaded search and getWine methods are told apart by argument count
 * and the type of their last parameter.
 */
package com.pridatra.wineratings.service.wine;

import com.pridatra.wineratings.wine.UserImages;
import com.pridatra.wineratings.wine.UserNotes;
import com.pridatra.wineratings.wine.UserWineLists;
import com.pridatra.wineratings.wine.Wine;
import com.pridatra.wineratings.wine.WineImage;
import com.pridatra.wineratings.wine.WineList;
import com.pridatra.wineratings.wine.picks.WineUpdate;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.results.WineResultsWithDetails;
import com.pridatra.wineratings.wine.search.AutoCompleteResults;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WineApiEndpointInterface {

    /**
     * Retrofit expands the array into one ac_type[] parameter per element; a null array adds none.
     */
    @GET("autocomplete.json")
    Call<AutoCompleteResults> autoComplete(@Query("search") String search, @Query("page") int page, @Query("ac_type[]") String[] typeList);

    /**
     * The two wine_vintages.json overloads differ only in their last parameter. A boolean adds
     * details and yields WineResultsWithDetails; a String adds all_facets and yields WineResults.
     */
    @GET("wine_vintages.json")
    Call<WineResultsWithDetails> search(
            @Header("session-token") String sessionToken,
            @Query("search") String search,
            @Query("sort") String sort,
            @Query("page") int page,
            @Query("details") boolean details
    );

    @GET("wine_vintages.json")
    Call<WineResults> search(
            @Header("session-token") String sessionToken,
            @Query("search") String search,
            @Query("sort") String sort,
            @Query("page") int page,
            @Query("all_facets")  String allFacets
    );

    /**
     * Takes no sort or page, unlike the {type}/{name} variant below.
     */
    @GET("saved_searches/{name}/wine_vintages.json")
    Call<WineResults> search(@Header("session-token") String sessionToken, @Path("name") String savedSearchName, @Query("search") String search, @Query("all_facets") String allFacets);

    /**
     * WineAPI passes wine_lists as type. Retrofit URL-encodes path values, so a list name with
     * spaces stays in one segment.
     */
    @GET("{type}/{name}/wine_vintages.json")
    Call<WineResults> search(
            @Header("session-token") String sessionToken,
            @Path("type") String type,
            @Path("name") String listTitle,
            @Query("search") String search,
            @Query("sort") String sort,
            @Query("page") int page,
            @Query("all_facets") String allFacets
    );

    /**
     * The id segment receives a user name string, not a number. The boolean details parameter
     * picks this overload over the next one.
     */
    @GET("users/{id}/{type}/{name}/wine_vintages.json")
    Call<WineResultsWithDetails> search(
            @Header("session-token") String sessionToken,
            @Path("id") String userName,
            @Path("type") String type,
            @Path("name") String listTitle,
            @Query("sort") String sort,
            @Query("page") int page,
            @Query("details") boolean details
    );

    /**
     * Called with saved_searches or wine_lists as type. For saved_searches, WineAPI passes
     * MainApplication.id as the user segment.
     */
    @GET("users/{id}/{type}/{name}/wine_vintages.json")
    Call<WineResults> search(
            @Header("session-token") String sessionToken,
            @Path("id") String userName,
            @Path("type") String type,
            @Path("name") String listTitle,
            @Query("search") String search,
            @Query("sort") String sort,
            @Query("page") int page,
            @Query("all_facets")  String allFacets
    );

    @GET("wine_vintages/{id}/images.json")
    Call<List<WineImage>> getWineImage(@Header("session-token") String sessionToken, @Path("id") int id);

    @GET("wine_vintages/{id}.json")
    Call<Wine> getWine(@Header("session-token") String sessionToken, @Path("id") int id);

    @GET("{type}/{name}/wine_vintages/{id}.json")
    Call<Wine> getWine(
            @Header("session-token") String sessionToken,
            @Path("type") String type,
            @Path("name") String listTitle,
            @Path("id") int id
    );

    /**
     * The path placeholder is userId here but id in the search overloads; both receive the user
     * name.
     */
    @GET("users/{userId}/{type}/{name}/wine_vintages/{id}.json")
    Call<Wine> getWine(
            @Header("session-token") String sessionToken,
            @Path("userId") String userName,
            @Path("type") String type,
            @Path("name") String listTitle,
            @Path("id") int id
    );

    /**
     * Sent without a session-token header, like latestWineUpdate.
     */
    @GET("wine_ratings_plus/top100.json")
    Call<List<String>> top100();

    @GET("wine_vintages/latest.json")
    Call<WineUpdate> latestWineUpdate();

    // Lists

    @POST("/wine_lists.json")
    Call<WineList> createWineList(@Header("session-token") String sessionToken, @Body WineList.Request.Create create);

    /**
     * Another request to /wine_lists.json, getListsForWine, hits this same path filtered by
     * wine_vintage_id.
     */
    @GET("/wine_lists.json")
    Call<UserWineLists> getUserWineLists(@Header("session-token") String sessionToken, @Query("page") int page);

    @GET("/wine_lists/{name}.json")
    Call<WineList> getWineList(@Header("session-token") String sessionToken, @Path("name") String title);

    @HTTP(method = "DELETE", path = "/wine_lists/{id}.json")
    Call<ResponseBody> deleteWineList(@Header("session-token") String sessionToken, @Path("id") int id);

    @PUT("/wine_lists/{id}.json")
    Call<WineList> updateWineList(@Header("session-token") String sessionToken, @Path("id") int id, @Query("name") String title);

    /**
     * Membership check for one vintage in a named list; WineAPI always sends status=true.
     */
    @GET("/wine_lists/{name}/wine_vintages/{id}.json")
    Call<WineList.Response.Check> isWineInWineList(@Header("session-token") String sessionToken, @Path("name") String title, @Path("id") int wineVintageId, @Query("status") boolean status);

    /**
     * Shares its path with addWineProfilesToWineList; only the JSON body shape differs.
     */
    @POST("/wine_lists/{name}/wine_vintage.json")
    Call<List<WineList.Response.Add>> addWineToWineList(@Header("session-token") String sessionToken, @Path("name") String listTitle, @Body WineList.Request.WineVintages requestBody);

    @HTTP(hasBody = true, method = "POST", path = "/wine_lists/{name}/wine_vintage.json")
    Call<List<WineList.Response.Add>> addWineProfilesToWineList(@Header("session-token") String sessionToken, @Path("name") String listTitle, @Body WineList.Request.WineProfiles requestBody);

    @HTTP(hasBody = true, method = "DELETE", path = "/wine_lists/{name}/wine_vintage.json")
    Call<WineList.Response.Remove> removeWineFromWineList(@Header("session-token") String sessionToken, @Path("name") String title, @Body WineList.Request.WineVintages requestBody);

    @GET("/wine_lists.json")
    Call<UserWineLists> getListsForWine(@Header("session-token") String sessionToken, @Query("wine_vintage_id") int wineId);

    /**
     * Shares its path with getResultsForNotesWithSort, which adds the sort parameter. Null
     * Booleans are left out of the query.
     */
    @GET("personal_notes/wine_vintages.json")
    Call<WineResults> getResultsForNotes(@Header("session-token") String sessionToken, @Query("include_personal_notes") Boolean includePN, @Query("include_images") Boolean includeImages, @Query("page") int page);

    @GET("personal_notes/wine_vintages.json")
    Call<WineResults> getResultsForNotesWithSort(@Header("session-token") String sessionToken, @Query("include_personal_notes") Boolean includePN, @Query("sort") String sort, @Query("include_images") Boolean includeImages, @Query("page") int page);

    // Notes

    @GET("/personal_notes.json")
    Call<UserNotes> getNotes(@Header("session-token") String sessionToken);

    @GET("/personal_notes.json")
    Call<UserNotes> getNotesForWine(@Header("session-token") String sessionToken, @Query("wine_vintage_id") int wineId);

    /**
     * The note text and score go in the query string, not a body, so they are URL-encoded into the
     * request line.
     */
    @POST("/personal_notes.json")
    Call<UserNotes.Response> createNote(@Header("session-token") String sessionToken, @Query("note") String note, @Query("score") float score, @Query("wine_vintage_id") int wineId);

    /**
     * The note is addressed by its own id in the path; its text and score go in the query.
     */
    @PUT("/personal_notes/{id}.json")
    Call<UserNotes.Response> updateNote(@Header("session-token") String sessionToken, @Path("id") int id, @Query("note") String note, @Query("score") float score);

    @DELETE("/personal_notes/{id}.json")
    Call<ResponseBody> deleteNote(@Header("session-token") String sessionToken, @Path("id") int id);

    // Photos

    @GET("/images.json")
    Call<UserImages> getUserImages(@Header("session-token") String sessionToken);

    /**
     * Returns wines, with their images when include_images is true, paged like the search
     * endpoints.
     */
    @GET("/images/wine_vintages.json")
    Call<WineResults> getUserImagesWithWines(@Header("session-token") String sessionToken, @Query("include_images") Boolean images, @Query("page") int page);

    @GET("/images.json")
    Call<UserImages> getUserImagesForWine(@Header("session-token") String sessionToken, @Query("wine_vintage_id") int wineId);

    @Multipart
    @POST("/images.json")
    Call<UserImages.Images> postImage(@Part MultipartBody.Part image, @Part("name") RequestBody name, @Header("session-token") String sessionToken, @Query("wine_vintage_id") int wineId, @Query("name") String description);

    @HTTP(method = "DELETE", hasBody = true, path = "/images/{id}.json")
    Call<ResponseBody> deletePhoto(@Header("session-token") String sessionToken, @Path("id") int id);

}
