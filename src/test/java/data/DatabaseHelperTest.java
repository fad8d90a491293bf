/*
 * Exercises the database helper on a first run and on upgrades from two older schemas. The
 * first-run test checks that the game, settings and full-text tables exist, that a prefix search
 * finds the expected IDs, and that four default labels are seeded with colours from a resource
 * array. The upgrade tests write an older database file with a set version into the app's database
 * path, then launch the app. Each test then reads tables back through query, which flattens a
 * cursor into text.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvetia.gamersdatabase.AppTest;
import com.velvetia.retrodb.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TreeSet;

import model.GameSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseHelperTest extends AppTest {

    /**
     * Joins the columns of a row with spaces and ends each row with a semicolon, so two rows of
     * two columns give "a b;c d;", and an empty cursor gives an empty string. The cursor is closed
     * here, so callers must not use it again.
     */
    private static String rows(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? " " : ";");
            }
        }
        c.close();
        return sb.toString();
    }

    /**
     * Runs raw SQL on the database that DatabaseHelper.GetInstance returns for the application, so
     * it sees whatever the launched app or the test wrote.
     */
    private static String query(String sql) {
        return rows(DatabaseHelper.GetInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery(sql, null));
    }

    @Test
    public void firstRunCopiesTheFileBuildsFtsAndSeedsLabels() throws Exception {
        Context c = launch().getApplicationContext();
        DatabaseHelper db = DatabaseHelper.GetInstance(c);
        assertTrue(db.tableExists("Game") && db.tableExists("GameSetting") && db.tableExists("GameFTS"));

        Cursor found = GamesEntry.GetGamesCursorForBrowse(c, "Sup", false);
        TreeSet<Integer> ids = new TreeSet<>();
        while (found.moveToNext()) {
            // Column 1 holds the game ID; the TreeSet sorts and drops duplicates, so the check
            // does not depend on the cursor's row order.
            ids.add(found.getInt(1));
        }
        found.close();
        assertEquals("[1001, 1002, 1003, 1008, 1014]", ids.toString());

        int[] colors = c.getResources().getIntArray(R.array.label_colors);
        String[] names = {"Own", "Played", "Beat", "Bookmarked"};
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each expected row is "ID Name #hex;", with the colour taken from every second entry
            // of label_colors starting at index 2, so label 1 uses index 2 and label 4 uses index
            // 8.
            expected.append(i + 1).append(' ').append(names[i]).append(" #")
                    .append(Integer.toHexString(colors[2 + 2 * i])).append(';');
        }
        assertEquals(expected.toString(), query("select _ID, Name, BackgroundColor from Label order by _ID"));

        // A null overview must come back as null from GetGameByID, and with the Game table emptied
        // GetSecondsSinceGameLastUpdate must return 0.
        db.getWritableDatabase().execSQL("update Game set Overview = null where GamesDBID = 1001");
        assertEquals(null, GamesEntry.GetGameByID(c, 1001).getOverview());
        db.getWritableDatabase().execSQL("delete from Game");
        assertEquals(0, GamesEntry.GetSecondsSinceGameLastUpdate(c));
    }

    /**
     * Creates or opens games_dba.db in the database directory, runs the given SQL and stamps the
     * file with the given version. The tests call it before launch, so the app finds an older
     * database already in place.
     */
    private static Context placeOldDatabase(int version, String... sql) {
        Context c = RuntimeEnvironment.getApplication();
        File file = c.getDatabasePath("games_dba.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql) {
            old.execSQL(s);
        }
        old.setVersion(version);
        old.close();
        return c;
    }

    @Test
    public void upgradeFromWideSettingsTurnsFlagsIntoLabelsAndKeepsOwnedGames() throws Exception {
        // At version 80, Played, Own, Beat and Bookmarked are integer columns on GameSetting
        // rather than separate label rows.
        Context c = placeOldDatabase(80,
                "create table GameSetting (_ID INTEGER PRIMARY KEY, GamesDBID INTEGER, Played INTEGER, Own INTEGER, Beat INTEGER, Bookmarked INTEGER, PlatformID INTEGER, Notes TEXT, Paid REAL, Value REAL, DigitalCopy INTEGER)",
                "insert into GameSetting values (1, 1001, 1, 1, 1, 0, 7, 'boxed', 12.5, 15, 1), (2, 1004, 0, 0, 0, 1, 18, 'x', 0, 0, 0)");
        launch();

        GameSetting owned = GameSettingEntry.GetGameByID(c, 1001);
        assertEquals("boxed 12.5 15.0 1", owned.Notes + " " + owned.Paid + " " + owned.Value + " " + owned.DigitalCopy);
        assertEquals("1001;", query("select GamesDBID from GameSetting"));
        // Row 1 sets Own, Played and Beat for 1001, giving labels 1, 2 and 3. Row 2 sets only
        // Bookmarked for 1004, giving label 4. Only 1001 keeps a GameSetting row, and the count of
        // 14 shows the Game table is filled after the upgrade.
        assertEquals("1001 1;1001 2;1001 3;1004 4;", query("select GameID, LabelID from GameLabel order by GameID, LabelID"));
        assertEquals("4;14;", query("select count(*) from Label union all select count(*) from Game"));
    }

    @Test
    public void upgradeFromLabelTablesCarriesThemAcross() throws Exception {
        Context c = placeOldDatabase(90,
                "create table GameSetting (_ID INTEGER PRIMARY KEY, GamesDBID INTEGER, Own INTEGER, Notes TEXT, Paid REAL, Value REAL, DigitalCopy INTEGER)",
                "create table Label (_ID INTEGER PRIMARY KEY, Name TEXT, BackgroundColor TEXT)",
                "create table GameLabel (_ID INTEGER PRIMARY KEY, GameID INTEGER, LabelID INTEGER)",
                "insert into GameSetting values (1, 1002, 1, 'loose', 30, 42, 0)",
                "insert into Label values (1, 'Own', '#ff0000'), (5, 'Loaned', '#00ff00')",
                "insert into GameLabel values (1, 1002, 1), (2, 1009, 5)");
        launch();

        // Paid and Value are compared as integer cents, so REAL rounding cannot affect the match:
        // 30 and 42 become 3000 and 4200.
        assertEquals("1002 loose 3000 4200;", query("select GamesDBID, Notes, cast(Paid * 100 as int), cast(Value * 100 as int) from GameSetting"));
        // Label 5, which is not one of the four defaults, survives with its colour, and Own keeps
        // the old file's colour.
        assertEquals("1 Own #ff0000;5 Loaned #00ff00;", query("select * from Label order by _ID"));
        assertEquals("1002 1;1009 5;", query("select GameID, LabelID from GameLabel order by GameID"));
        // With an empty prefix the browse cursor lists every game, 14 here.
        Cursor all = GamesEntry.GetGamesCursorForBrowse(c, "", false);
        assertEquals(14, all.getCount());
        all.close();
    }
}
