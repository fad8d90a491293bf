/*
 * Stores user labels in the Label table and their links to games in the GameLabel join table,
 * fetching the shared database from DatabaseHelper on each call. A label named "Own" gets special
 * handling: bulk inserts skip it, the full listing puts it first, clearing all labels keeps it,
 * and the own-label helpers find it by that name. The methods that create, bulk-insert, delete or
 * clear labels call FilterSettings.RecalcDefaults afterwards so filter defaults follow the label
 * set, while the game-link methods do not. A game link is a GameID/LabelID row, so a label's ID
 * must equal its Label row's _ID for GetGameLabels to join them.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import model.GameLabel;
import model.Label;

import settings.FilterSettings;

public class LabelsEntry {
    /**
     * The readers below read Label rows by position: _ID at 0, Name at 1 and BackgroundColor at 2.
     */
    public static final String TABLE_NAME = "Label";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_BACKGROUND_COLOR = "BackgroundColor";

    /**
     * Returns true only when a new row is inserted, and false for null input or when a row with
     * the same trimmed name already exists.
     */
    public static boolean CreateLabel(Context context, Label label){
        if (context == null || label == null)
            return false;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        // The lookup uses the trimmed name that the insert stores, so " Foo" finds "Foo".
        String sql = "select Count(*) from " + TABLE_NAME + " where " +  COLUMN_NAME + "=? limit 1";
        boolean exists = DatabaseUtils.longForQuery(db, sql, new String[]{label.Name.trim()}) > 0;

        if (!exists){
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME, label.Name.trim());
            cv.put(LabelsEntry.COLUMN_BACKGROUND_COLOR, label.BackgroundColor);
            db.insert(TABLE_NAME, null, cv);
            // Defaults are recalculated only after a real insert, so a duplicate name leaves them
            // untouched.
            FilterSettings.RecalcDefaults(context);
            return true;
        }
        return false;
    }

    /**
     * Writes each label's own ID into _ID, so GameLabel rows that refer to those IDs point at the
     * same labels again. Names are stored as given here, untrimmed, unlike in CreateLabel.
     */
    public static void InsertBulkLabels(Context context, ArrayList<Label> labels){
        if (context == null || labels == null)
            return;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        for (Label lab : labels){
            // The comparison is exact and case-sensitive: a label named "Own" is never written by
            // this method, but "own" is.
            if (lab.Name.equals("Own"))
                continue;

            ContentValues cv = new ContentValues();
            cv.put("_ID", lab.ID);
            cv.put(COLUMN_NAME, lab.Name);
            cv.put(LabelsEntry.COLUMN_BACKGROUND_COLOR, lab.BackgroundColor);
            db.insert(TABLE_NAME, null, cv);
        }
        // Recalculated once after the whole list rather than once per row.
        FilterSettings.RecalcDefaults(context);
    }

    /**
     * Finds the row by ID rather than by name, so a rename keeps the label's ID and therefore its
     * game links. Returns false when no row has that ID.
     */
    public static boolean UpdateLabel(Context context, Label label){
        if (context == null || label == null)
            return false;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT EXISTS(SELECT 1 FROM " + TABLE_NAME + " WHERE " +
                "_ID=? LIMIT 1)", new String[] { Integer.toString(label.ID) });
        cursor.moveToFirst();
        // EXISTS always yields one row holding 1 or 0, so reading column 0 after moveToFirst is
        // valid.
        boolean exists = (cursor.getInt(0) == 1);
        cursor.close();

        if (exists){
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME, label.Name.trim());
            cv.put("_ID", label.ID);
            cv.put(LabelsEntry.COLUMN_BACKGROUND_COLOR, label.BackgroundColor);
            // Only the row with this _ID changes; the returned row count is logged but does not
            // affect the result.
            int updatedLabel = db.update(TABLE_NAME, cv, "_ID=?", new String[]{Integer.toString(label.ID)});
            Log.d("updatedLabel",Integer.toString(updatedLabel));
            return true;
        }
        return false;
    }


    /**
     * Deletes every Label row with this exact name, then the GameLabel links for this label's ID,
     * so the name and the ID should belong to the same stored row.
     */
    public static void DeleteLabel(Context context, Label label){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_NAME + "=?", new String[] { label.Name } );
        db.delete("GameLabel", "LabelID=?", new String[] { Integer.toString(label.ID) } );
        FilterSettings.RecalcDefaults(context);
    }

    /**
     * Adds one game-label link. Returns false for null input or when the pair already exists, so
     * calling it twice for the same pair leaves one row.
     */
    public static boolean AddGameLabel(Context context, int gamesDBID, Label label){
        if (context == null || label == null)
            return false;

        if(GameLabelExists(context, gamesDBID, label))
            return false;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("GameID", gamesDBID);
        cv.put("LabelID", label.ID);
        db.insert("GameLabel", null, cv);
        return true;
    }

    /**
     * Pairs the lists by index, so game i gets labels[i]. The loop follows gamesDBIDs, so labels
     * needs at least as many entries or get throws IndexOutOfBoundsException, and extra labels are
     * ignored. Pairs are inserted without the existence check that AddGameLabel makes.
     */
    public static boolean AddBulkGameLabels(Context context, ArrayList<Integer> gamesDBIDs, ArrayList<Label> labels){
        if (context == null || gamesDBIDs == null || labels == null)
            return false;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        for (int i = 0; i < gamesDBIDs.size(); i++){
            ContentValues cv = new ContentValues();
            cv.put("GameID", gamesDBIDs.get(i));
            cv.put("LabelID", labels.get(i).ID);
            db.insert("GameLabel", null, cv);
        }
        return true;
    }

    /**
     * Mirrors GetAllGameLabels: each GameID/LabelID pair becomes one row, inserted without an
     * existence check.
     */
    public static boolean InsertBulkGameLabels(Context context, ArrayList<GameLabel> gameLabels){
        if (context == null || gameLabels == null)
            return false;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();

        for (GameLabel gl : gameLabels){
            ContentValues cv = new ContentValues();
            cv.put("GameID", gl.GameID);
            cv.put("LabelID", gl.LabelID);
            db.insert("GameLabel", null, cv);
        }
        return true;
    }

    /**
     * Removes only the link between this game and this label; the Label row stays.
     */
    public static void DeleteGameLabel(Context context, int gamesDBID, Label label){
        if (context == null || label == null)
            return;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();
        db.delete("GameLabel", "GameID=? AND " +
                "LabelID=?",
                new String[]{ Integer.toString(gamesDBID), Integer.toString(label.ID) } );
    }

    public static void DeleteGameOwnLabel(Context context, int gamesDBID){
        if (context == null)
            return;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();
        // The Own label's ID is taken from the row stored under that name.
        Label label = LabelsEntry.GetOwnLabel(context);
        db.delete("GameLabel", "GameID=? AND " +
                        "LabelID=?",
                new String[]{ Integer.toString(gamesDBID), Integer.toString(label.ID) } );
    }

    /**
     * Removes every game link to the Own label but keeps the label row. The ID is found by
     * scanning all labels for the exact name "Own", and ID 1 is used if none matches.
     */
    public static void DeleteAllOwnLabels(Context context){
        if (context == null)
            return;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        int ownID = 1;

        while(cursor.moveToNext()){
            // Column 1 is Name and column 0 is _ID.
            if(cursor.getString(1).equals("Own")){
                ownID = cursor.getInt(0);
                break;
            }
        }
        cursor.close();

        db.delete("GameLabel", "LabelID=?",
                new String[]{ Integer.toString(ownID) } );
    }

    /**
     * Requires a non-null context and label. AddGameLabel checks both before calling this.
     */
    public static boolean GameLabelExists(Context context, int gamesDBID, Label label){

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT EXISTS(SELECT 1 FROM GameLabel WHERE " +
                "GameID=? AND LabelID=? LIMIT 1)",
                new String[]{ Integer.toString(gamesDBID), Integer.toString(label.ID) });

        cursor.moveToFirst();
        boolean exists = (cursor.getInt(0) == 1);
        cursor.close();
        return exists;
    }

    public static ArrayList<Integer> GetAllLabelIds(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Checks sqlite_master for the table first, so a database without a Label table yields an
        // empty list instead of a query error.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + LabelsEntry.TABLE_NAME + "'", null);
        if (cursor.getCount() == 0){
            cursor.close();
            return new ArrayList<Integer>();
        }

        cursor.close();
        cursor = db.rawQuery("select _ID from " + LabelsEntry.TABLE_NAME, null);
        ArrayList<Integer> ids = new ArrayList<>();

        while (cursor.moveToNext()){
            ids.add(cursor.getInt(0));
        }

        cursor.close();
        return ids;
    }

    public static ArrayList<Label> GetAllLabels(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Sorted by name ignoring case, then the loop moves Own to index 0. Example: names b, Own
        // and a are read as a, b, Own and returned as Own, a, b.
        Cursor cursor = db.rawQuery("select * from " + LabelsEntry.TABLE_NAME + " order by " + LabelsEntry.COLUMN_NAME + " COLLATE NOCASE", null);
        ArrayList<Label> retList = new ArrayList<Label>();

        while (cursor.moveToNext()){
            Label l = new Label(cursor.getString(1));
            l.ID = cursor.getInt(0);
            l.BackgroundColor = cursor.getString(2);
            if (l.Name.equals("Own"))
                retList.add(0, l);
            else
                retList.add(l);
        }
        cursor.close();
        return retList;
    }
    public static ArrayList<String> GetAllLabelNames(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // This sort is case-sensitive, unlike the one in GetAllLabels, so under binary ordering
        // "Zed" comes before "apple". Own is not moved.
        Cursor cursor = db.rawQuery("select " + LabelsEntry.COLUMN_NAME + " from "
                + LabelsEntry.TABLE_NAME + " order by " + LabelsEntry.COLUMN_NAME, null);
        ArrayList<String> retList = new ArrayList<String>();

        while (cursor.moveToNext()){
            retList.add(cursor.getString(0));
        }
        cursor.close();
        return retList;
    }
    public static ArrayList<GameLabel> GetAllGameLabels(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        Cursor cursor = db.rawQuery("select GameID, LabelID from GameLabel", null);
        ArrayList<GameLabel> retList = new ArrayList<GameLabel>();

        while (cursor.moveToNext()){
            GameLabel g = new GameLabel();
            g.GameID = cursor.getInt(0);
            g.LabelID = cursor.getInt(1);
            retList.add(g);
        }
        cursor.close();
        return retList;
    }

    public static ArrayList<Label> GetGameLabels(Context c, int GamesDBID){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // Joins Label to GameLabel on _ID = LabelID and keeps only this game's rows, so only
        // labels linked to the game are returned, sorted ignoring case.
        Cursor cursor = db.rawQuery("select " + LabelsEntry.TABLE_NAME + "._ID, "
                + LabelsEntry.TABLE_NAME + "." + LabelsEntry.COLUMN_NAME + ", "
                + LabelsEntry.TABLE_NAME + "." + LabelsEntry.COLUMN_BACKGROUND_COLOR

                + " from " + LabelsEntry.TABLE_NAME
                + " INNER JOIN GameLabel"
                + " on " + LabelsEntry.TABLE_NAME + "._ID=GameLabel.LabelID"
                + " Where GameLabel.GameID=" + GamesDBID +
                " order by " + LabelsEntry.TABLE_NAME + "." + LabelsEntry.COLUMN_NAME + " COLLATE NOCASE", null);
        ArrayList<Label> retList = new ArrayList<>();

        while (cursor.moveToNext()){
            Label g = new Label(cursor.getString(1));
            g.ID = cursor.getInt(0);
            g.BackgroundColor = cursor.getString(2);
            retList.add(g);
        }
        cursor.close();
        return retList;
    }

    public static Label GetOwnLabel(Context c){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // If no row is named Own, the empty-named Label created below is returned. If several rows
        // are, the last one read wins.
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME + "=?", new String[]{"Own"}, null, null, null);
        Label l = new Label("");
        while (cursor.moveToNext()){
            l = new Label(cursor.getString(1));
            l.ID = cursor.getInt(0);
            l.BackgroundColor = cursor.getString(2);
        }
        cursor.close();
        return l;
    }

    public static void DeleteAllLabels(Context context){
        // Deletes every label except those named Own, then every game link, including the links to
        // Own.
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        db.execSQL("DELETE FROM " + LabelsEntry.TABLE_NAME + " Where " + LabelsEntry.COLUMN_NAME + " NOT IN ('Own')");
        db.execSQL("DELETE FROM GameLabel");
        FilterSettings.RecalcDefaults(context);
    }
}
