/*
 * Moshi model holding a criterion, its result count and a date, mapped from the JSON keys
 * criterion, result_count and date.
 */
package com.pridatra.wineratings.wine.picks;

import com.squareup.moshi.Json;

public class WineUpdate {

	@Json(name = "criterion")
	String criterion;
	@Json(name = "result_count")
	int resultCount;
	@Json(name = "date")
	String date;

	public String getDate() {
		return date;
	}
	public String getCriterion() {
		return criterion;
	}

	public int getResultCount() {
		return resultCount;
	}
}
