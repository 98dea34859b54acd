/*
 * Parses one tasting note from a JSON wrapper whose fields sit under an item object, putting
 * display placeholders in place of missing data, and writes the same wrapper back. Serialization
 * drops the placeholders again, so a parsed note round-trips to an equivalent note.
 */
package com.pridatra.wineratings.deprecated;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TastingNote implements Serializable {

	private String tastingNoteId;

	private String score;

	private String issueDate;

	private String tastingType;

	private String note;

	private String cycleDate;

	private String taster;

	private String containerId;

	/**
	 * Fields are read in order inside one try block; a missing required key such as issue_date
	 * leaves that field and every field after it null.
	 */
	public TastingNote(JSONObject note) {
		try {
			JSONObject item = note.getJSONObject(API.TastingNote.ITEM);
			this.tastingNoteId = item.getString(API.TastingNote.ID);
			// isNull is true for both an absent key and a JSON null, so either case gives "N/A".
			if (item.isNull(API.TastingNote.SCORE)) {
				this.score = "N/A";
			} else {
				this.score = item.getString(API.TastingNote.SCORE);
			}
			this.issueDate = item.getString(API.TastingNote.ISSUE_DATE);
			this.tastingType = item.getString(API.TastingNote.TYPE);
			// Barrel tastings always show "BT", overriding any score read above.
			if (tastingType.equals(API.TastingNote.BARREL)) {
				this.score = "BT";
			}
			this.note = item.getString(API.TastingNote.NOTE);
			this.cycleDate = item.getString(API.TastingNote.CYCLE_DATE);

			// An absent or null taster gives "-"; otherwise only the taster's initials are kept.
			if (item.isNull(API.TastingNote.TASTER)) {
				taster = "-";
			} else {
				JSONObject tasterObject = item.getJSONObject(API.TastingNote.TASTER);
				taster = tasterObject.getString(API.TastingNote.INITIALS);
			}

			if (taster == null) {
				taster = "-";
			}

			// Bottling is optional; without it containerId stays null and is left out when
			// serializing.
			if (!item.isNull(API.TastingNote.BOTTLING)) {
				JSONObject bottlingObject = item.getJSONObject(API.TastingNote.BOTTLING);
				containerId = bottlingObject.getString(API.TastingNote.CONTAINER);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the item wrapper and omits placeholders so that reparsing restores them; for
	 * example, a score of "N/A" writes no score key, and the constructor reads that back as "N/A".
	 */
	public JSONObject getJSONObject() {
		JSONObject tastingNoteObject = new JSONObject();
		try {
			JSONObject item = new JSONObject();
			item.put(API.TastingNote.ID, tastingNoteId);
			if (!score.equals("N/A")) {
				item.put(API.TastingNote.SCORE, score);
			}
			item.put(API.TastingNote.ISSUE_DATE, issueDate);
			item.put(API.TastingNote.TYPE, tastingType);
			item.put(API.TastingNote.NOTE, note);
			item.put(API.TastingNote.CYCLE_DATE, cycleDate);
			// A taster is written back as an object holding only the initials, which is the only
			// taster data the constructor keeps.
			if (!taster.equals("-")) {
				JSONObject tasterObject = new JSONObject();
				tasterObject.put(API.TastingNote.INITIALS, taster);
				item.put(API.TastingNote.TASTER, tasterObject);
			}
			if(containerId!=null) {
				JSONObject bottlingObject = new JSONObject();
				bottlingObject.put(API.TastingNote.CONTAINER, containerId);
				item.put(API.TastingNote.BOTTLING, bottlingObject);
			}
			tastingNoteObject.put(API.TastingNote.ITEM, item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tastingNoteObject;
	}

	public String getTastingNoteId() {
		return tastingNoteId;
	}

	public void setTastingNoteId(String tastingNoteId) {
		this.tastingNoteId = tastingNoteId;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getTastingType() {
		return tastingType;
	}

	public void setTastingType(String tastingType) {
		this.tastingType = tastingType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCycleDate() {
		return cycleDate;
	}

	public void setCycleDate(String cycleDate) {
		this.cycleDate = cycleDate;
	}

	public String getTaster() {
		return taster;
	}

	public void setTaster(String taster) {
		this.taster = taster;
	}

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }
}
