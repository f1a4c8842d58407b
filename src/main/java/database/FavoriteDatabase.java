/*
 * SQLite helper over favorite.db with two tables. favorite holds one row per picture id, with fav
 * 1 or 0. images maps a picture id to the asset paths of its drawing images. onCreate builds both
 * tables and fills images from the assets at that moment, and onUpgrade is empty. The query
 * methods use the database field set by open(), so callers call open() first and close()
 * afterwards.
 */
package database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each picture's favourite flag and lists its drawing images. The images table is filled
 * once, when the database is made: for each bundled picture pictures/&lt;id&gt;.png, the files
 * in drawing/&lt;id&gt;/.
 */
public class FavoriteDatabase extends SQLiteOpenHelper {
    /**
     * The application context from getInstance. onCreate uses it to read the assets.
     */
    private final Context context;
    /**
     * Null until open() runs, so a query method called before open() throws NullPointerException.
     */
    private SQLiteDatabase database;

    private FavoriteDatabase(Context context) {
        super(context, "favorite.db", null, 1);
        this.context = context;
    }

    /**
     * Gives a new handle each time; callers open and close it around their queries.
     */
    public static FavoriteDatabase getInstance(Context context) {
        // Passing the application context means the helper keeps no reference to the calling
        // activity.
        return new FavoriteDatabase(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY, fav INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE images (id INTEGER NOT NULL, path TEXT NOT NULL)");
        try {
            AssetManager assets = context.getAssets();
            for (String picture : assets.list("pictures")) {
                // The stem of the picture name: 1.png gives 1.
                String id = picture.substring(0, picture.lastIndexOf('.'));
                for (String file : assets.list("drawing/" + id)) {
                    // For picture 1 with drawing/1 holding 1.png and 2.png, this inserts (1,
                    // drawing/1/1.png) and (1, drawing/1/2.png). The tests count two images for
                    // picture 1.
                    db.execSQL("INSERT INTO images (id, path) VALUES (?, ?)",
                            new Object[]{Integer.parseInt(id), "drawing/" + id + "/" + file});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the drawing images", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // The first call creates favorite.db and runs onCreate. Later calls open the existing
        // file.
        database = getWritableDatabase();
    }

    /**
     * 1 for a favourite, 0 otherwise, also for a picture never marked.
     */
    public int getFavorite(int id) {
        try (Cursor cursor = database.rawQuery("SELECT fav FROM favorite WHERE id = ?", new String[]{String.valueOf(id)})) {
            // A picture with no row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void toggleFavorite(int id) {
        // Reads before writing: no row or 0 stores 1, and 1 stores 0. REPLACE overwrites the row
        // because id is the primary key.
        database.execSQL("INSERT OR REPLACE INTO favorite (id, fav) VALUES (?, ?)",
                new Object[]{id, getFavorite(id) == 0 ? 1 : 0});
    }

    /**
     * The picture's drawing images as asset paths, in order.
     */
    public List<String> getImages(int id) {
        List<String> images = new ArrayList<>();
        // ORDER BY compares text, so drawing/1/10.png sorts before drawing/1/2.png. An unknown id
        // gives an empty list.
        try (Cursor cursor = database.rawQuery("SELECT path FROM images WHERE id = ? ORDER BY path", new String[]{String.valueOf(id)})) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        }
        return images;
    }
}
