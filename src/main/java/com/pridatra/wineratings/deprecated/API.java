/*
 * String keys and values for the wine JSON, grouped into sort options, tasting notes and wine
 * profiles. The tasting note model reads and writes its JSON through the TastingNote group, so
 * changing a string here changes both parsing and serialization.
 */
package com.pridatra.wineratings.deprecated;

public class API {

	/**
	 * Sort field names plus the two direction values; SCORE, PRICE, DATE, NAME, VINTAGE and WINERY
	 * equal keys in the WineProfile group.
	 */
	public static class Sort {

		public static String SORT = "sort";
		public static String SCORE = "wine_spectator_score";
		public static String PRICE = "release_price";
		public static String DATE = "recent_issue_date";
		public static String NAME = "wine_name";
		public static String VINTAGE = "vintage";
		public static String WINERY = "winery";

		public static String DESCENDING = "desc";
		public static String ASCENDING = "asc";
	}

	public static class TastingNote {

		public static String ITEM = "item";
		public static String ID = "tasting_note_id";
		public static String ISSUE_DATE = "issue_date";
		public static String SCORE = "score";
		public static String TYPE = "type";
		/**
		 * A value, not a key: it is compared with the type field to mark barrel tastings.
		 */
		public static String BARREL = "Barrel";
		public static String NOTE = "note";
		public static String CYCLE_DATE = "cycle_date";
		public static String INITIALS = "initials";
		public static String TASTER = "taster";
		public static String BOTTLING = "bottling";
		public static String CONTAINER = "wine_container_id";
	}

	public static class WineProfile {

		public static String CRUMB_PATH = "crumb_path";
		public static String APPELLATIONS = "appellations";
		public static String COLOR = "color";
		public static String ACCOLADES = "accolades";
		public static String NON_VINTAGE = "nv";
		public static String RELEASE_PRICE = "release_price";
		public static String SCORE = "wine_spectator_score";
		public static String WINE_ID = "wine_id";
		public static String BOTTLE_SIZE = "bottle_size";
		public static String VINTAGE = "vintage";
		public static String REGION = "region";
		public static String WINERY = "winery";
		public static String ITEM = "item";
		public static String TYPE = "type";
		public static String WINE_NAME = "wine_name";
		public static String ISSUE_DATE = "recent_issue_date";
	}
}
