/*
 * Stores movie records for a media app in one SQLite database, split across three tables of the
 * same layout. Each table-named wrapper method picks a table and forwards to a worker that builds
 * raw SQL from that table name and its int arguments. Inserts first query the table for the
 * movie's vId and add a row only when none is found. Reads turn each row back into a MovieInfo by
 * column name. Any schema version change drops all three tables and rebuilds them empty.
 */
package com.fenvafen.dealsub.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvafen.dealsub.entity.MovieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps three tables of identical schema (push, fav, play); each helper works on one table, and
 * the select, remove and count helpers also filter by vType, so the same movie can be stored once
 * per table.
 */
public class MediaDatabase extends SQLiteOpenHelper {
    /**
     * insertItem returns RESULT_ERROR and RESULT_REDO in place of a row id; SQLiteDatabase.insert
     * itself gives -1 on failure, so that case also reads as RESULT_ERROR.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_REDO = -2;

    private static final String DB_NAME = "mediadb";
    private static final String TABLE_NAME_PUSH = "push";
    private static final String TABLE_NAME_FAV = "fav";
    private static final String TABLE_NAME_PLAY = "play";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which throws
     * away every stored row.
     */
    private static final int DB_VERSION = 20120331;
    /**
     * Built lazily under the class lock, so concurrent first calls to getInstance create only one
     * helper; the synchronized instance methods lock on the helper, so they serialize only callers
     * that share this instance.
     */
    private static MediaDatabase mInstance = null;

