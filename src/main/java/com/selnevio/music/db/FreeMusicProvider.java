/*
 * Exposes one SQLite table of favourite songs through an Android content provider. Each query,
 * insert, update and delete first matches the Uri against the static URI_MATCHER, which resolves
 * the table Uri, a numeric row id, or a column name followed by a value to one case. Column cases
 * bind the trailing value as the first selection argument through withValue, and any caller
 * selection is ANDed onto it. Writes notify observers of the affected Uri, and query registers its
 * Uri on the returned cursor so those notifications reach it. delete and update keep the database
 * they used in static fields, which closeWritableDb and closeReadableDb later close.
 */
package com.selnevio.music.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.wcc.framework.log.NLog;

import java.io.File;

public class FreeMusicProvider extends ContentProvider {

    private static final String TAG = "FreeMusicProvider";

    //授权
    private static final String AUTHORITHY = "com.freemusic.download.topmp3downloader";
    //Uri匹配器，通过Uri的特定模式匹配Uri的读取
    private static final UriMatcher URI_MATCHER;
    //数据库名
    private static final String DB_NAME = "FreeMusic.db";

    // 收藏Uri匹配
    private static final int FAVOURITES_URI = 1;

    /**
     * Matched by myFavouriteTable/#, where # accepts only digits, so the last segment is always a
     * numeric _id; for example myFavouriteTable/42 addresses the row whose _id is 42.
     */
    private static final int ITEM_ID_URI = 2; // 指定收藏的Uri id查询
    /**
     * This and the next four codes match myFavouriteTable/<column>/<value>; * accepts any single
     * segment, and that segment becomes the value bound for the named column.
     */
    private static final int SONG_ID_URI = 3; // 指定收藏的Uri song_id d查询
    private static final int TITLE_URI = 4; // 指定收藏的Uri title查询
    private static final int DATA_URI = 5; // 指定收藏的Uri data查询
    private static final int ARTIST_URI = 6; //指定收藏的Uri artist查询
    private static final int DURATION_URI = 7; //指定收藏的Uri duration查询

