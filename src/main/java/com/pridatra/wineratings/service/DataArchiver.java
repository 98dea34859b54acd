/*
 * Saves, loads and deletes Java-serialized objects in the app's private files directory, keyed by
 * file name. A lazily created single instance starts one AsyncTask per call on the shared thread
 * pool, so disk work stays off the calling thread. Calls for the same location are not ordered
 * against each other; a retrieve issued right after a store may run first. Loaded data reaches a
 * Receiver from onPostExecute on the main thread, while store and remove report nothing back.
 */
package com.pridatra.wineratings.service;

import android.content.Context;
import android.os.AsyncTask;

import com.pridatra.wineratings.MainApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataArchiver {

    private static DataArchiver dataArchiver = null;

    private DataArchiver() { }

    public static DataArchiver getInstance() {
        if (dataArchiver == null) dataArchiver = new DataArchiver();
        return dataArchiver;
    }

    /**
     * The object and everything it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException that is caught and printed, and the caller is not
     * told.
     */
    public void storeData(Object object, String location) {
        new StoreDataTask(object, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void retrieveData(Receiver<Object> receiver, String location) {
        new RetrieveDataTask(receiver, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeData(String location) {
        new RemoveDataTask(location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class StoreDataTask extends AsyncTask<Void, Void, Void> {

        Object data;
        String fileName;

        StoreDataTask(Object data, String fileName) {
            this.data = data;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // MODE_PRIVATE replaces any existing file of this name rather than appending to
                // it.
                try (FileOutputStream fos = MainApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {

                    oos.writeObject(data);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    private class RemoveDataTask extends AsyncTask<Void, Void, Void> {

        String fileName;

        RemoveDataTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // deleteFile returns false for a file that does not exist; that result is ignored, so
            // removing an absent location is harmless.
            MainApplication.getContext().deleteFile(fileName);
            return null;
        }
    }

    /**
     * Declared static, unlike the other two tasks, so it keeps no reference to the archiver
     * instance.
     */
    private static class RetrieveDataTask extends AsyncTask<Void, Void, Object> {

        Receiver<Object> receiver;
        String fileName;

        RetrieveDataTask(Receiver<Object> receiver, String fileName) {
            this.receiver = receiver;
            this.fileName = fileName;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            Object object = null;

            try {
                try (FileInputStream fis = MainApplication.getContext().openFileInput(fileName);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {

                    object = ois.readObject();
                }
            } catch (ClassNotFoundException | IOException | ClassCastException ex) {
                // A null result is reported as a failure in onPostExecute
                ex.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);
            // A missing file, a class that no longer matches, and a file that held a serialized
            // null all reach the receiver the same way, as onRequestFailed(0).
            if (data != null) {
                receiver.onRequestSucceeded(data);
            } else {
                receiver.onRequestFailed(0);
            }
        }
    }
}
