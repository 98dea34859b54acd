/*
 * Holds one accolade parsed from JSON and writes it back with the same keys.
 */
package com.pridatra.wineratings.deprecated;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Accolade implements Serializable {

	private String accoladeId;

	private String accoladeName;

	private int accoladeRank;

	private String accoladeYear;

	/**
	 * Only accolade_name is required; if it is missing, the caught exception leaves the id set but
	 * the name null, the rank 0 and the year null, because the later lines never run.
	 */
	public Accolade(JSONObject accolade) {
		try {
			this.accoladeId = accolade.optString("accolade_id", "");
			this.accoladeName = accolade.getString("accolade_name");
			this.accoladeRank = accolade.optInt("accolade_rank", 0);
			this.accoladeYear = accolade.optString("accolade_year", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAccoladeYear() {
		return accoladeYear;
	}

	public String getAccoladeName() {
		return accoladeName;
	}

	public String getAccoladeRank() {
		return Integer.toString(accoladeRank);
	}

	public JSONObject getJSON() {
		JSONObject accolade = new JSONObject();
		try {
			accolade.put("accolade_id", accoladeId);
			accolade.put("accolade_name", accoladeName);
			accolade.put("accolade_rank", accoladeRank);
			// A rank of 0, whether absent or read as 0, is written back as an empty string,
			// replacing the number put just above.
			if (accoladeRank == 0) accolade.put("accolade_rank", "");
			if (accoladeYear != null) {
				accolade.put("accolade_year", accoladeYear);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accolade;
	}
}
