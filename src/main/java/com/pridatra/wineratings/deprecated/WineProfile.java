/*
 * Holds one wine rating record, built from JSON or from plain values, with its identity, score,
 * price, region and lists of appellations and accolades. The JSON constructors fill absent values
 * with markers: "BT" for the score, "NA" for the price and 750 for the bottle size. On a parse
 * failure they mark the record invalid instead of throwing. getJSONObject writes the fields back
 * in the wrapped shape that the single-argument constructor reads. The display getters turn stored
 * values into text such as a dollar price, a slash-joined region trail and accolade lines.
 */
package com.pridatra.wineratings.deprecated;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineProfile implements Serializable {

    private String wineId;
    private String vintage;
    private String winery;
    private String name;
    private String wineColor;
    private String wineType;
    private String releasePrice;
    /**
     * Holds the numeric score as text, or "BT" when the source score was null, absent or zero;
     * getJSONObject turns "BT" back into 0.
     */
    private String score;
    private String region;
    private String issueDate;
    // JSONArray is not Serializable: writeObject and readObject carry it as its JSON text.
    private transient JSONArray crumbPath;
    /**
     * Both lists are created here, so every constructor starts with empty lists, and later code
     * never has to check them for null.
     */
    private List<Appellation> appellations = new ArrayList<>();
    private List<Accolade> accolades = new ArrayList<>();
    private boolean nonVintage = false;
    /**
     * Starts true and is cleared only by the catch blocks of the JSON constructors, so a profile
     * made from plain values always reports valid.
     */
    private boolean isValid = true;
    private int bottleSize;

    /**
     * Reads a bare wine object and takes the vintage from the argument. A missing required key, such
     * as the wine name, the appellations or the accolades, stops parsing. The fields read so far
     * are kept and isValid becomes false.
     */
    public WineProfile(String wineId, int vintage, JSONObject jsonObject) {

        try{

            this.wineId = wineId;
            this.vintage = Integer.toString(vintage);
            // The winery may arrive either as a nested object carrying a name or as a plain
            // string; optJSONObject returns null for the string form, so the string branch runs.
            JSONObject extractWinery = jsonObject.optJSONObject(API.WineProfile.WINERY);
            if (extractWinery == null) {
                this.winery = jsonObject.getString(API.WineProfile.WINERY);
            } else {
                this.winery = extractWinery.getString("name");
            }
            this.name = jsonObject.getString(API.WineProfile.WINE_NAME);
            this.wineColor = jsonObject.optString(API.WineProfile.COLOR);
            this.wineType = jsonObject.optString(API.WineProfile.TYPE);
            // isNull is true for a missing key as well as a JSON null, so the getInt calls run
            // only when a value is present; a zero score is treated like no score.
            if (!jsonObject.isNull(API.WineProfile.SCORE) && jsonObject.getInt(API.WineProfile.SCORE) != 0)
                this.score = Integer.toString(jsonObject.getInt(API.WineProfile.SCORE));
            else
                this.score = "BT";

            if(jsonObject.isNull(API.WineProfile.REGION))
                this.region = "";
            else this.region = jsonObject.getJSONObject(API.WineProfile.REGION).getString("name");
            if (this.region == null) this.region = "";

            JSONArray appellationsArray = jsonObject.getJSONArray(API.WineProfile.APPELLATIONS);

            for(int i = 0; i < appellationsArray.length(); i++){

                this.appellations.add(new Appellation((JSONObject)appellationsArray.get(i)));
            }

            // has() is true even for a JSON null value, and getJSONArray then throws, so a null
            // crumb path marks the profile invalid rather than leaving the field null.
            if(jsonObject.has(API.WineProfile.CRUMB_PATH)) this.crumbPath = jsonObject.getJSONArray(API.WineProfile.CRUMB_PATH);

            if(!jsonObject.isNull(API.WineProfile.RELEASE_PRICE))
                this.releasePrice = jsonObject.getString(API.WineProfile.RELEASE_PRICE);
            else this.releasePrice = "NA";

            this.nonVintage = jsonObject.optBoolean(API.WineProfile.NON_VINTAGE, false);

            JSONArray accoladeArray = jsonObject.getJSONArray(API.WineProfile.ACCOLADES);

            for(int i = 0; i < accoladeArray.length(); i++){

                this.accolades.add(new Accolade((JSONObject)accoladeArray.get(i)));
            }

            this.issueDate = jsonObject.optString(API.WineProfile.ISSUE_DATE);

            // A missing or null bottle size defaults to 750; a present value that is not a number
            // throws and clears isValid.
            if (jsonObject.isNull(API.WineProfile.BOTTLE_SIZE))
                this.bottleSize = 750;
            else
                this.bottleSize = jsonObject.getInt(API.WineProfile.BOTTLE_SIZE);

        } catch(JSONException exception) {
            exception.printStackTrace();
            this.isValid = false;
        }
    }

    /**
     * Sets only these six fields. wineId, region, crumbPath, colour, type and issue date stay
     * null, bottleSize stays 0, and the lists stay empty.
     */
    public WineProfile(String name, String winery, String releasePrice, String score, String vintage, boolean nonVintage ){
        this.name = name;
        this.winery = winery;
        this.releasePrice = releasePrice;
        this.score = score;
        this.vintage = vintage;
        this.nonVintage = nonVintage;
    }

    /**
     * Reads the same fields as the three-argument constructor, except that the wine sits under the
     * ITEM key and the id and vintage come from the JSON as strings. If the ITEM key is missing,
     * every field keeps its default and isValid becomes false.
     */
    public WineProfile(JSONObject jsonData){

        try{

            JSONObject jsonObject = jsonData.getJSONObject(API.WineProfile.ITEM);

            this.wineId = jsonObject.getString(API.WineProfile.WINE_ID);
            this.vintage = jsonObject.getString(API.WineProfile.VINTAGE);
            JSONObject extractWinery = jsonObject.optJSONObject(API.WineProfile.WINERY);
            if (extractWinery == null) {
                this.winery = jsonObject.getString(API.WineProfile.WINERY);
            } else {
                this.winery = extractWinery.getString("name");
            }
            this.name = jsonObject.getString(API.WineProfile.WINE_NAME);
            this.wineColor = jsonObject.optString(API.WineProfile.COLOR);
            this.wineType = jsonObject.optString(API.WineProfile.TYPE);
            if (!jsonObject.isNull(API.WineProfile.SCORE) && jsonObject.getInt(API.WineProfile.SCORE) != 0)
                this.score = Integer.toString(jsonObject.getInt(API.WineProfile.SCORE));
            else
                this.score = "BT";

            if(jsonObject.isNull(API.WineProfile.REGION))
                this.region = "";
            else this.region = jsonObject.getJSONObject(API.WineProfile.REGION).getString("name");
            if (this.region == null) this.region = "";
            JSONArray appellationsArray = jsonObject.getJSONArray(API.WineProfile.APPELLATIONS);

            for(int i = 0; i < appellationsArray.length(); i++){

                this.appellations.add(new Appellation((JSONObject)appellationsArray.get(i)));
            }

            if(jsonObject.has(API.WineProfile.CRUMB_PATH)) this.crumbPath = jsonObject.getJSONArray(API.WineProfile.CRUMB_PATH);

            if(!jsonObject.isNull(API.WineProfile.RELEASE_PRICE))
                this.releasePrice = jsonObject.getString(API.WineProfile.RELEASE_PRICE);
            else this.releasePrice = "NA";

            this.nonVintage = jsonObject.optBoolean(API.WineProfile.NON_VINTAGE, false);

            JSONArray accoladeArray = jsonObject.getJSONArray(API.WineProfile.ACCOLADES);

            for(int i = 0; i < accoladeArray.length(); i++){

                this.accolades.add(new Accolade((JSONObject)accoladeArray.get(i)));
            }

            this.issueDate = jsonObject.optString(API.WineProfile.ISSUE_DATE);

            if (jsonObject.isNull(API.WineProfile.BOTTLE_SIZE))
                this.bottleSize = 750;
            else
                this.bottleSize = jsonObject.getInt(API.WineProfile.BOTTLE_SIZE);

        } catch(JSONException exception) {

            exception.printStackTrace();

            this.isValid = false;
        }
    }

    /**
     * Nests the wine object under the ITEM key, so the result can be passed back to
     * WineProfile(JSONObject). A JSONException is only printed, so a partly filled object may be
     * returned.
     */
    public JSONObject getJSONObject(){

        JSONObject returnobject = new JSONObject();
        JSONObject wineobject = new JSONObject();

        try {

            wineobject.put(API.WineProfile.WINE_ID, this.wineId);
            wineobject.put(API.WineProfile.VINTAGE, this.vintage);
            wineobject.put(API.WineProfile.WINERY, this.winery);
            wineobject.put(API.WineProfile.WINE_NAME, this.name);
            wineobject.put(API.WineProfile.RELEASE_PRICE, this.releasePrice);
            wineobject.put(API.WineProfile.COLOR, this.wineColor);
            wineobject.put(API.WineProfile.TYPE, this.wineType);
            // region is null only for profiles made with the plain-value constructor, and then the
            // key is left out.
            if (this.region != null) wineobject.put(API.WineProfile.REGION, new JSONObject().put("name", this.region));
            if (score.equals("BT")){
                wineobject.put(API.WineProfile.SCORE, 0);
            } else {
                wineobject.put(API.WineProfile.SCORE, Integer.parseInt(score));
            }
            wineobject.put(API.WineProfile.NON_VINTAGE, this.nonVintage);
            wineobject.put(API.WineProfile.ISSUE_DATE, this.issueDate);

            JSONArray appellationsArray = new JSONArray();

            for(Appellation item : appellations){
                appellationsArray.put(item.getJSON());
            }

            wineobject.put(API.WineProfile.APPELLATIONS, appellationsArray);


            JSONArray accoladeArray = new JSONArray();

            for(Accolade item : accolades){
                accoladeArray.put(item.getJSON());
            }

            wineobject.put(API.WineProfile.ACCOLADES, accoladeArray);

            // org.json's put removes the key when the value is null, so a profile without a crumb
            // path writes no crumb-path entry.
            wineobject.put(API.WineProfile.CRUMB_PATH, this.crumbPath);

            wineobject.put(API.WineProfile.BOTTLE_SIZE, this.bottleSize);

            returnobject.put(API.WineProfile.ITEM, wineobject);

        } catch (JSONException exception) {

            exception.printStackTrace();
        }

        return returnobject;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The crumb path must be written after the default fields, because readObject reads them
        // back in the same order.
        out.defaultWriteObject();
        out.writeObject(crumbPath == null ? null : crumbPath.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String path = (String) in.readObject();
        try {
            // Malformed text is only printed and leaves crumbPath null, so deserialization still
            // completes.
            if (path != null) this.crumbPath = new JSONArray(path);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public boolean isValid(){
        return this.isValid;
    }

    public String getVintage() {
        return vintage;
    }

    public String getWinery() {
        return winery;
    }

    public String getName() {
        return name;
    }

    public List<Appellation> getAppellations() {
        return this.appellations;
    }

    public String getRegion() {
        return this.region;
    }

    /**
     * With no appellations the trail comes from the crumb path, or from the region when there is
     * no crumb path. Otherwise each appellation gives one line with its crumb tokens joined by " /
     * ". The LinkedHashSet drops repeated tokens but keeps first-seen order, so
     * ["France","Bordeaux","France"] gives "France / Bordeaux".
     */
    public String getRegionTrail(){

        if(this.getAppellations().isEmpty()){
            if(this.crumbPath != null && this.crumbPath.length()>0) return getCrumbPath(this.crumbPath);
            else return this.getRegion();
        } else {

            StringBuilder sb = new StringBuilder("");

            for(Appellation item : this.getAppellations()){

                boolean first = true;
                for (String token :
                        new LinkedHashSet<>(item.getCrumbPath())) {
                    if (!first) {
                        sb.append(" / ");
                    }
                    sb.append(token);
                    first = false;
                }

                // Adds a newline after every appellation except the last, so the text has no
                // trailing newline.
                if(this.getAppellations().indexOf(item)<this.getAppellations().size()-1) sb.append("\n");
            }

            return sb.toString();
        }
    }

    public String getWineColor() {
        return wineColor;
    }

    public String getScore() {
        return score;
    }

    public String getIssueDate(){
        // A missing or empty issue date is shown as "--".
        if(this.issueDate == null || this.issueDate.equals("")) return "--";
        else return this.issueDate;
    }

    public String getWineId() {
        return wineId;
    }

    public List<Accolade> getAccolades() {
        return accolades;
    }

    public int numAccolades(){
        return accolades.size();
    }

    public int getBottleSize() {
        return bottleSize;
    }

    public Boolean getNonVintage() { return nonVintage; }

    public String getReleasePrice() {
        // The null check comes first so the equals calls and parseFloat never see null. "NA", an
        // empty string and a value that parses to zero all show as "$NA".
        if(this.releasePrice == null || this.releasePrice.equals("NA") || this.releasePrice.equals("")|| Float.parseFloat(releasePrice) == 0) {
            return "$NA";
        } else {
            // Cuts the price at the decimal point instead of rounding: "45.99" gives "$45" and
            // "45" gives "$45".
            if (!this.releasePrice.contains(".")) {
                return "$" + this.releasePrice;
            } else {
                return "$" + this.releasePrice.substring(0, this.releasePrice.indexOf("."));
            }
        }
    }

    /**
     * Joins the distinct "name" values of the array in order with " / ", so [USA, California, USA]
     * gives "USA / California". Then it appends appellation names joined by " & ". Through
     * getRegionTrail it runs only when there are no appellations, so that loop adds nothing there.
     * If an element lacks a name, the text built so far is returned.
     */
    public String getCrumbPath(JSONArray crumbArray){

        StringBuilder sb = new StringBuilder("");

        try {

            LinkedHashSet<String> set = new LinkedHashSet<>();

            for (int i = 0; i < crumbArray.length(); i++) {

                // Comparing the set size before and after add shows whether the name is new, so a
                // repeated name adds neither text nor separator.
                int initialSize = set.size();
                set.add(crumbArray.getJSONObject(i).getString("name"));

                if(initialSize != set.size()){
                    // Only names after the first unique one get a separator.
                    if (initialSize > 0) sb.append(" / ");
                    sb.append(crumbArray.getJSONObject(i).getString("name"));
                }
            }

            for(Appellation item : this.getAppellations()){
                sb.append(item.getAppellationName());
                if(this.getAppellations().indexOf(item)<this.getAppellations().size()-1) sb.append(" & ");
            }

        } catch(JSONException exception){
            exception.printStackTrace();
        }
        return sb.toString();
    }

    /*
    * Builds a newline-separated list of accolade names; Top100 entries also get their year and rank
    */
    public String getAccoladeSpannable() {
        StringBuilder ratingsStringBuilder = new StringBuilder();

        // Returns null, not an empty string, when there are no accolades.
        if (this.accolades.size() == 0) {
            return null;
        } else {
            List<Accolade> accolades = this.getAccolades();
            int count = accolades.size();

            for (int i = 0; i < count; i++) {
                Accolade accolade = accolades.get(i);
                StringBuilder nameBuilder = new StringBuilder(accolade.getAccoladeName());
                if (accolade.getAccoladeName().equals("Top100")) {
                    /* Top 100 wines */
                    if (i != 0) {
                        ratingsStringBuilder.append("\n");
                    }
                    ratingsStringBuilder.append(nameBuilder);

                    if (accolade.getAccoladeYear() != null) {
                        ratingsStringBuilder.append(" ");
                        ratingsStringBuilder.append(accolade.getAccoladeYear());
                    }
                    if (accolade.getAccoladeRank() != null) {
                        // A rank of "0" means no rank and is left out, so Top100 with year 2019
                        // and rank "0" gives just "Top100 2019".
                        if (!accolade.getAccoladeRank().equals("0")) {
                            ratingsStringBuilder.append(" #");
                            ratingsStringBuilder.append(accolade.getAccoladeRank());
                        }
                    }
                } else
                    /* Non Top 100 wines */

                    if (!Arrays.asList(ratingsStringBuilder.toString().split("\n")).contains(accolade.getAccoladeName())) {
                        if (i != 0) {
                            ratingsStringBuilder.append("\n");
                        }
                        ratingsStringBuilder.append(nameBuilder);
                    }
            }

        }
        return ratingsStringBuilder.toString();
    }
}
