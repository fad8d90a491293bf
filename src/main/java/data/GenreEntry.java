/*
 * Reads genre data from the bundled database through the DatabaseHelper singleton: all genres by
 * name, all names or IDs, the genres linked to one game through GameGenre, and a genre count
 * cached in SharedPrefs.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.Genre;

import settings.SharedPrefs;

public class GenreEntry {
    public static ArrayList<Genre> GetAllGenres(Context c) {
        // select * is read by position: column 1 is the genre ID and column 2 the name.
        Cursor cursor = DatabaseHelper.GetInstance(c).getReadableDatabase().rawQuery("select * from Genre order by Name", null);
        ArrayList<Genre> retList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Genre g = new Genre();
            g.setGenreID(cursor.getInt(1));
            g.setName(cursor.getString(2));
            retList.add(g);
        }
        cursor.close();
        return retList;
    }

    public static ArrayList<String> GetAllGenreNames(Context c) {
        Cursor cursor = DatabaseHelper.GetInstance(c).getReadableDatabase().rawQuery("select Name from Genre order by Name", null);
        ArrayList<String> retList = new ArrayList<>();
        while (cursor.moveToNext()) {
            retList.add(cursor.getString(0));
        }
        cursor.close();
        return retList;
    }

    public static ArrayList<Genre> GetGameGenres(Context c, int GamesDBID) {
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        // The join keeps only the genres linked to this game in GameGenre, so a game with none
        // yields an empty list.
        Cursor cursor = db.rawQuery("select Genre.GenreID, Genre.Name from Genre INNER JOIN GameGenre on Genre.GenreID=GameGenre.GenreID Where GameGenre.GameID=" + GamesDBID + " order by Genre.Name", null);

        ArrayList<Genre> retList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Genre g = new Genre();
            g.setGenreID(cursor.getInt(0));
            g.setName(cursor.getString(1));
            retList.add(g);
        }
        cursor.close();
        return retList;
    }

    public static ArrayList<Integer> GetAllGenreIDs(Context c) {
        Cursor cursor = DatabaseHelper.GetInstance(c).getReadableDatabase().rawQuery("select GenreID from Genre", null);

        ArrayList<Integer> retList = new ArrayList<>();
        while (cursor.moveToNext()) {
            retList.add(cursor.getInt(0));
        }
        cursor.close();
        return retList;
    }

    public static int GetGenreCount(Context c) {
        // A cached count of 0 or less is treated as unknown, so it is recounted from the table and
        // stored; DatabaseHelper zeroes it after a rebuild. An empty Genre table stores 0, so it
        // is recounted on every call.
        int count = SharedPrefs.getInstance().getInt(SharedPrefs.Key.GENRE_COUNT);
        if (count <= 0) {
            Cursor cursor = DatabaseHelper.GetInstance(c).getReadableDatabase().rawQuery("select _ID from Genre", null);
            count = cursor.getCount();
            cursor.close();
            SharedPrefs.getInstance().put(SharedPrefs.Key.GENRE_COUNT, count);
        }
        return count;
    }
}
