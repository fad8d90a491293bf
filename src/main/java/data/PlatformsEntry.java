/*
 * Reads and writes the Platform table. jsonToSQL turns a JSON array into ContentValues and passes
 * them to AddOrUpdatePlatform, which inside one transaction updates rows whose GamesDBID already
 * exists and inserts the rest. The readers build Platform objects through ParseCursor, which maps
 * columns by position and turns HTML in text fields into plain text. The platform count is cached
 * in SharedPrefs under PLATFORM_COUNT: AddOrUpdatePlatform refreshes it, and GetPlatformCount
 * counts again when the cached value is zero or less.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.Html;

import java.util.ArrayList;

import model.GameImage;
import model.Platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.SharedPrefs;

public class PlatformsEntry implements BaseColumns {
    /**
     * Copies every row of the cursor into a list ordered by PlatformName, then closes the cursor.
     */
    public static ArrayList<Platform> GetAllPlatforms(Context c){
        Cursor cursor = GetAllPlatformsCursor(c);
        ArrayList<Platform> platforms = new ArrayList<>();

        while (cursor.moveToNext()){
            platforms.add(ParseCursor(cursor));
        }
        cursor.close();
        return platforms;
    }

    /**
     * A lighter query that fills only GamesDBID and PlatformName and leaves the other Platform
     * fields unset.
     */
    public static ArrayList<Platform> GetAllPlatformsNameAndID(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select GamesDBID, PlatformName from Platform Order by PlatformName", null);
        ArrayList<Platform> plats = new ArrayList<>();

        while (cursor.moveToNext()){
            Platform p = new Platform();
            p.setGamesDBID(cursor.getInt(0));
            p.setPlatformName(cursor.getString(1));
            plats.add(p);
        }
        cursor.close();
        return plats;
    }

    /**
     * Returns an empty string when no platform has this ID. If several rows match, the last one
     * wins.
     */
    public static String GetPriceChartingName(Context c, int GDBID){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select PriceChartingName from Platform WHERE GamesDBID=" + Integer.toString(GDBID) , null);
        String retVal = "";

        while (cursor.moveToNext()){
            retVal = cursor.getString(0);
        }
        cursor.close();
        return retVal;
    }

    /**
     * The caller owns the returned cursor and must close it, as GetAllPlatforms does.
     */
    public static Cursor GetAllPlatformsCursor(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        return db.rawQuery("select * from Platform order by PlatformName", null);
    }

    public static Cursor GetPlatformNameCursor(Context c, String name){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();

        // Clean up search string
        if (name != null)
            name = name.replaceAll("'", "").trim();

        // Wraps the cleaned text in % wildcards so any name containing it matches, and SQLite's
        // LIKE ignores ASCII case. Example: " nin" becomes "%nin%" and matches "Nintendo 64".
        return db.rawQuery("select * from Platform WHERE PlatformName LIKE ? order by PlatformName", new String[]{"%" +name + "%"});
    }

    /**
     * Expects a full Platform row from select *, with the cursor already on a row. Each of columns
     * 13 to 15 fills both Thumb and Image of one GameImage, and MaxControllers comes from column
     * 19.
     */
    public static Platform ParseCursor(Cursor cursor){
        Platform p = new Platform();
        p.setGamesDBID(cursor.getInt(1));
        p.setPlatformName(parseStringWithHTML(cursor.getString(2)));
        p.setOverview(parseStringWithHTML(cursor.getString(3)));
        p.setDeveloper(cursor.getString(4));
        p.setManufacturer(cursor.getString(5));
        p.setCPU(parseStringWithHTML(cursor.getString(6)));
        p.setMemory(parseStringWithHTML(cursor.getString(7)));
        p.setGraphics(parseStringWithHTML(cursor.getString(8)));
        p.setSound(parseStringWithHTML(cursor.getString(9)));
        p.setDisplay(parseStringWithHTML(cursor.getString(10)));
        p.setMedia(cursor.getString(11));
        p.setRating(cursor.getString(12));
        GameImage gi = new GameImage();
        gi.Thumb = cursor.getString(13);
        gi.Image = cursor.getString(13);
        p.setBoxArt(gi);
        GameImage gi1 = new GameImage();
        gi1.Thumb = cursor.getString(14);
        gi1.Image = cursor.getString(14);
        p.setConsoleArt(gi1);
        GameImage gi2 = new GameImage();
        gi2.Thumb = cursor.getString(15);
        gi2.Image = cursor.getString(15);
        p.setControllerArt(gi2);
        p.setGameCount(cursor.getInt(16));
        p.setPriceChartingName(cursor.getString(17));
        p.setMaxControllers(cursor.getInt(19));
        return p;
    }

    private static String parseStringWithHTML(String s){
        // Turns HTML entities and tags in the stored text into plain text; NULL stays null.
        if (s == null)
            return null;
        return Html.fromHtml(s).toString();
    }

    public static int GetPlatformCount(Context context){
        // A cached value above zero is returned without a query. Zero or less triggers a count, so
        // with an empty table every call queries again and stores 0.
        int count = SharedPrefs.getInstance().getInt(SharedPrefs.Key.PLATFORM_COUNT);
        if (count <= 0){
            SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT _ID FROM Platform", null);
            count = cursor.getCount();
            cursor.close();
            SharedPrefs.getInstance().put(SharedPrefs.Key.PLATFORM_COUNT, count);
        }
        return count;
    }

    public static ArrayList<Integer> GetAllPlatformId(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Checks sqlite_master for the table first, so a database without a Platform table yields
        // an empty list instead of a query error.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='Platform'", null);
        if (cursor.getCount() == 0){
            cursor.close();
            return new ArrayList<Integer>();
        }

        cursor.close();
        cursor = db.rawQuery("select GamesDBID from Platform", null);
        ArrayList<Integer> ids = new ArrayList<>();

        while (cursor.moveToNext()){
            ids.add(cursor.getInt(0));
        }

        cursor.close();
        return ids;
    }

    /**
     * Every entry must hold an Integer GamesDBID, which decides between update and insert. All
     * writes share one transaction that is committed after the loop.
     */
    private static boolean AddOrUpdatePlatform(ArrayList<ContentValues> values, Context context){
        if (values == null || context == null)
            return false;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        db.beginTransaction();
        for (ContentValues cv : values){
            int ID = (Integer) cv.get("GamesDBID");
            if (PlatformExists(context, ID)) {
                // An update writes only the keys present in cv, so columns missing from the JSON
                // keep their stored values.
                db.update("Platform", cv, "GamesDBID=?", new String[]{Integer.toString(ID)});
            } else {
                db.insert("Platform", null, cv);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the commit, so the cached count includes the rows just inserted.
        updatePlatformCount(context);

        return true;
    }

    public static boolean PlatformExists(Context context, int GamesDBID){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT EXISTS(SELECT 1 FROM Platform WHERE " +
                "GamesDBID=? LIMIT 1)", new String[] { Integer.toString(GamesDBID) });
        cursor.moveToFirst();
        boolean exists = (cursor.getInt(0) == 1);
        cursor.close();
        return exists;
    }

    /**
     * Returns false on malformed JSON or a mismatched type. Nothing is written until every element
     * has been parsed, so such a failure leaves the table unchanged. Text fields are copied only
     * when present and non-null, so a JSON null leaves that column unchanged when the row is
     * updated.
     */
    public static boolean jsonToSQL(Context context, String jsonData){
        ArrayList<ContentValues> values = new ArrayList<>();

        JSONArray array;
        try {
            array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                ContentValues cv = new ContentValues();

                // The integer fields are checked only with has, so a JSON null in one of them
                // makes getInt throw and the whole import returns false.
                if (jo.has("GamesDBID"))
                    cv.put("GamesDBID", jo.getInt("GamesDBID"));

                if(jo.has("PlatformName") && !jo.isNull("PlatformName"))
                    cv.put("PlatformName", jo.getString("PlatformName"));

                if(jo.has("Overview") && !jo.isNull("Overview"))
                    cv.put("Overview", jo.getString("Overview"));

                if(jo.has("Developer") && !jo.isNull("Developer"))
                    cv.put("Developer", jo.getString("Developer"));

                if(jo.has("Manufacturer") && !jo.isNull("Manufacturer"))
                    cv.put("Manufacturer", jo.getString("Manufacturer"));

                if(jo.has("CPU") && !jo.isNull("CPU"))
                    cv.put("CPU", jo.getString("CPU"));

                if(jo.has("Memory") && !jo.isNull("Memory"))
                    cv.put("Memory", jo.getString("Memory"));

                if(jo.has("Graphics") && !jo.isNull("Graphics"))
                    cv.put("Graphics", jo.getString("Graphics"));

                if(jo.has("Sound") && !jo.isNull("Sound"))
                    cv.put("Sound", jo.getString("Sound"));

                if(jo.has("Display") && !jo.isNull("Display"))
                    cv.put("Display", jo.getString("Display"));

                if(jo.has("Media") && !jo.isNull("Media"))
                    cv.put("Media", jo.getString("Media"));

                if(jo.has("Rating") && !jo.isNull("Rating"))
                    cv.put("Rating", jo.getString("Rating"));

                if(jo.has("BoxArt") && !jo.isNull("BoxArt"))
                    cv.put("BoxArt", jo.getString("BoxArt"));

                if(jo.has("ConsoleArt") && !jo.isNull("ConsoleArt"))
                    cv.put("ConsoleArt", jo.getString("ConsoleArt"));

                if(jo.has("ControllerArt") && !jo.isNull("ControllerArt"))
                    cv.put("ControllerArt", jo.getString("ControllerArt"));

                if(jo.has("GameCount"))
                    cv.put("GameCount", jo.getInt("GameCount"));

                if(jo.has("PriceChartingName") && !jo.isNull("PriceChartingName"))
                    cv.put("PriceChartingName", jo.getString("PriceChartingName"));

                if(jo.has("LastUpdated"))
                    cv.put("LastUpdated", jo.getInt("LastUpdated"));

                if(jo.has("MaxControllers"))
                    cv.put("MaxControllers", jo.getInt("MaxControllers"));

                values.add(cv);
            }
            AddOrUpdatePlatform(values, context);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void updatePlatformCount(Context context){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        // Counts every row of Platform directly and stores that number as the cached count.
        int count = (int) DatabaseUtils.queryNumEntries(db, "Platform");

        SharedPrefs.getInstance().put(SharedPrefs.Key.PLATFORM_COUNT, count);
    }
 }
