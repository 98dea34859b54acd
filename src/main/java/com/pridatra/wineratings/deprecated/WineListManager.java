package com.pridatra.wineratings.deprecated;

import android.os.AsyncTask;

import com.pridatra.wineratings.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of wine list managers
 */
abstract class WineListManager {
    protected WineList list;
    private WineListType type;
    private ArrayList<WineListChangedListener> listeners = new ArrayList<WineListChangedListener>();

    public WineListManager(WineListType type) {
        this.type = type;
        this.list = new WineList();
    }

    /**
     * Loads in the saved list of wines/wine data from the local device
     */
    public void loadSavedList() {
        // Runs on a background thread and replaces list when done, discarding changes made
        // meanwhile. Listeners are not notified of the loaded data.
        new loadSavedList().execute();
    }

    /**
     * Convenience method to store the current list to the local data file. The
     * writing is performed on a background thread.
     */
    public void storeSavedList() {
        // Serializes whatever list holds when the task runs, not when this is called; each call
        // rewrites the whole file.
        new storeSavedList().execute();
    }

    /**
     * Determines whether the list contains the wine data.
     *
     * @param wineData
     * @return
     */
    public boolean contains(WineProfile wineData) {
        return list.contains(wineData);
    }

    /**
     * Finds a wine in the list using the wine data provided.
     *
     * @param wineData
     * @return
     */
    public Wine get(WineProfile wineData) {
        return list.get(wineData);
    }

    /**
     * Adds a wine to the end of the favorites list. After each it broadcast an
     * update to any listening components.
     *
     * @param wine
     */
    public void add(Wine wine) {
        // Add this update to the list
        list.add(wine);

        // Notify the favorites list of the update
        notifyListChanged();

        // Store the changes
        storeSavedList();
    }

    /**
     * Removes by identity, so only the same Wine instance is removed; remove(WineProfile) matches
     * by id and vintage instead.
     */
    public void remove(Wine wine) {
        // Remove this update to the list
        list.remove(wine);

        // Notify the favorites list of the update
        notifyListChanged();

        // Store the changes
        storeSavedList();
    }

    /**
     * Adds a wine to the end of the favorites list. After each it broadcast an
     * update to any listening components.
     *
     * @param wineData
     */
    public void add(WineProfile wineData) {
        // Add this update to the list
        addProfile(wineData);

        // Notify the favorites list of the update
        notifyListChanged();

        // Store the changes
        storeSavedList();
    }

    /**
     * These package-private variants skip notifying and saving, leaving both to the caller.
     */
    void addProfile(WineProfile wineData) {
        // Add this update to the list
        list.add(wineData);
    }

    /**
     * Removes a wine to the favorites list. After each it broadcast an update
     * to any listening components.
     *
     * @param wineData
     */
    public void remove(WineProfile wineData) {
        // Remove the wine from the list
        removeProfile(wineData);

        // Notify the favorites list of the update
        notifyListChanged();

        // Store the changes
        storeSavedList();
    }

    void removeProfile(WineProfile wineData) {
        // Remove this update to the list
        list.remove(wineData);
    }

    /**
     * Get a list of wine profiles in this list.
     *
     * @return
     */
    public ArrayList<WineProfile> getWineProfiles() {
        return list.getWineProfiles();
    }

    /**
     * Resets the current list to an empty list
     */
    public void resetList() {

        // Create a new list object. Any previous object will be diregarded
        list = new WineList();

        // Notify the favorites list of the update
        notifyListChanged();

        // Store the changes
        storeSavedList();
    }

    /**
     * Returns the number of wines in the list
     *
     * @return
     */
    public int getCount() {
        return list.size();
    }


    /**
     * Add some tasting notes to this wine profile.
     *
     * @param wineData    wine profile associated with the wine tasting notes
     * @param tastingNotes tasting notes to be added to the wine
     */
    public void addTastingNotes(WineProfile wineData, List<TastingNote> tastingNotes) {
        // Check if the wine is already part of the list
        Wine wine = list.get(wineData);
        // Replaces any notes the wine had rather than appending. Unlike add and remove, this
        // neither notifies listeners nor saves.
        if (wine != null) {
            wine.setTastingNotes(tastingNotes);
        } else {
            list.add(new Wine(wineData, tastingNotes));

        }
    }

    public void addListener(WineListChangedListener listener) {
        // Uses the listener's equals, so a listener is registered once however often it is added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WineListChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Private method for broadcasting update notification to any listening
     * components
     */
    private void notifyListChanged() {
        // Loop through all listening components and send out a notification
        int size = listeners.size();
        // Listeners run in registration order. Only a NullPointerException from one is caught; any
        // other exception stops the loop and reaches the caller.
        for (int i = 0; i < size; i++) {
            try {
                listeners.get(i).onListChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Private async utility class for storing the list on the local device
     */
    private class storeSavedList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Specify the target file to write to
            File file = new File(MainApplication.getContext().getFilesDir(),type.name());
            // The file is named after the list type, e.g. FAVORITES in the app files directory, so
            // renaming an enum constant leaves old data unread.
            try {
                // Create an output stream for the file
                FileOutputStream stream = new FileOutputStream(file.getAbsolutePath());
                // Store the list of wines to their respective files
                stream.write(list.toString().getBytes());
                // close the output stream
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Private async utility class for loading saved list from the local device
     */
    private class loadSavedList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Specify the source file for the data
            File file = new File(MainApplication.getContext().getFilesDir(),
                    type.name());
            // If the file already exists
            if (file.exists()) {
                // A missing file leaves the list as it was; read errors are only logged and also
                // keep the current list.
                try {
                    // Create an input stream from the file
                    FileInputStream stream = new FileInputStream(
                            file);

                    // Create a buffer
                    byte[] buffer = new byte[stream.available()];

                    // Read in the complete set of data
                    stream.read(buffer, 0, stream.available());

                    // Close the stream
                    stream.close();

                    // Create the list of wines from the JSON string
                    list = WineList.parseString(new String(buffer));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }
}
