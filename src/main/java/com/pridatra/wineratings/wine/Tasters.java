/*
 * Keeps one shared taster list for the app. updateTasters fetches the list over HTTP with Retrofit
 * and Moshi, replaces the held list and saves it through DataArchiver under the "taster_list" key.
 * loadTasters reads that key back into the same field. getTaster looks up a name by initials
 * against the loaded list. The network callback, the storage callback and direct callers all write
 * the one list field, so its value is whichever write came last.
 */
package com.pridatra.wineratings.wine;

import android.util.Log;

import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.GET;

public class Tasters {
    public TasterList list = new TasterList();

    public interface TastersService {
        @GET("wsm/vintagechart/tasters.json")
        Call<TasterList> getTasters();
    }

    private static class Holder{
        private static final Tasters tasters = new Tasters();
    }

    /**
     * Holder idiom: the single instance is created when Holder is first touched, which happens on
     * the first call here.
     */
    public static Tasters getInstance() {
        return Holder.tasters;
    }

    /**
     * Builds a new Retrofit client on each call. The returned Call has not run yet, and it can be
     * executed or enqueued only once.
     */
    public static Call<TasterList> getTastersCall() {

        return new Retrofit.Builder()
                .baseUrl("https://assets.example/")
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(TastersService.class)
                .getTasters();
    }

    public void updateTasters() {
        // Runs asynchronously, so list is still unchanged when updateTasters returns. Failures are
        // only logged.
        getTastersCall().enqueue(new Callback<TasterList>() {
            @Override
            public void onResponse(Call<TasterList> call, Response<TasterList> response) {
                // An unsuccessful response has no body; keep the current list then
                if (response.body() != null) {
                    list = response.body();
                    storeTasters(list);
                }
            }

            @Override
            public void onFailure(Call<TasterList> call, Throwable t) {
                Log.e("problemsssss", "problem:" + t);
            }
        });
    }

    //Check each Taster for the given initials. If found, return Taster's name. Else return null.
    public String getTaster(String initials) {
        // Goes through loadTasters, so a read that fails or yields something other than a
        // TasterList falls back to the list already held, such as one set by updateTasters.
        TasterList list = loadTasters();

        for (int i = 0; i < list.getTasters().size(); i++) {
            if (list.getTasters().get(i).getInitials().equals(initials)) {
                return list.getTasters().get(i).getName();
            }
        }

        return null;
    }

    public TasterList loadTasters() {
        DataArchiver.getInstance().retrieveData(new Receiver<Object>() {
            @Override
            public void onRequestSucceeded(Object data) {
                if (data != null) {
                    if (data instanceof TasterList) {//If a Taster list exists and was loaded properly
                        list = (TasterList) data;
                    }//Else, leave list as is
                }//Else, leave list as is
            }

            @Override
            public void onRequestFailed(int statusCode) {
                Log.e("error", "status code:" + statusCode);
            }
        }, "taster_list");

        // Returns the field as it stands once retrieveData returns. If the receiver is called
        // later, the caller gets the list held before this call.
        return list;
    }

    public void storeTasters(TasterList list) {
        DataArchiver.getInstance().storeData(list, "taster_list");
    }

    public static class TasterList implements Serializable{
        @Json(name = "tasters")
        private List<Taster> tasters = new ArrayList<>();

        public List<Taster> getTasters() {
            return tasters;
        }
    }
}
