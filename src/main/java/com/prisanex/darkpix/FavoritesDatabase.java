/*
 * Stores favourite wallpapers in a local SQLite table named Fav and reads them back as ExploreItem
 * objects. addFavorite inserts one row per wallpaper, keyed by the unique imgid.
 * countFavoritesById and removeFavorite look up or delete rows by that imgid, getFavoriteCount
 * counts every row, and getFavorites returns all rows newest first. Each method stores a fresh
 * handle in the shared field database before using it, and addFavorite and removeFavorite close
 * that handle afterwards.
 */
package com.prisanex.darkpix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prisanex.darkpix.model.ExploreItem;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDatabase extends SQLiteOpenHelper {
    /**
     * Holds the last handle opened by any method; each method reassigns it first, so no method
     * depends on an earlier call having set it.
     */
    private SQLiteDatabase database;

    public FavoritesDatabase(Context context) {
        super(context, "DarkPix.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the indexes getFavorites reads: 0 ID, 1 img, 2 category, 3 descr,
        // 4 downloads, 5 size, 6 user, 7 imgid, 8 pro, 9 res. UNIQUE on imgid makes a second
        // insert of the same image fail rather than add a duplicate row.
        db.execSQL("create table IF NOT EXISTS Fav ( ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "img VARCHAR, category VARCHAR,descr VARCHAR,downloads VARCHAR, size VARCHAR,user VARCHAR,imgid INTEGER UNIQUE,pro INTEGER DEFAULT 0,res VARCHAR DEFAULT '4096x2160');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    /**
     * The parameter desc goes to column descr. SQLiteDatabase.insert reports a failed insert, such
     * as a repeated imgid, by returning -1, and that result is not checked here.
     */
    public void addFavorite(String img, String category, String desc, String downloads, String size,
                            int imgid, int pro, String res, String user) {
        database = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("img", img);
        values.put("category", category);
        values.put("descr", desc);
        values.put("downloads", downloads);
        values.put("size", size);
        values.put("user", user);
        values.put("imgid", imgid);
        values.put("pro", pro);
        values.put("res", res);
        Log.d("sxs", res);
        database.insert("Fav", null, values);
        database.close();
    }
    public int getFavoriteCount() {
        database = getReadableDatabase();
        String countQuery = "SELECT  * FROM Fav";
        Cursor cursor = database.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int countFavoritesById(int id) {
        database = getReadableDatabase();
        // SQLite matches IMGID to column imgid regardless of case. Because imgid is UNIQUE, the
        // count is 0 or 1, which tells whether this image is a favourite.
        String countQuery = "SELECT  * FROM " + "Fav" + " WHERE " + "IMGID" +"="+id;
        Cursor cursor = database.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    public List<ExploreItem> getFavorites() {
        List<ExploreItem> favList = new ArrayList<ExploreItem>();
        database = getWritableDatabase();
        // ID is AUTOINCREMENT, so descending ID puts the most recently added favourite first.
        String selectQuery = "SELECT  * FROM " + "Fav"+" ORDER BY ID DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ExploreItem fav = new ExploreItem();
                // The numeric row ID is read as a string and becomes the item's id, while the
                // server image id from column 7 goes to imageId.
                fav.setId(cursor.getString(0));
                fav.setImageUrl(cursor.getString(1));
                fav.setCategory(cursor.getString(2));
                fav.setDescription(cursor.getString(3));
                fav.setDownloads(cursor.getString(4));
                fav.setSize(cursor.getString(5));
                fav.setUser(cursor.getString(6));
                fav.setImageId(cursor.getInt(7));
                fav.setPro(cursor.getInt(8));
                fav.setResolution(cursor.getString(9));
                favList.add(fav);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return favList;
    }

    public void removeFavorite(String id) {
        database = getReadableDatabase();
        // Matches on imgid rather than the row ID, so the argument must be the wallpaper's image
        // id as text; an id with no match deletes nothing.
        database.delete("Fav", "imgid" + " = ?",
                new String[] { id });
        database.close();
    }
}
