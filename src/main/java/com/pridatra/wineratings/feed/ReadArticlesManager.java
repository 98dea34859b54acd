/*
 * Keeps one shared, most-recent-first history of read articles, persisted through DataArchiver
 * under the read_articles key. The instance is built on first use and loads the saved list then.
 * Each add moves or inserts an entry at the front, caps the size and stores the whole list again.
 * Lookups by id scan the list in order.
 */
package com.pridatra.wineratings.feed;

import android.util.Log;

import com.pridatra.wineratings.service.DataArchiver;
import com.pridatra.wineratings.service.Receiver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadArticlesManager implements Serializable{

    private final static String READ_ARTICLES = "read_articles";

    /**
     * Replaced rather than changed in place by loadSavedList, by the cap in add and by resetList,
     * so a reference taken from getResults can go stale.
     */
    public List<ReadArticles> list;

    private static class Holder {
        private final static ReadArticlesManager readArticlesManager = new ReadArticlesManager();
    }

    private ReadArticlesManager(){
        list = new ArrayList<>();
        loadSavedList();
    }

    public static ReadArticlesManager getInstance() {
        // Holder is initialised on the first call, so construction and the archive load happen
        // then.
        return Holder.readArticlesManager;
    }

    public void loadSavedList(){
        DataArchiver.getInstance().retrieveData(new Receiver<Object>() {
            @Override
            public void onRequestSucceeded(Object result) {
                // Only a stored ReadArticlesList replaces the list; any other or absent result
                // keeps the current one.
                if(result != null && result instanceof ReadArticlesList){
                    list = ((ReadArticlesList) result).getList();
                }
            }

            @Override
            public void onRequestFailed(int statusCode) {
                Log.e("error","status code:"+statusCode);
            }
        }, READ_ARTICLES);
    }

    public void storeSavedList(){
        DataArchiver.getInstance().storeData(new ReadArticlesList(list), READ_ARTICLES);
        Log.d("Storing story",list.toString());
    }

    public boolean contains(ReadArticles story) {
        return list.contains(story);
    }

    public ReadArticles get(int position) {
        return list.get(position);
    }

    /**
     * Any entry with the same id is removed first, so an article appears only once. The size is
     * capped at 20: with 20 entries the list is cut to its first 18 and the new entry makes 19,
     * while with 19 it grows to 20. Every add persists the list.
     */
    public void add(ReadArticles value) {
        for (int i = 0; i<list.size(); i++) {
            if(list.get(i).getId().equals(value.getId())){
                list.remove(i);
                break;
            }
        }
        if(list.size() >= 20){
            list = new ArrayList<>(list.subList(0,18));
        }
        list.add(0, value);
        storeSavedList();
    }


    public ArrayList<String> getIDS(){
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++){
            ids.add(list.get(i).getId());
        }
        return ids;
    }

    public List<ReadArticles> getResults() {
        return list;
    }

    /**
     * Matches by id, whereas contains depends on how ReadArticles defines equality.
     */
    public Boolean read(String id){
        for (ReadArticles a : list){
            if (a.getId().equals(id))
                return true;
        }
        return false;
    }

    /**
     * Clears the history and overwrites the archived copy with the empty list.
     */
    public void resetList(){
        list = new ArrayList<>();
        DataArchiver.getInstance().storeData(new ReadArticlesList(list), READ_ARTICLES);
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Wrapper stored in DataArchiver; loadSavedList recognises saved data by this type.
     */
    public class ReadArticlesList implements Serializable {

        public List<ReadArticles> list;

        public List<ReadArticles> getList() {
            return list;
        }

        ReadArticlesList(List<ReadArticles> list){
            this.list = list;
        }
    }
}
