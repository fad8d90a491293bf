/*
 * Keeps one PlatformSetting row per GamesDBID with its Own value. AddOrUpdate first asks
 * GetPlatformByID whether the row exists, then updates it or inserts it. The readers map column 1
 * to GamesDBID and column 2 to Own by position.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import settings.PlatformSetting;

public class PlatformSettingEntry {
    public static void AddOrUpdate(Context context, PlatformSetting platformSetting){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GamesDBID", platformSetting.GamesDBID);
        cv.put("Own", platformSetting.Own);

        // A non-null result means a row with this GamesDBID exists, so it is updated in place;
        // otherwise a new row is inserted.
        if (GetPlatformByID(context, platformSetting.GamesDBID) != null)
            db.update("PlatformSetting", cv, "GamesDBID=" + Integer.toString(platformSetting.GamesDBID), null);
        else
            db.insert("PlatformSetting", null, cv);
        db.close();
    }

    public static PlatformSetting GetPlatformByID(Context context, int GamesDBID){
        PlatformSetting platformSetting = new PlatformSetting();

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from PlatformSetting where GamesDBID=?", new String[]{ Integer.toString(GamesDBID) });
        // When no row matches, the method returns null rather than an empty setting, and
        // AddOrUpdate relies on that.
        if (cursor.getCount() == 0){
            cursor.close();
            return null;
        }
        else {
            // If several rows share the ID, the values from the last row read win.
            while (cursor.moveToNext()) {
                platformSetting.GamesDBID = cursor.getInt(1);
                platformSetting.Own = cursor.getInt(2);
            }
            cursor.close();
        }
        return platformSetting;
    }

    public static ArrayList<PlatformSetting> GetAllPlatforms(Context context){
        ArrayList<PlatformSetting> retList = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from PlatformSetting", null);

        while (cursor.moveToNext()){
            PlatformSetting platformSetting = new PlatformSetting();
            platformSetting.GamesDBID = cursor.getInt(1);
            platformSetting.Own = cursor.getInt(2);
            retList.add(platformSetting);
        }
        cursor.close();

        return retList;
    }

    /**
     * Deletes every row but keeps the table itself.
     */
    public static void ClearTable(Context context){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        db.execSQL("DELETE FROM PlatformSetting");
    }
}