    private static final int FAVOURITES_DIR_URI = 1;
    private static final int FAVOURITES_ITEM_URI = 1;
    static {
        // match() returns NO_MATCH for any Uri not registered below, which sends getType, insert,
        // query and update to their throwing branch, while delete removes nothing and returns 0.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH); //无法匹配Uri的默认值

        // 收藏Uri
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable" , FAVOURITES_URI);
        //指定收藏的Uri查询
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable/#" , ITEM_ID_URI);
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable/songId/*" , SONG_ID_URI);
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable/title/*" , TITLE_URI);
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable/_data/*" , DATA_URI);
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable/artist/*" , ARTIST_URI);
        URI_MATCHER.addURI(AUTHORITHY, "myFavouriteTable/duration/*" , DURATION_URI);
    }

    /**
     * Created once in onCreate; every operation asks it for a database rather than holding one.
     */
    private DatabaseHelper dbHelper;
    /**
     * Set to the database used by the most recent delete, for closeWritableDb; static, so it is
     * shared by all provider instances in the process.
     */
    private static SQLiteDatabase writableDb;
    /**
     * Set to the database used by the most recent update, for closeReadableDb.
     */
    private static SQLiteDatabase readableDb;

    /**
     * Opens FreeMusic.db at schema version 1 and creates myFavouriteTable on first open; onUpgrade
     * is empty, so a higher version number would leave the existing table as it is.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Static, so the temp-store setting is attempted until it first succeeds and then skipped
         * for the rest of the process, even if more helpers are created.
         */
        private static boolean tempDirSet = false;

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        /**
         * 创建收藏表
         * Called when the database is created
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //创建一张收藏表
            db.execSQL("CREATE TABLE myFavouriteTable" + "("

                    //主键ID
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT , "

                    //歌曲ID
                    + "songId" + " TEXT , "

                    //歌曲标题
                    + "title" + " TEXT , "

                    //音轨
                    + "track" + "  INTEGER NOT NULL DEFAULT -1 , "

                    // 歌曲出版年份
                    + "year" + " INTEGER NOT NULL DEFAULT 0 , "

                    // 歌曲时长
                    + "duration" + " INTEGER NOT NULL DEFAULT 0 , "

                    // 歌曲文件的全路径
                    + "_data" + " TEXT , "

                    // 专辑名称
                    + "album" + " TEXT , "

                    // 艺术家ID
                    + "artist_id" + " INTEGER NOT NULL DEFAULT -1 , "

                    // 艺术家名称
                    + "artist" + " TEXT "
                    + ");");
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            try {
                if(!tempDirSet) {
                    String path = "/data/data/com.freemusic.download.topmp3downloader/databases/main";
                    // The result of mkdir is ignored; when the directory already exists it returns
                    // false and the code carries on.
                    new File(path).mkdir();
                    NLog.d("DatabaseHelper", "getReadableDatabase");
                    // temp_store_directory is an SQLite setting that tells the connection where to
                    // put its temporary files.
                    super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '" + path + "'");
                    tempDirSet = true;
                    return super.getReadableDatabase();
                }
            } catch (SQLException e) {
                // The failure is only logged; the method still returns a database, just without
                // the temp directory setting.
                NLog.e("DatabaseHelper", "getReadableDatabase()", e);
            }
            return super.getReadableDatabase();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Resolves the Uri to a WHERE clause plus arguments, deletes the matching rows and returns
        // how many were removed. For myFavouriteTable/artist/Foo with selection year>? and args
        // {2000}, the clause becomes artist=? AND (year>?) with args {Foo, 2000}.
        SQLiteDatabase db = dbHelper.getWritableDatabase(); //返回可读写的Database， db表示高权限 SQLiteDatabase
        // Remembered for closeWritableDb and overwritten on every delete.
        writableDb = db;
        int ret = 0;
        switch (URI_MATCHER.match(uri)) {  //uri是一个内容提供者的路径
            // The table Uri passes the caller's selection through unchanged; a null selection
            // makes SQLiteDatabase.delete remove every row.
            case FAVOURITES_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        selection,
                        selectionArgs
                ); // 删除收藏的字段
                break;
            // # guarantees digits, so the id is joined into the clause text; the caller's
            // selection is wrapped in parentheses so an OR inside it stays within the AND.
            case ITEM_ID_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        "_id" + "=" + uri.getLastPathSegment() + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        selectionArgs
                );
                break;
            case SONG_ID_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        "songId" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;
            case TITLE_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        "title" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;
            case DATA_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        "_data" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;
            case ARTIST_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        "artist" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;
            case DURATION_URI:
                ret = db.delete(
                        "myFavouriteTable",
                        "duration" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;
        }
        // Runs for every Uri, including one that matched nothing, so cursors that query registered
        // on this Uri are told to reload.
        getContext().getContentResolver().notifyChange(uri, null);  //数据发生变化，发送消息
        return ret;
    }

    /**
     * 获取数据的MIME类型
     */
    @Override
    public String getType(Uri uri) {
        String type;
        // The table Uri reports a dir type and every other matched form an item type with the
        // column appended; an unmatched Uri throws.
        switch (URI_MATCHER.match(uri)) {
            case FAVOURITES_URI:
                // A table
                type =  "vnd.android.cursor.dir/myFavouriteTable";
                break;
            case ITEM_ID_URI:
                // A row
                type = "vnd.android.cursor.item/myFavouriteTable";
                break;
            case SONG_ID_URI:
                // A row
                type = "vnd.android.cursor.item/myFavouriteTable/songId";
                break;
            case TITLE_URI:
                // A row
                type = "vnd.android.cursor.item/myFavouriteTable/title";
                break;
            case DATA_URI:
                // A row
                type = "vnd.android.cursor.item/myFavouriteTable/_data";
                break;
            case ARTIST_URI:
                // A row
                type = "vnd.android.cursor.item/myFavouriteTable/artist";
                break;
            case DURATION_URI:
                // A row
                type = "vnd.android.cursor.item/myFavouriteTable/duration";
                break;

            default: throw new IllegalArgumentException("Unknown URL");
        }
        return type;
    }

    /**
     * 插入新收藏值
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the table Uri accepts inserts; row and column Uris throw IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case FAVOURITES_URI:
                // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
                // written, and that value is still appended to the returned Uri.
                long id = db.insert( "myFavouriteTable", null, values);
                // The returned Uri is built from FreeMusicContract.FavouriteTable.CONTENT_URI
                // rather than from the incoming uri, and the notification goes to that row Uri.
                Uri insertedUri = ContentUris.withAppendedId(FreeMusicContract.FavouriteTable.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(insertedUri,null);
                return insertedUri;

            default:
                throw new IllegalArgumentException("Cannot insert from URL: " + uri);
        }
    }

    /**
     * Called when the provider is first started
     */
    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens the database file later, on the first
        // operation that asks for it.
        dbHelper = new DatabaseHelper(getContext());
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(); //返回一个可读的 SQLiteDatabase
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Each case puts the Uri's own condition into appendWhere, and SQLiteQueryBuilder ANDs it
        // with the caller's selection. That is why withValue puts the Uri value first in the
        // arguments, ahead of the caller's.
        switch (URI_MATCHER.match(uri)) {
            case FAVOURITES_URI:
                builder.setTables(
                        "myFavouriteTable");
                break;
            case ITEM_ID_URI:
                builder.setTables(
                        "myFavouriteTable");
                builder.appendWhere(
                        "_id" + "=" + uri.getLastPathSegment());
                break;
            case SONG_ID_URI:
                builder.setTables(
                        "myFavouriteTable");
                builder.appendWhere(
                        "songId" + "=?");
                selectionArgs = withValue(uri, selectionArgs);
                break;

            case TITLE_URI:
                builder.setTables(
                        "myFavouriteTable");
                builder.appendWhere(
                        "title" + "=?");
                selectionArgs = withValue(uri, selectionArgs);
                break;

            case DATA_URI:
                builder.setTables(
                        "myFavouriteTable");
                builder.appendWhere(
                        "_data" + "=?");
                selectionArgs = withValue(uri, selectionArgs);
                break;
            case ARTIST_URI:
                builder.setTables(
                        "myFavouriteTable");
                builder.appendWhere(
                        "artist" + "=?");
                selectionArgs = withValue(uri, selectionArgs);
                break;

            case DURATION_URI:
                builder.setTables(
                        "myFavouriteTable");
                builder.appendWhere(
                        "duration" + "=?");
                selectionArgs = withValue(uri, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // groupBy and having are never used; a null sortOrder leaves the row order to SQLite.
        Cursor cursor = builder.query(
                db,
                projection,
                selection,
                selectionArgs,
                null /*groupBy*/,
                null /*having*/,
                sortOrder
        );
        if(cursor == null) {
            Log.e("FreeMusicProvider","cursor is null when query");
        } else {
            // Registers the request Uri on the cursor, so a notifyChange on this Uri, or on one
            // beneath it, reaches the cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }



    /**
     * 更新收藏
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The database comes from the overridden getReadableDatabase, which in SQLiteOpenHelper
        // normally returns a connection that also accepts writes.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Remembered for closeReadableDb and overwritten on every update.
        readableDb = db;
        int ret = 0;
        // Builds the WHERE clause and arguments the same way delete does, but an unmatched Uri
        // throws here instead of changing nothing.
        switch (URI_MATCHER.match(uri)) {
            case FAVOURITES_URI:
                // values must hold at least one column or SQLiteDatabase.update throws; with a
                // null selection the table form updates every row.
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case ITEM_ID_URI:
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        "_id" + "=" + uri.getLastPathSegment() + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        selectionArgs
                );
                break;

            case SONG_ID_URI:
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        "songId" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;

            case TITLE_URI:
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        "title" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;

            case DATA_URI:
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        "_data" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;


            case ARTIST_URI:
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        "artist" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;

            case DURATION_URI:
                ret = db.update(
                        "myFavouriteTable",
                        values,
                        "duration" + "=?" + (!TextUtils.isEmpty( selection  ) ? " AND (" + selection + ")" : "" ),
                        withValue(uri, selectionArgs)
                );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification goes out for the request Uri even when ret is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    /**
     * The column URIs end with the wanted value, e.g. myFavouriteTable/_data/<path>; it is bound
     * ahead of the caller's own arguments.
     */
    private static String[] withValue(Uri uri, String[] selectionArgs) {
        // Builds a new array one slot longer than the caller's. For myFavouriteTable/title/Hello,
        // null args give {Hello} and {a, b} give {Hello, a, b}. getLastPathSegment returns the
        // decoded segment, so a file path is only matched when its slashes are sent encoded as
        // %2F.
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    /**
     * The field keeps its reference after closing, so a second call closes the same object again.
     */
    public static void closeWritableDb() {
        if(writableDb != null) {
            writableDb.close();
        }
    }

    /**
     * Same as closeWritableDb, but for the database stored by the last update.
     */
    public static void closeReadableDb() {
        if(readableDb != null) {
            readableDb.close();
        }
    }
}
