/*
 * Manages the app's single SQLite database, which ships as a bundled raw resource and is copied
 * into the app's databases directory instead of being built by onCreate. The constructor runs the
 * whole start-up sequence. It copies the file if it is absent, then opens it so SQLiteOpenHelper
 * can compare its stored version with 102 and call onUpgrade. It then either rebuilds through
 * updateDataBase or only builds the GameFTS search table, and finally seeds default labels. An
 * upgrade keeps the user's GameSetting, Label and GameLabel rows in memory, replaces the file with
 * a fresh bundled copy and writes those rows back. Callers reach it through GetInstance, which
 * builds it once per process.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvetia.retrodb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import model.GameLabel;
import model.GameSetting;
import model.Label;

import settings.SharedPrefs;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide singleton, assigned once by GetInstance.
     */
    private static DatabaseHelper _instance = null;
    /**
     * Becomes true only after the constructor has finished the copy, upgrade and label-seeding
     * sequence.
     */
    public static boolean databaseInitDone = false;

    private static String DB_NAME = "games_dba.db";
    private static String DB_PATH = "";
    /**
     * Old schema version recorded by onUpgrade. updateDataBase uses it to choose what to carry
     * over: from 81 up the labels are restored, and below 82 label links are rebuilt from the old
     * flag columns.
     */
    private int previousVersion;

    /**
     * Set by onUpgrade while getReadableDatabase is opening the file, and cleared by
     * updateDataBase once the fresh copy is in place.
     */
    private boolean mNeedUpdate = false;

    /**
     * Assigned only by openDataBase; close() optimizes and closes it when it is set.
     */
    private SQLiteDatabase mDataBase;
    private final Context mContext;

    private DatabaseHelper(Context context) {
        // 102 is the schema version; a stored file with a lower version makes the helper call
        // onUpgrade on first open.
        super(context, DB_NAME, null, 102);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
        // The bundled file is copied first so that the open below reads the shipped schema, not an
        // empty database created by the helper.
        copyDataBase();
        // Opening here is what triggers onUpgrade, which only sets mNeedUpdate and
        // previousVersion; the actual rebuild runs below, after the open has returned.
        getReadableDatabase();
        try {
            if (mNeedUpdate) {
                updateDataBase();
            } else if (tableExists("Game") && !tableExists("GameFTS")) {
                createGameFTS();
            }
        } catch (IOException ex) {
            // A failed rebuild is logged as a custom analytics event and start-up continues with
            // whatever file is on disk.
            Answers.getInstance().logCustom(new CustomEvent("DB update failed: " + ex.toString()));
            ex.printStackTrace();
        }
        CreateDefaultLabels();
        databaseInitDone = true;
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; it keeps the application
     * context, not the caller's.
     */
    public synchronized static DatabaseHelper GetInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseHelper(context.getApplicationContext());
        }
        return _instance;
    }

    public static void setLastUpdatedTime() {
        // Whole seconds are stored, e.g. 1700000000999 ms becomes 1700000000.
        long time = System.currentTimeMillis() / 1000; //seconds since epoch
        SharedPrefs.getInstance().put(SharedPrefs.Key.LAST_UPDATED, time);
    }

    public static long getLastUpdatedTime(Context c) {
        // A stored 0 means the pref was never set. It is seeded from
        // GamesEntry.GetSecondsSinceGameLastUpdate and saved, so later calls read the stored value
        // directly.
        if (SharedPrefs.getInstance().getLong(SharedPrefs.Key.LAST_UPDATED) == 0) {
            long time = GamesEntry.GetSecondsSinceGameLastUpdate(c);
            SharedPrefs.getInstance().put(SharedPrefs.Key.LAST_UPDATED, time);
        }
        return SharedPrefs.getInstance().getLong(SharedPrefs.Key.LAST_UPDATED);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // schema comes from the bundled database file
    }


    /**
     * Seeds the four built-in labels only when the Label table exists and has no rows, so restored
     * or existing labels are left alone. IDs 1 to 4 are the same LabelID values that
     * updateDataBase writes for Own, Played, Beat and Bookmarked.
     */
    private void CreateDefaultLabels() {
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        if (tableExists("Label")) {
            Cursor cursor = myDataBase.rawQuery("Select _ID from Label", null);
            int count = cursor.getCount();
            cursor.close();
            if (count <= 0) {
                ArrayList<Label> labels = new ArrayList<>();
                // Colors come from the label_colors resource at indexes 2, 4, 6 and 8, so the
                // array needs at least nine entries. Each ARGB int becomes lowercase hex with a
                // leading #, e.g. 0xFF2196F3 gives #ff2196f3.
                int labelColors[] = mContext.getResources().getIntArray(R.array.label_colors);
                ArrayList<String> colorsList = new ArrayList<>();
                for (int color : labelColors) {
                    colorsList.add("#" + Integer.toHexString(color));
                }
                Label l = new Label("Own");
                l.BackgroundColor = colorsList.get(2);
                l.ID = 1;
                labels.add(l);
                l = new Label("Played");
                l.BackgroundColor = colorsList.get(4);
                l.ID = 2;
                labels.add(l);
                l = new Label("Beat");
                l.BackgroundColor = colorsList.get(6);
                l.ID = 3;
                labels.add(l);
                l = new Label("Bookmarked");
                l.BackgroundColor = colorsList.get(8);
                l.ID = 4;
                labels.add(l);

                for (Label label : labels) {
                    ContentValues cv = new ContentValues();
                    cv.put("_ID", label.ID);
                    cv.put("Name", label.Name);
                    cv.put("BackgroundColor", label.BackgroundColor);
                    myDataBase.insert("Label", null, cv);
                }
            }
        }
    }

    /**
     * Runs only after onUpgrade has flagged a version change. Everything the user entered is read
     * into memory before the file is deleted, because the fresh bundled copy replaces every table.
     */
    private void updateDataBase() throws IOException {
        if (mNeedUpdate) {
            ArrayList<GameSetting> games = GetAllGames();
            ArrayList<GameLabel> gameLabels = null;
            ArrayList<Label> labels = null;
            // Label and GameLabel are read only from version 81 and up; older files are treated as
            // having neither.
            if (previousVersion >= 81) {
                gameLabels = GetAllGameLabels();
                labels = GetAllLabels();
            }
            File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists()) {
                // Deleting the file makes copyDataBase see it as missing, so it writes the bundled
                // copy again.
                dbFile.delete();
            }
            copyDataBase();
            // Cleared once the fresh copy is on disk; every write below goes into that new file.
            mNeedUpdate = false;

            SQLiteDatabase db = this.getWritableDatabase();

            // Saved labels keep their original IDs so that restored GameLabel rows still point at
            // them.
            if (labels != null) {
                for (Label l : labels) {
                    ContentValues cv = new ContentValues();
                    cv.put("_ID", l.ID);
                    cv.put("Name", l.Name);
                    cv.put("BackgroundColor", l.BackgroundColor);
                    db.insert("Label", null, cv);
                }
            }

            // Before version 82 a game's state lived in Own, Played, Beat and Bookmarked columns.
            // Each set flag becomes a GameLabel row with LabelID 1 to 4, e.g. a game that is owned
            // and beaten gets rows for labels 1 and 3. GameLabel rows read from a version-81 file
            // are not reinserted on this path.
            if (previousVersion < 82) {
                ArrayList<GameLabel> gls = new ArrayList<>();
                for (GameSetting g : games) {
                    if (g.Owned()) {
                        GameLabel l = new GameLabel();
                        l.GameID = g.GamesDBID;
                        l.LabelID = 1;
                        gls.add(l);
                    }
                    if (g.Played == 1) {
                        GameLabel l = new GameLabel();
                        l.GameID = g.GamesDBID;
                        l.LabelID = 2;
                        gls.add(l);
                    }
                    if (g.Beat == 1) {
                        GameLabel l = new GameLabel();
                        l.GameID = g.GamesDBID;
                        l.LabelID = 3;
                        gls.add(l);
                    }
                    if (g.Bookmarked == 1) {
                        GameLabel l = new GameLabel();
                        l.GameID = g.GamesDBID;
                        l.LabelID = 4;
                        gls.add(l);
                    }
                }
                for (GameLabel g : gls) {
                    ContentValues cv = new ContentValues();
                    cv.put("GameID", g.GameID);
                    cv.put("LabelID", g.LabelID);
                    db.insert("GameLabel", null, cv);
                }
                // Adds labels 1 to 4 when none were restored. When version-81 labels were restored
                // the table is not empty, so nothing is added.
                CreateDefaultLabels();
            } else if (gameLabels != null) {
                for (GameLabel l : gameLabels) {
                    ContentValues cv = new ContentValues();
                    cv.put("GameID", l.GameID);
                    cv.put("LabelID", l.LabelID);
                    db.insert("GameLabel", null, cv);
                }
            }

            // Only owned games are written back, and only the columns of the current layout.
            // Played, Beat, Bookmarked and PlatformID from the older layout are dropped here,
            // having been turned into labels above when the old version was below 82.
            for (GameSetting g : games) {
                if (g.Owned()) {
                    ContentValues cv = new ContentValues();
                    cv.put("GamesDBID", g.GamesDBID);
                    cv.put("Own", g.Own);
                    // Notes is left out of the row when null instead of being set explicitly.
                    if (g.Notes != null) {
                        cv.put("Notes", g.Notes);
                    }
                    cv.put("Paid", g.Paid);
                    cv.put("Value", g.Value);
                    cv.put("DigitalCopy", g.DigitalCopy);
                    db.insert("GameSetting", null, cv);
                }
            }

            // Cached counts are zeroed so that readers which treat zero as unknown, such as
            // GenreEntry.GetGenreCount, recount against the new file.
            SharedPrefs.getInstance().put(SharedPrefs.Key.PLATFORM_COUNT, 0);
            SharedPrefs.getInstance().put(SharedPrefs.Key.GAME_COUNT, 0);
            SharedPrefs.getInstance().put(SharedPrefs.Key.LABELS_COUNT, 0);
            SharedPrefs.getInstance().put(SharedPrefs.Key.GENRE_COUNT, 0);

            // The fresh copy gets its search table rebuilt from the new Game rows.
            createGameFTS();
        }
    }

    private ArrayList<GameSetting> GetAllGames() {
        ArrayList<GameSetting> retList = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().rawQuery("select * from GameSetting", null);
        int count = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            // ParseCursor chooses the column layout from the column count, so this reads both the
            // older and the current GameSetting layouts.
            retList.add(GameSettingEntry.ParseCursor(cursor, count));
        }
        cursor.close();
        return retList;
    }

    private ArrayList<GameLabel> GetAllGameLabels() {
        Cursor cursor = this.getReadableDatabase().rawQuery("select GameID, LabelID from GameLabel", null);
        ArrayList<GameLabel> retList = new ArrayList<>();
        while (cursor.moveToNext()) {
            GameLabel g = new GameLabel();
            g.GameID = cursor.getInt(0);
            g.LabelID = cursor.getInt(1);
            retList.add(g);
        }
        cursor.close();
        return retList;
    }

    private ArrayList<Label> GetAllLabels() {
        // Columns are read by position: 0 is the ID, 1 the name and 2 the color. Rows are sorted
        // by name ignoring case, with any label named Own moved to the front.
        Cursor cursor = this.getReadableDatabase().rawQuery("select * from Label order by Name COLLATE NOCASE", null);
        ArrayList<Label> retList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Label l = new Label(cursor.getString(1));
            l.ID = cursor.getInt(0);
            l.BackgroundColor = cursor.getString(2);
            if (l.Name.equals("Own")) {
                retList.add(0, l);
            } else {
                retList.add(l);
            }
        }
        cursor.close();
        return retList;
    }

    private boolean DataBaseExists() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Acts only when the file is missing. Opening and closing through the helper first leaves the
     * databases directory in place for the stream to write into, and the empty file it creates is
     * then overwritten.
     */
    private void copyDataBase() {
        if (!DataBaseExists()) {
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                // A partial copy is removed, so the next start copies again.
                new File(DB_PATH + DB_NAME).delete();
                Answers.getInstance().logCustom(new CustomEvent("copyDataBase failed: " + mIOException.toString()));
                // Failing to copy the bundled database is fatal: once the event is logged, an
                // Error propagates out of the constructor.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyDBFile() throws IOException {
        try (InputStream mInput = mContext.getResources().openRawResource(R.raw.games_dba);
             OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME)) {
            // Copies in 1 KB chunks until read returns no more bytes; try-with-resources closes
            // both streams.
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }

    public boolean openDataBase() throws SQLException {
        // Opens the same file directly, outside the helper; the handle is kept in mDataBase and
        // released by close().
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    /**
     * Drops the FTS3 table and rebuilds it from every Game row, so calling it again refreshes the
     * search index after Game changes.
     */
    public void createGameFTS() {
        SQLiteDatabase myDataBase = this.getReadableDatabase();
        myDataBase.execSQL("drop table if exists GameFTS");
        myDataBase.execSQL("create virtual table GameFTS using FTS3(GamesDBID,GameTitle)");
        myDataBase.execSQL("insert into GameFTS select GamesDBID, GameTitle from Game");
    }

    public boolean tableExists(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // sqlite_master lists the schema; the bound name matches exactly one table or none.
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = db.rawQuery(query, new String[]{tableName});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.execSQL("PRAGMA optimize");
            mDataBase.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No schema change happens here; the version gap is only recorded and the constructor
        // replaces the file after the open completes, e.g. coming from version 80 leaves
        // previousVersion at 80.
        if (newVersion > oldVersion) {
            mNeedUpdate = true;
            previousVersion = oldVersion;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes both connections when the helper is collected.
        close();
        super.finalize();
    }

}
