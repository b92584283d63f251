/*
 * Keeps bookmarked VideoItem rows in a local SQLite table named "bookmark". saveVideo inserts one
 * row per item. getSavedVideos reads every row and returns only those whose downloaded file still
 * exists under external storage in Video/VideoStatus; it deletes the other rows through
 * removeVideo as it reads. Raising the schema version drops the table and recreates it empty.
 */
package com.dordevex.videostatus.videosongstatus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.dordevex.videostatus.videosongstatus.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class BookmarkDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SampleVideoStatus";
    /**
     * Any change to this number runs onUpgrade, which deletes every stored bookmark.
     */
    private static final int DATABASE_VERSION =8;

    private static final String SELECT_ALL_VIDEOS = "SELECT  * FROM bookmark";

    //VIDEOS
    private static final String VIDEO_TABLE = "bookmark";
    private static final String VIDEO_ID = "id";
    private static final String VIDEO_NAME = "name";
    private static final String VIDEO_IMG = "imgurl";
    private static final String VIDEO_URL = "videourl";
    private static final String VIDEO_TAG = "tag";
    private static final String VIDEO_DOWNLOADS = "downloads";
    private static final String VIDEO_VIEW = "view";
    private static final String VIDEO_SHARE = "share";
    private static final String VIDEO_STATUS = "status";
    private static final String VIDEO_DATETIME = "datetime";
    private static final String VIDEO_FAV = "is_fav";

    public BookmarkDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(""
                + "CREATE TABLE " + VIDEO_TABLE + "("
                + VIDEO_ID + " INTEGER PRIMARY KEY,"
                + VIDEO_NAME + " TEXT,"
                + VIDEO_IMG + " TEXT,"
                + VIDEO_URL + " TEXT,"
                + VIDEO_TAG + " TEXT,"
                + VIDEO_DOWNLOADS + " TEXT,"
                + VIDEO_VIEW + " TEXT,"
                + VIDEO_SHARE + " TEXT,"
                + VIDEO_STATUS + " TEXT,"
                + VIDEO_DATETIME + " TEXT,"
                + VIDEO_FAV + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // No data is migrated: the table is dropped and rebuilt by onCreate.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE);
        onCreate(sqLiteDatabase);

    }

    /**
     * The item's fields are copied into the matching columns, and the helper's database is closed
     * once the insert is done.
     */
    public void saveVideo(VideoItem item) {
        SQLiteDatabase d = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(VIDEO_ID, item.getId());
        v.put(VIDEO_NAME, item.getName());
        v.put(VIDEO_IMG, item.getImgurl());
        v.put(VIDEO_URL, item.getVideourl());
        v.put(VIDEO_TAG, item.getTag());

        v.put(VIDEO_DOWNLOADS, item.getDownloads());
        v.put(VIDEO_VIEW, item.getView());
        v.put(VIDEO_SHARE, item.getShare());
        v.put(VIDEO_STATUS, item.getStatus());
        v.put(VIDEO_DATETIME, item.getDatetime());

        // is_fav always gets the same fixed string, and getSavedVideos never reads this column
        // back.
        v.put(VIDEO_FAV, "1.3");
        // id is the INTEGER PRIMARY KEY, so saving an id that is already stored fails;
        // SQLiteDatabase.insert then returns -1 rather than throwing.
        d.insert(VIDEO_TABLE, null, v);
        d.close();
    }


    public synchronized ArrayList<VideoItem> getSavedVideos(Context ctx) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(SELECT_ALL_VIDEOS, null);
        if (cursor.moveToFirst()) {
            do {
                VideoItem video = new VideoItem();
                video.setId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
                video.setName(cursor.getString(cursor.getColumnIndex(VIDEO_NAME)));
                video.setImgurl(cursor.getString(cursor.getColumnIndex(VIDEO_IMG)));
                video.setVideourl(cursor.getString(cursor.getColumnIndex(VIDEO_URL)));
                video.setTag(cursor.getString(cursor.getColumnIndex(VIDEO_TAG)));
                video.setDownloads(cursor.getString(cursor.getColumnIndex(VIDEO_DOWNLOADS)));
                video.setView(cursor.getString(cursor.getColumnIndex(VIDEO_VIEW)));
                video.setShare(cursor.getString(cursor.getColumnIndex(VIDEO_SHARE)));
                video.setStatus(cursor.getString(cursor.getColumnIndex(VIDEO_STATUS)));
                video.setDatetime(cursor.getString(cursor.getColumnIndex(VIDEO_DATETIME)));

                // File name example: videourl ".../clip.mp4" with name "Sunset" gives
                // Video/VideoStatus/Sunset.mp4. Only the extension of the URL's last segment is
                // kept; the stored name supplies the rest.
                String videoFileName = fileNameOf(video.getVideourl());
                String videoTitle = video.getName();
                File videoFile = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus/" + videoTitle + videoFileName.substring(videoFileName.lastIndexOf(".")));
                // bookmarks whose downloaded file is gone are dropped
                if (videoFile.exists())
                    videos.add(video);

                else
                    removeVideo(video.getId());

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Deletes every row whose id column matches the given id, using a bound argument.
     */
    public void removeVideo(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(VIDEO_TABLE, VIDEO_ID + " = ?", new String[]{String.valueOf(id)});
    }


    /**
     * Returns the text after the last '/', or "" for URLs of four characters or fewer. For
     * example, "a/b/c.mp4" gives "c.mp4". With no '/', lastIndexOf returns -1, so the whole string
     * is returned.
     */
    String fileNameOf(String url) {
        if (url.length() > 4) {
            try {
                return url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }
}