    public MediaDatabase(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized MediaDatabase getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new MediaDatabase(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The three tables share one column set, so insertItem, selectItem and convertCursor2List
        // can read and write any of them given only the table name.
        String sql = "CREATE TABLE push (id int(11) primary key, vId int(10),"
                + "vPath varcher(256), vName varcher(128), vSize int(20), vPos int(10), vDuration int(10),vInfo text, vType int(1))";
        db.execSQL(sql);
        sql = "CREATE TABLE fav (id int(11) primary key, vId int(10),"
                + "vPath varcher(256), vName varcher(128), vSize int(20), vPos int(10), vDuration int(10),vInfo text, vType int(1))";
        db.execSQL(sql);
        sql = "CREATE TABLE play (id int(11) primary key, vId int(10),"
                + "vPath varcher(256), vName varcher(128), vSize int(20), vPos int(10), vDuration int(10),vInfo text, vType int(1))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Drops the tables instead of migrating them, so an upgrade loses all push, favorite and
        // play rows; onCreate then recreates them empty.
        String sql = "drop table if exists push";
        db.execSQL(sql);
        sql = "drop table if exists fav";
        db.execSQL(sql);
        sql = "drop table if exists play";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Looks at the fav table by vId only; the movie's type plays no part here, unlike the select,
     * remove and count paths.
     */
    public boolean isFavItem(final MovieInfo vInfo) {
        return isfavItem(TABLE_NAME_FAV, vInfo);
    }

    public long insertPushItem(final MovieInfo vInfo) {
        return insertItem(TABLE_NAME_PUSH, vInfo);
    }

    public long insertFavItem(final MovieInfo vInfo) {
        return insertItem(TABLE_NAME_FAV, vInfo);
    }

    public long insertPlayItem(final MovieInfo vInfo) {
        return insertItem(TABLE_NAME_PLAY, vInfo);
    }

    public List<MovieInfo> GetPushListByType(final int type) {
        return SelectAll(TABLE_NAME_PUSH, type);
    }

    public List<MovieInfo> GetFavListByType(final int type) {
        return SelectAll(TABLE_NAME_FAV, type);
    }

    public List<MovieInfo> GetPlayListByType(final int type) {
        return SelectAll(TABLE_NAME_PLAY, type);
    }

    public MovieInfo GetPushItemByType(final int id, final int type) {
        return selectItem(TABLE_NAME_PUSH, id, type);
    }

    public MovieInfo GetFavItemByType(final int id, final int type) {
        return selectItem(TABLE_NAME_FAV, id, type);
    }

    public MovieInfo GetPlayItemByType(final int id, final int type) {
        return selectItem(TABLE_NAME_PLAY, id, type);
    }

    public void delPushItemById(final int id, final int type) {
        removeItem(TABLE_NAME_PUSH, id, type);
    }

    public void delFavItemById(final int id, final int type) {
        removeItem(TABLE_NAME_FAV, id, type);
    }

    public void delPlayItemById(final int id, final int type) {
        removeItem(TABLE_NAME_PLAY, id, type);
    }

    public void clearPushList(final int type) {
        removeAll(TABLE_NAME_PUSH, type);
    }

    public void clearFavList(final int type) {
        removeAll(TABLE_NAME_FAV, type);
    }

    public void clearPlayList(final int type) {
        removeAll(TABLE_NAME_PLAY, type);
    }

    public int getPushListCount(final int type) {
        return getCount(TABLE_NAME_PUSH, type);
    }

    public int getFavListCount(final int type) {
        return getCount(TABLE_NAME_FAV, type);
    }

    /**
     * Works on whatever table is passed in and is true when at least one row has the same vId,
     * whatever its vType.
     */
    public synchronized boolean isfavItem(final String table_name, final MovieInfo vInfo) {
        SQLiteDatabase sqld = getWritableDatabase();
        String sql = "SELECT vId FROM " + table_name + " WHERE vId = " + vInfo.vid;
        Cursor cur = sqld.rawQuery(sql, null);
        boolean result = cur.getCount() > 0;
        cur.close();
        return result;
    }

    // Returns the new row id, RESULT_ERROR, or RESULT_REDO when the vId is already stored.
    public synchronized long insertItem(final String table_name, final MovieInfo vInfo) {
        SQLiteDatabase sqld = getWritableDatabase();
        // The duplicate check matches vId alone, so a movie already stored with type 0 makes an
        // insert with type 1 return RESULT_REDO instead of adding a second row.
        String sql = "SELECT vId FROM " + table_name + " WHERE vId = " + vInfo.vid;
        Cursor cur = sqld.rawQuery(sql, null);
        if (cur == null) {
            return RESULT_ERROR;
        }
        long result;
        if (cur.getCount() <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("vId", vInfo.vid);
            cv.put("vPath", vInfo.path);
            cv.put("vName", vInfo.displayName);
            cv.put("vSize", vInfo.size);
            cv.put("vPos", vInfo.pos);
            cv.put("vDuration", vInfo.duration);
            // The vInfo column is always written empty, and neither reader below loads it back.
            cv.put("vInfo", "");
            cv.put("vType", vInfo.type);
            result = sqld.insert(table_name, null, cv);
        } else {
            result = RESULT_REDO;
        }
        cur.close();
        return result;
    }

    /**
     * Returns an empty list rather than null when nothing has this vType or the query throws,
     * because the exception is caught and printed and list keeps its initial empty value.
     */
    public synchronized List<MovieInfo> SelectAll(final String table_name, final int type) {
        List<MovieInfo> list = new ArrayList<MovieInfo>();
        SQLiteDatabase sqld = getWritableDatabase();
        final String sql = "select * from " + table_name + " where vType = " + type;
        System.out.println("select all sql = " + sql);
        Cursor cursor = null;
        try {
            cursor = sqld.rawQuery(sql, null);
            list = convertCursor2List(cursor);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * The id argument is compared with the vId column, not the id column. When no row matches, the
     * new MovieInfo comes back with its default field values instead of null, so a caller cannot
     * detect absence with a null check.
     */
    public synchronized MovieInfo selectItem(final String table_name, final int id, final int type) {
        MovieInfo item = new MovieInfo();
        SQLiteDatabase sqld = getWritableDatabase();
        final String sql = "select * from " + table_name + " where vId = " + id + " and vType = " + type;
        Cursor cursor = null;
        try {
            cursor = sqld.rawQuery(sql, null);
            // Only the first matching row is read; moveToNext on a fresh cursor moves it onto that
            // row, or returns false when the result is empty.
            if (cursor.moveToNext()) {
                item.id = cursor.getInt(cursor.getColumnIndex("id"));

                item.vid = cursor.getInt(cursor.getColumnIndex("vId"));
                item.path = cursor.getString(cursor.getColumnIndex("vPath"));
                item.displayName = cursor.getString(cursor.getColumnIndex("vName"));

                item.size = cursor.getInt(cursor.getColumnIndex("vSize"));
                item.pos = cursor.getInt(cursor.getColumnIndex("vPos"));
                item.duration = cursor.getInt(cursor.getColumnIndex("vDuration"));
                item.type = cursor.getInt(cursor.getColumnIndex("vType"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return item;
    }

    public void updateItem(final String table_name, final int id) {
    }

    public synchronized void removeAll(final String table_name, final int type) {
        SQLiteDatabase sqld = getWritableDatabase();
        // Deletes only rows of this vType; rows of other types in the same table stay.
        final String sql = "delete from " + table_name + " WHERE vType = " + type;
        sqld.execSQL(sql);
    }

    public synchronized void removeItem(final String table_name, final int id, final int type) {
        SQLiteDatabase sqld = getWritableDatabase();
        // As in selectItem, id is matched against vId, so this removes that movie's row of the
        // given type from the table.
        final String sql = "delete from " + table_name + " WHERE vId = " + id + " and vType = " + type;
        sqld.execSQL(sql);
    }

    public synchronized int getCount(final String table_name, final int type) {
        SQLiteDatabase sqld = getWritableDatabase();
        // count(*) always yields exactly one row, so num is 0 when nothing matches; the alias num
        // is what getColumnIndex looks up below, and the fallback 0 covers a null or empty cursor.
        final String sql = "SELECT count(*)as num FROM " + table_name + " WHERE vType = " + type;
        Cursor cursor = sqld.rawQuery(sql, null);
        int num = 0;
        if ((cursor != null) && (cursor.getCount() != 0) && cursor.moveToFirst()) {
            num = cursor.getInt(cursor
                    .getColumnIndex("num"));
            cursor.close();

        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Walks the cursor from its start to its end, building one MovieInfo per row with the same
     * column mapping as selectItem; the caller owns the cursor and closes it.
     */
    private List<MovieInfo> convertCursor2List(final Cursor cursor) {
        List<MovieInfo> list = new ArrayList<MovieInfo>();
        while (cursor.moveToNext()) {
            MovieInfo item = new MovieInfo();
            item.id = cursor.getInt(cursor.getColumnIndex("id"));

            item.vid = cursor.getInt(cursor.getColumnIndex("vId"));
            item.path = cursor.getString(cursor.getColumnIndex("vPath"));
            item.displayName = cursor.getString(cursor.getColumnIndex("vName"));

            item.size = cursor.getInt(cursor.getColumnIndex("vSize"));
            item.pos = cursor.getInt(cursor.getColumnIndex("vPos"));
            item.duration = cursor.getInt(cursor.getColumnIndex("vDuration"));
            item.type = cursor.getInt(cursor.getColumnIndex("vType"));
            list.add(item);
        }
        return list;
    }
}
