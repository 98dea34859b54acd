/*
 * Parses an appellation from JSON, flattening its crumb path into a list of region names, and
 * rebuilds the JSON from those fields.
 */
package com.pridatra.wineratings.deprecated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appellation implements Serializable{

	private String appellationId;
	private String appellationName;
	private String appellationRank;
	private List<String> crumbPath = new ArrayList<>();

	/**
	 * Only name is required; if it is missing, parsing stops before the crumb path, which then
	 * stays empty instead of holding the placeholder.
	 */
	public Appellation(JSONObject appellation) {
		try {
			this.appellationId = appellation.optString("appellation_id", "");
			this.appellationName = appellation.getString("name");
			this.appellationRank = appellation.optString("rank", "");
			if (appellation.has("crumb_path")) {
				JSONArray crumbPath = appellation.getJSONArray("crumb_path");
				if (crumbPath != null && crumbPath.length() > 0) {
					for (int i = 0; i < crumbPath.length(); i++) {
						// An entry may be an object with a region key or a plain string; any other
						// type is skipped, so [{"region":"A"},"B",7] gives [A, B].
						if (crumbPath.get(i) instanceof JSONObject) {
							this.crumbPath.add(crumbPath.getJSONObject(i).getString("region"));
						} else if (crumbPath.get(i) instanceof String) {
							this.crumbPath.add(crumbPath.getString(i));
						}
					}
				} else {
					// An empty array and an absent key both give the single entry "--".
					this.crumbPath.add("--");
				}
			} else {
				this.crumbPath.add("--");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAppellationName() {
		return appellationName;
	}

	public String getAppellationRank() {
		return appellationRank;
	}

	public List<String> getCrumbPath() {
		return crumbPath;
	}

	public JSONObject getJSON() {
		JSONObject appellation = new JSONObject();
		try {
			appellation.put("appellation_id", appellationId);
			appellation.put("name", appellationName);
			appellation.put("rank", appellationRank);
			// Entries are written as plain strings, including any "--" placeholder, and the
			// constructor's string branch reads them back.
			appellation.put("crumb_path", new JSONArray(crumbPath));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appellation;
	}
}
