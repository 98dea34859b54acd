package com.pridatra.wineratings.wine;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of /personal_notes.json: the user's personal notes and their number.
 */
public class UserNotes {
    @Json(name = "count")
    private int count;

    @Json(name = "personal_notes")
    private List<PersonalNote> personalNotes = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public List<PersonalNote> getPersonalNotes() {
        return personalNotes;
    }

    /**
     * A note with its rating; score is the number of stars.
     */
    public static class PersonalNote implements Serializable {
        @Json(name = "id")
        private int id;

        @Json(name = "note")
        private String note = "";

        @Json(name = "score")
        private float score;

        public int getId() {
            return id;
        }

        public String getNote() {
            return note;
        }

        public float getScore() {
            return score;
        }

        @Override
        public String toString() {
            return "PersonalNote{id=" + id + ", note=" + note + ", score=" + score + "}";
        }
    }

    /**
     * Body returned when a note is created or updated.
     */
    public static class Response {
        @Json(name = "status")
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
