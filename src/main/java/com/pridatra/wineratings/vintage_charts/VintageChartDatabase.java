package com.pridatra.wineratings.vintage_charts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The region tree of the vintage charts. Each row is a region with its parent's id (none for the
 * root) and, for a leaf, its charts as JSON text. One helper, and so one connection, serves the
 * pool and the UI threads.
 */
public class VintageChartDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vintage_charts.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_REGIONS = "regions";
    private static final String KEY_ID = "id";
    private static final String KEY_PARENT = "parent_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CHARTS = "charts";

    public VintageChartDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_REGIONS + " (" + KEY_ID + " TEXT PRIMARY KEY, "
                + KEY_PARENT + " TEXT, " + KEY_NAME + " TEXT, " + KEY_CHARTS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGIONS);
        onCreate(db);
    }

    public List<Region> getRootRegions() {
        return query(KEY_PARENT + " IS NULL", null);
    }

    public void addRootRegion(String id, String name) {
        insert(getWritableDatabase(), id, null, name, null);
    }

    /**
     * Children in the order they were added, which is the feed's order.
     */
    public List<Region> getChildRegions(String parentId) {
        return query(KEY_PARENT + " = ?", new String[] { parentId });
    }

    /**
     * The top region (a child of the root) with this name, or null.
     */
    public Region getRegion(String name) {
        List<Region> list = query(KEY_NAME + " = ? AND " + KEY_PARENT + " IN (SELECT " + KEY_ID + " FROM "
                + TABLE_REGIONS + " WHERE " + KEY_PARENT + " IS NULL)", new String[] { name });
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The leaf's charts; an empty array when the region has none.
     */
    public JSONArray getCharts(String regionId) {
        Cursor c = getReadableDatabase().query(TABLE_REGIONS, new String[] { KEY_CHARTS }, KEY_ID + " = ?",
                new String[] { regionId }, null, null, null);
        JSONArray charts = new JSONArray();
        try {
            if (c.moveToFirst() && !c.isNull(0)) charts = new JSONArray(c.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return charts;
    }

    /**
     * Deletes the top region with this name and everything under it.
     */
    public void deleteRegionTree(String topName) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Region top = getRegion(topName);
            if (top != null) deleteTree(db, top.getId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds a region under parentId: children is an object of sub-regions keyed by name (each value
     * again an object or a chart array), charts the leaf's chart array.
     */
    public void addRegion(String parentId, String name, JSONObject children, JSONArray charts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            addTree(db, parentId, name, children, charts);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void addTree(SQLiteDatabase db, String parentId, String name, JSONObject children, JSONArray charts) {
        String id = UUID.randomUUID().toString();
        insert(db, id, parentId, name, charts == null ? null : charts.toString());

        if (children != null) {
            Iterator<String> keys = children.keys();
            while (keys.hasNext()) {
                String child = keys.next();
                addTree(db, id, child, children.optJSONObject(child), children.optJSONArray(child));
            }
        }
    }

    private void deleteTree(SQLiteDatabase db, String id) {
        for (Region child : getChildRegions(id)) deleteTree(db, child.getId());
        db.delete(TABLE_REGIONS, KEY_ID + " = ?", new String[] { id });
    }

    private void insert(SQLiteDatabase db, String id, String parentId, String name, String charts) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_PARENT, parentId);
        values.put(KEY_NAME, name);
        values.put(KEY_CHARTS, charts);
        db.insert(TABLE_REGIONS, null, values);
    }

    private List<Region> query(String selection, String[] args) {
        List<Region> regions = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_REGIONS, new String[] { KEY_ID, KEY_NAME }, selection, args,
                null, null, "rowid");
        try {
            while (c.moveToNext()) regions.add(new Region(c.getString(0), c.getString(1)));
        } finally {
            c.close();
        }
        return regions;
    }
}
