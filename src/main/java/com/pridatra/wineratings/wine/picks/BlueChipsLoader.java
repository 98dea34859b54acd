/*
 * Reads blue_chip.json from the app assets on a pool thread and fills one shared map from country
 * to the list of each entry's name value. loadBlueChips starts the read, and getBlueChips hands
 * out that same map, so callers see a country only after the task has put it.
 */
package com.pridatra.wineratings.wine.picks;

import android.os.AsyncTask;

import com.pridatra.wineratings.MainApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlueChipsLoader {

	private static final String NAME = "name";
	private static final String CRITERIA = "criteria";
	/**
	 * The map is filled on a pool thread and read on the UI thread; each country's list is put
	 * only once it is fully built.
	 */
	private HashMap<String, List<String>> blueChips = new HashMap<>();

	private BlueChipsLoader() {

	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, when Holder is first
	 * loaded.
	 */
	public static BlueChipsLoader getInstance() {
		return Holder.BLUE_CHIPS_LOADER;
	}

	public HashMap<String, List<String>> getBlueChips() {
		return blueChips;
	}

	public void loadBlueChips() {
		new LoadBlueChipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class LoadBlueChipsTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				InputStream is = MainApplication.getContext().getAssets().open("blue_chip.json");
				int size = is.available();

				byte[] buffer = new byte[size];

				is.read(buffer);

				is.close();

				String json = new String(buffer);

				JSONObject topLevelObj = new JSONObject(json);
				int countries = topLevelObj.length();

				// Top-level keys are countries, each mapping to an array of objects, and only each
				// object's name value is kept.
				for (int i = 0; i < countries; i++) {
					String country = topLevelObj.names().getString(i);
					List<String> names = new ArrayList<>();
					JSONArray list = topLevelObj.getJSONArray(country);
					for (int j = 0; j < list.length(); j++) {
						names.add(((JSONObject) list.get(j)).getString(NAME));
					}
					blueChips.put(country, names);
				}

			} catch (IOException e) {
				// On a read or parse error, countries already put stay in the map and the
				// remaining ones are skipped.
				e.printStackTrace();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

		}
	}

	private static class Holder {

		private static final BlueChipsLoader BLUE_CHIPS_LOADER = new BlueChipsLoader();
	}
}
