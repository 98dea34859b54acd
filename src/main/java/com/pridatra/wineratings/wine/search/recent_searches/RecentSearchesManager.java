/*
 * Keeps the ordered list of recent autocomplete searches in a single lazily created instance and
 * saves it through DataArchiver under one fixed key. On creation it asks the archiver for the
 * saved list and keeps it only if the archiver returns an AutoCompletionList. add moves a search
 * to the front, dropping any earlier entry with the same criterion and trimming older entries,
 * then saves right away. It also holds the most recent WineResults in memory only, with no saving.
 */
package com.pridatra.wineratings.wine.search.recent_searches;

import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.wine.results.WineResults;
import com.pridatra.wineratings.wine.search.AutoCompletion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecentSearchesManager implements Serializable {

    private static final String RECENT_SEARCHES = "recent_searches";

    List<AutoCompletion> list = new ArrayList<>();
    /**
     * Unlike the search list, this value is never written to the archiver.
     */
    private WineResults mostRecentSearch = null;

    private RecentSearchesManager() {
        loadSavedList();
    }


    public WineResults getMostRecentSearch() {
        return mostRecentSearch;
    }

    public void setMostRecentSearch(WineResults mostRecentSearch) {
        this.mostRecentSearch = mostRecentSearch;
    }

    /**
     * Holder is loaded on the first call to getInstance()
     * or the first access to Holder.recentSearchesManager, not before.
     */
    private static class Holder {
        private static final RecentSearchesManager recentSearchesManager = new RecentSearchesManager();
    }

    public static RecentSearchesManager getInstance() {
        return Holder.recentSearchesManager;
    }

    public void loadSavedList(){
        DataArchiver.getInstance().retrieveData(new Receiver<Object>() {
            @Override
            public void onRequestSucceeded(Object response) {
                if (response!=null
                        && response instanceof AutoCompletionList){
                    // Any other response, or a failure, leaves the empty list created by the field
                    // initializer.
                    list = ((AutoCompletionList) response).getList();
                }
            }

            @Override
            public void onRequestFailed(int errorCode) {

            }
        },RECENT_SEARCHES);
    }

    public void storeSavedList(){
        DataArchiver.getInstance().storeData(new AutoCompletionList(list),RECENT_SEARCHES);
    }

    public boolean contains(AutoCompletion auto){
        return list.contains(auto);
    }

    public AutoCompletion get(int position){
        return list.get(position);
    }

    public void add(AutoCompletion auto){
        for (int i = 0; i < list.size(); i++) {
            // Only the first entry with an equal criterion is removed, so a repeated search moves
            // to the front instead of appearing twice.
            if (list.get(i).getCriterion().equals(auto.getCriterion())){
                list.remove(i);
                break;
            }
        }
        // With 20 entries and a new criterion, the first 18 are kept and the new one makes 19; if
        // a duplicate was removed first, 19 stays below 20 and grows to 20, so the list never
        // passes 20.
        if (list.size()>=20){
            list = new ArrayList<>(list.subList(0,18));
        }
        list.add(0,auto);
        storeSavedList();
    }

    public List<AutoCompletion> getResults(){
        // This returns the live list, so callers see later changes and can change it directly.
        return list;
    }

    public void resetList(){
        list = new ArrayList<>();
        DataArchiver.getInstance().storeData(new AutoCompletionList(list),RECENT_SEARCHES);
    }

    public int getCount(){
        return list.size();
    }

    /**
     * This is a wrapper that gives the list a Serializable type that loadSavedList can recognise
     * with instanceof.
     */
    public class AutoCompletionList implements Serializable{
        public List<AutoCompletion> list;

        public List<AutoCompletion>  getList(){
            return list;
        }
        AutoCompletionList(List<AutoCompletion> list){
            this.list = list;
        }
    }
}
