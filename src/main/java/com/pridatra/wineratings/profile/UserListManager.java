/*
 * Holds the user's wine lists in one process-wide instance, created lazily through the nested
 * Holder class, so every caller shares one cached copy. loadLists fills the lists and the paging
 * summary from the server. count stays -1 until a load succeeds, which callers use to tell "never
 * loaded" apart from "zero lists".
 */
package com.pridatra.wineratings.profile;

import com.pridatra.wineratings.service.Receiver;
import com.pridatra.wineratings.service.wine.WineAPI;
import com.pridatra.wineratings.wine.UserWineLists;
import com.pridatra.wineratings.wine.UserWineLists.UserWineList;

import java.util.List;

public class UserListManager {
    private List<UserWineList> wineLists;
    private int count=-1;
    public Boolean hasNextPage = false;
    public int page = 1;

    public List<UserWineList> getWineLists() {
        return wineLists;
    }

    public void setWineLists(List<UserWineList> wineLists) {
        this.wineLists = wineLists;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private static class Holder{
        private final static UserListManager listManager = new UserListManager();
    }

    public static UserListManager getInstance() {
        return Holder.listManager;
    }

    public void loadLists() {
        WineAPI.getInstance().getWineLists(new Receiver<UserWineLists>() {
            @Override
            public void onRequestSucceeded(UserWineLists userWineLists) {
                wineLists =  userWineLists.getWineLists();
                count = userWineLists.getSummary().getCount();
                page = userWineLists.getSummary().getPage();
                // True when total pages exceed the current page, e.g. page 1 of 3 gives true and
                // page 3 of 3 gives false.
                hasNextPage = userWineLists.getSummary().getTotalPages() > page;
            }

            @Override
            public void onRequestFailed(int responseCode) {

            }
        });
    }
}
