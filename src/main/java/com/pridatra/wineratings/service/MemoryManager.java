/*
 * Samples memory figures in a self-repeating background loop. Each run formats total, used and
 * maximum VM heap plus native heap allocation into two rows of 24-character columns. It then
 * sleeps one second and starts a fresh instance from onPostExecute, and nothing in this class
 * stops that chain.
 */
package com.pridatra.wineratings.service;

import android.os.AsyncTask;
import android.os.Debug;

public class MemoryManager extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {

        StringBuilder line1_heap = new StringBuilder();
        line1_heap.append(String.format("%-24s", "VM Heap Size"))
                .append(String.format("%-24s", "Allocated VM Memory"))
                .append(String.format("%-24s", "VM Heap Size Limit"))
                .append(String.format("%-24s", "VNative Allocated Memory"));

        StringBuilder line2_heap = new StringBuilder();
        // Figures divide by 1,000,000, not 1,048,576, so 268,435,456 bytes shows as "268 MB". Used
        // memory is total minus free.
        line2_heap.append(String.format("%-24s", (Runtime.getRuntime().totalMemory() / (1000 * 1000)) + " MB"))
                .append(String.format("%-24s", ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1000 * 1000)) + " MB"))
                .append(String.format("%-24s", (Runtime.getRuntime().maxMemory() / (1000 * 1000)) + " MB"))
                .append(String.format("%-24s", (Debug.getNativeHeapAllocatedSize() / (1000 * 1000)) + " MB"));

        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        new MemoryManager().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
