/*
 * Reads and writes the GameSetting table, which holds a user's per-game data such as ownership,
 * notes, price paid and value, always through the DatabaseHelper singleton. AddOrUpdate deletes a
 * row once its game is no longer owned and inserts only owned games. ParseCursor turns a row into
 * a GameSetting and handles both the wider older column layout and the current one, which
 * DatabaseHelper relies on while migrating. The remaining methods look up, count or sum rows, most
 * of them only the owned ones.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import model.GameSetting;

public class GameSettingEntry {
    /**
     * Returns silently on a null context or setting. An owned game with a zero value is priced
     * first through PriceChartingEntry.GetLoosePrice, and that value is also left on the object
     * passed in.
     */
    public static void AddOrUpdate(Context c, GameSetting gameSetting) {
        if (c == null || gameSetting == null) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getWritableDatabase();
        if (gameSetting.Owned() && gameSetting.Value == 0) {
            gameSetting.Value = PriceChartingEntry.GetLoosePrice(c, gameSetting.GamesDBID);
        }

        ContentValues cv = getCV(gameSetting);

        // An existing row is deleted when the game is no longer owned and overwritten otherwise. A
        // missing row is inserted only when the game is owned, so an unowned new game writes
        // nothing.
        if (GameExists(c, gameSetting.GamesDBID)) {
            if (!gameSetting.Owned()) {
                // Logs how many rows were deleted.
                Log.d("GameSetting deleted", Integer.toString(db.delete("GameSetting", "GamesDBID=?", new String[]{Integer.toString(gameSetting.GamesDBID)})));
            } else {
                db.update("GameSetting", cv, "GamesDBID=" + Integer.toString(gameSetting.GamesDBID), null);
            }
        } else {
            if (gameSetting.Owned()) {
                long rowID = db.insert("GameSetting", null, cv);
                Log.d("rowID", String.valueOf(rowID));
            }
        }
    }

    public static void BulkInsert(Context c, ArrayList<GameSetting> games) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getWritableDatabase();
        // All inserts share one transaction, which is committed only after every row has been
        // added; rows are inserted without a GameExists check.
        db.beginTransaction();
        for (GameSetting gs : games) {
            ContentValues cv = getCV(gs);
            db.insert("GameSetting", null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static ContentValues getCV(GameSetting gameSetting) {
        ContentValues cv = new ContentValues();
        cv.put("GamesDBID", gameSetting.GamesDBID);
        cv.put("Own", gameSetting.Own);
        // Notes is put even when null, which stores NULL.
        cv.put("Notes", gameSetting.Notes);
        cv.put("Paid", gameSetting.Paid);
        cv.put("Value", gameSetting.Value);
        cv.put("DigitalCopy", gameSetting.DigitalCopy);
        return cv;
    }

    public static boolean GameExists(Context c, int GamesDBID) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        String q = "SELECT EXISTS(SELECT 1 FROM GameSetting WHERE GamesDBID=? LIMIT 1)";
        Cursor cursor = db.rawQuery(q, new String[]{Integer.toString(GamesDBID)});
        // EXISTS always yields a single row holding 0 or 1, so moveToFirst always lands on a row.
        cursor.moveToFirst();
        boolean result = cursor.getInt(0) == 1;
        cursor.close();
        return result;
    }

    public static GameSetting GetGameByID(Context c, int GamesDBID) {
        GameSetting gameSetting = new GameSetting();
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from GameSetting where GamesDBID=?", new String[]{Integer.toString(GamesDBID)});
        // With no row, a fresh GameSetting is built for that ID; with several rows, the last one
        // parsed wins.
        if (cursor.getCount() == 0) {
            cursor.close();
            gameSetting = new GameSetting(GamesDBID);
        } else {
            int count = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                gameSetting = ParseCursor(cursor, count);
            }
            cursor.close();
        }
        return gameSetting;
    }

    public static int GetCount(Context c) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Counts owned rows; GetOwnCount below applies the same filter.
        Cursor cursor = db.rawQuery("select _ID from GameSetting WHERE Own=1", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static Integer GetOwnCount(Context c) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select Own from GameSetting where Own=1", null);
        Integer ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    public static Integer GetTotalMyGamesCount(Context c) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Counts the games that carry at least one label, each game once however many labels it
        // has.
        Cursor cursor = db.rawQuery("select DISTINCT GameLabel.GameID from GameLabel", null);
        Integer ret = cursor.getCount();
        cursor.close();
        return ret;
    }


    /**
     * Column 0 is skipped in both layouts. More than ten columns means the older layout, with
     * Played, Own, Beat, Bookmarked and PlatformID at 2 to 6 and Notes at 7. Otherwise Own is at 2
     * and Notes at 3, e.g. a seven-column row reads DigitalCopy from column 6.
     */
    public static GameSetting ParseCursor(Cursor c, int columnCount) {
        GameSetting gs = new GameSetting();
        if (columnCount > 10) {
            gs.GamesDBID = c.getInt(1);
            gs.Played = c.getInt(2);
            gs.Own = c.getInt(3);
            gs.Beat = c.getInt(4);
            gs.Bookmarked = c.getInt(5);
            gs.PlatformID = c.getInt(6);
            gs.Notes = c.getString(7);
            gs.Paid = c.getFloat(8);
            gs.Value = c.getFloat(9);
            gs.DigitalCopy = c.getInt(10);
        } else {
            gs.GamesDBID = c.getInt(1);
            gs.Own = c.getInt(2);
            gs.Notes = c.getString(3);
            gs.Paid = c.getFloat(4);
            gs.Value = c.getFloat(5);
            gs.DigitalCopy = c.getInt(6);
        }
        return gs;
    }

    public static ArrayList<GameSetting> GetAllGames(Context c) {
        ArrayList<GameSetting> retList = new ArrayList<>();
        Cursor cursor = DatabaseHelper.GetInstance(c).getReadableDatabase().rawQuery("select * from GameSetting", null);
        int count = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            retList.add(ParseCursor(cursor, count));
        }
        cursor.close();
        return retList;
    }

    public static float TotalPaid(Context c) {
        // Sums Paid over owned rows; the result is 0 when there are none.
        float total = 0;
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select Paid from GameSetting Where Own=1", null);
        while (cursor.moveToNext()) {
            total += cursor.getFloat(0);
        }
        cursor.close();
        return total;
    }

    public static float TotalValue(Context c) {
        // Same sum as TotalPaid, but over Value.
        float total = 0;
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select Value from GameSetting Where Own=1", null);
        while (cursor.moveToNext()) {
            total += cursor.getFloat(0);
        }
        cursor.close();
        return total;
    }

    public static void ClearTable(Context c) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Removes every row, owned or not.
        db.execSQL("DELETE FROM GameSetting");
    }
}
