/*
 * Models one wine vintage that Moshi reads from and writes to JSON, with each @Json name giving
 * the key it binds to. The class is Serializable, so it can be stored or passed whole. Nested
 * TastingNote, Grape, Price and Accolade types hold the nested arrays and objects. Several getters
 * derive display values instead of returning raw fields: getScore prefers the first tasting note's
 * score, the price getters build dollar strings or a not-available marker, and
 * getAccoladeSpannable builds a label from an accolade's name, year and rank. The bottle size is
 * stored inside the release price object.
 */
package com.pridatra.wineratings.wine;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Wine implements Serializable{
    @Json(name = "id")
    private int id = 0;
    @Json(name = "winery_name")
    private String wineryName = "";
    @Json(name = "wine_name")
    private String wineName = "";
    @Json(name = "vintage")
    private int vintage = 0;
    @Json(name = "color")
    private String color = "";
    @Json(name = "wine_type")
    private String type = "";
    /**
     * personalNotes and images use types nested in UserNotes and UserImages. Both start as empty
     * lists, so callers can iterate them without a null check unless a setter or the JSON supplies
     * null.
     */
    @Json(name = "personal_notes")
    private List<UserNotes.PersonalNote> personalNotes = new ArrayList<>();
    @Json(name = "wine_vintage_images")
    private List<UserImages.Images> images = new ArrayList<>();
    @Json(name = "region_trail")
    private String regionTrail = "";
    /**
     * nonVintage is a Boolean object, so a JSON null can leave it null, and getNonVintage may then
     * return null.
     */
    @Json(name = "non_vintage")
    private Boolean nonVintage = false;
    @Json(name = "grapes")
    private List<Grape> grapes = new ArrayList<>();
    @Json(name = "online_date")
    private String onlineDate = "";
    /**
     * Has no initializer, so it stays null unless the JSON or setAccolades supplies a list.
     * getAccoladeSpannable needs it to be set.
     */
    @Json(name = "accolades")
    private List<Accolade> accolades;
    /**
     * releasePrice carries both the release price and the bottle size that getBottleSize reads.
     */
    @Json(name = "release_price")
    private Price releasePrice = new Price();
    @Json(name = "auction_price")
    private Price auctionPrice = new Price();
    @Json(name = "tasting_notes")
    private List<TastingNote> tastingNotes = new ArrayList<>();
    /**
     * Integer so a JSON null survives. hasScore treats null as no score, and getScore gives 0 for
     * it when there are no tasting notes.
     */
    @Json(name ="score")
    private Integer score = 0;


    private boolean barrelTasting = false;
    private boolean detailed = true;
    private boolean favorited = false;

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return The wineryName
     */
    public String getWineryName() {
        return wineryName;
    }

    /**
     * @param wineryName The winery_name
     */
    public void setWineryName(String wineryName) {
        this.wineryName = wineryName;
    }

    /**
     * @return The wineName
     */
    public String getWineName() {
        return wineName;
    }

    /**
     * @param wineName The wine_name
     */
    public void setWineName(String wineName) {
        this.wineName = wineName;
    }

    /**
     * @return The vintage
     */
    public int getVintage() {
        return vintage;
    }

    /**
     * @param vintage The vintage
     */
    public void setVintage(int vintage) {
        this.vintage = vintage;
    }

    /**
     * @return The color
     */
    public String getColor() {
        return color;
    }

    /**
     * @param color The color
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return The wineType
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The wine_type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The personalNotes
     */
    public List<UserNotes.PersonalNote> getPersonalNotes() {
        return personalNotes;
    }

    /**
     * @param personalNotes The personal_notes
     */
    public void setPersonalNotes(List<UserNotes.PersonalNote> personalNotes) {
        this.personalNotes = personalNotes;
    }

    /**
     * @return The images
     */
    public List<UserImages.Images> getImages() {
        return images;
    }

    /**
     * @param images The images
     */
    public void setImages(List<UserImages.Images> images) {
        this.images = images;
    }

    /**
     * @return The regionTrail
     */
    public String getRegionTrail() {
        return regionTrail;
    }

    /**
     * @param regionTrail The region_trail
     */
    public void setRegionTrail(String regionTrail) {
        this.regionTrail = regionTrail;
    }

    /**
     * @return The nonVintage
     */
    public Boolean getNonVintage() {
        return nonVintage;
    }

    /**
     * @param nonVintage The non_vintage
     */
    public void setNonVintage(Boolean nonVintage) {
        this.nonVintage = nonVintage;
    }

    /**
     * @return The grapes
     */
    public List<Grape> getGrapes() {
        return grapes;
    }

    /**
     * @param grapes The grapes
     */
    public void setGrapes(List<Grape> grapes) {
        this.grapes = grapes;
    }

    /**
     * @return The onlineDate
     */
    public String getOnlineDate() {
        return onlineDate;
    }

    /**
     * @param onlineDate The online_date
     */
    public void setOnlineDate(String onlineDate) {
        this.onlineDate = onlineDate;
    }

    /**
     * @return The accolades
     */
    public List<Accolade> getAccolades() {
        return accolades;
    }

    /**
     * @param accolades The Accolades
     */
    public void setAccolades(List<Accolade> accolades) {
        this.accolades = accolades;
    }

    public List<TastingNote> getTastingNotes() {
        return tastingNotes;
    }

    public void setTastingNotes(List<TastingNote> tastingNotes) {
        this.tastingNotes = tastingNotes;
    }

    /**
     * Sets only the wine's own score. getScore ignores this value while any tasting notes exist.
     */
    public void setScore(Integer score) {
        this.score = score;
    }

    public boolean isBarrelTasting() {
        return barrelTasting;
    }

    public void setBarrelTasting(boolean barrelTasting) {
        this.barrelTasting = barrelTasting;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean detailed) {
        this.detailed = detailed;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    /**
     * Returns the score of the first tasting note, or the wine's own score if there are no tasting notes
     * @return The score
     */
    public int getScore() {
        // A note's score wins over the wine's own. If the first note scores 92 and the wine scores
        // 88, the result is 92. If the first note has a null score, the result is 0 even when the
        // wine has 88.
        if(this.tastingNotes.size() > 0){
            Integer score = tastingNotes.get(0).getScore();
            return score != null ? score : 0;
        }else{
            return score != null ? score : 0;
        }
    }

    /**
     *
     * @return true if the wine's score is set and not negative.
     */
    public boolean hasScore(){
        // Checks only the wine's own field, not the tasting notes. With a null score and a first
        // note of 92, hasScore is false while getScore returns 92. A score of 0 counts as present.
        return score != null && score >= 0;
    }

    public String getReleasePrice(){
        // NumberFormat.getIntegerInstance rounds the double to a whole number and adds locale
        // grouping, so 1234.6 becomes "$1,235" in a US locale. A missing price, or one of 0 or
        // less, gives Price.NotAvailable.
        if (releasePrice != null && releasePrice.price > 0) {
            return String.format("$%s", NumberFormat.getIntegerInstance().format(releasePrice.price));
        } else {
            return Price.NotAvailable;
        }
    }

    public void setReleasePrice(double price){
        // Writes into the existing Price object, so the bottle size held there is kept.
        releasePrice.setPrice(price);
    }

    public String getAuctionPrice(){
        // Uses the same formatting as getReleasePrice. The literal here matches
        // Price.NotAvailable.
        if (auctionPrice != null && auctionPrice.price > 0) {
            return String.format("$%s", NumberFormat.getIntegerInstance().format(auctionPrice.price));
        } else {
            return "$NA";
        }
    }

    public void setAuctionPrice(double price){
        auctionPrice.setPrice(price);
    }

    public int getBottleSize(){
        // The bottle size is taken from the release price, not the auction price.
        return releasePrice.getBottleSize();
    }

    /**
     * Changes the bottle size inside releasePrice, the same object that getBottleSize reads.
     */
    public void setBottleSize(int size){
        releasePrice.setBottleSize(size);
    }

    /**
     * For a "Top100" accolade, return the accolade name, year (if not 0) and rank (if not 0).
     * Otherwise return the accolades name
     * @return Name of the accolade with formatting
     */
    public String getAccoladeSpannable(int position){


        // position must be a valid index into getAccolades(). The accolade name must not be null,
        // because both the StringBuilder constructor and the string switch throw on null.
        StringBuilder span = new StringBuilder();

        Accolade accolade = getAccolades().get(position);
        StringBuilder formattedName = new StringBuilder(accolade.getName());

        switch(accolade.getName()) {
            case "Top100":
                span.append(formattedName);

                // Zero means unset for both year and rank. Year 0 with rank 5 gives "Top100 #5",
                // and with both at 0 the result is just "Top100".
                if(accolade.getYear() != 0){
                    span.append(" ").append(accolade.getYear());
                }

                if(accolade.getRank() != 0){
                    span.append(" #").append(accolade.getRank());
                }

                break;


            // Any other name is returned as is, even when it has a year or rank.
            default:
                span.append(formattedName);
                break;
        }

        return span.toString();
    }

    /**
     * One entry of the tasting_notes array. Wine.getScore reads only the first entry's score,
     * which is an Integer so that a note can lack one.
     */
    public static class TastingNote implements Serializable {
        @Json(name = "id")
        int id;
        @Json(name = "note")
        String note;
        @Json(name= "tasting_type")
        String tastingType;
        @Json(name = "score")
        Integer score;
        @Json(name = "taster")
        String taster;
        @Json(name = "publication_date")
        String publicationDate;
        @Json(name = "issue_date")
        String issueDate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getTastingType() {
            return tastingType;
        }

        public void setTastingType(String tastingType) {
            this.tastingType = tastingType;
        }

        public Integer getScore(){
            return score;
        }

        public void setScore(Integer score){
            this.score = score;
        }

        public String getTaster(){
            return taster;
        }

        public void setTaster(String taster){
            this.taster = taster;
        }

        public String getPublicationDate(){
            return publicationDate;
        }

        public void setPublicationDate(String date){
            this.publicationDate = date;
        }

        public String getIssueDate(){
            return issueDate;
        }

        public void setIssueDate(String date){
            this.issueDate = date;
        }
    }

    /**
     * One entry of the grapes array: an id and name pair.
     */
    public static class Grape implements Serializable {
        @Json(name = "id")
        int id;
        @Json(name = "name")
        String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Container for a wine's price and bottle size
     */
    public static class Price implements Serializable {
        /**
         * The marker that getReleasePrice returns when there is no positive price. It is a
         * non-final static, so assigning it changes that output everywhere.
         */
        public static String NotAvailable = "$NA";
        @Json(name = "price")
        private double price = 0;

        /**
         * 750 stays the bottle size when an object is built without a bottle_size value.
         */
        @Json(name = "bottle_size")
        private int bottleSize = 750;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getBottleSize() {
            return bottleSize;
        }

        public void setBottleSize(int size){
            this.bottleSize = size;
        }
    }

    /**
     * rank and year are primitive ints, so an absent value reads as 0, which getAccoladeSpannable
     * treats as unset.
     */
    public static class Accolade implements Serializable {
        @Json(name = "name")
        String name;
        @Json(name = "rank")
        int rank;
        @Json(name = "year")
        int year;
        /**
         * Bound to issue_date but exposed as getDate and setDate.
         */
        @Json(name = "issue_date")
        String date;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }
}
