/*
 * Stores, searches and reads game records in the local SQLite database, working with the GameFTS,
 * GameGenre, GameSetting and GameLabel tables. Downloaded JSON can go two ways: jsonToSQL turns it
 * into ContentValues and AddOrUpdateGames writes them, or jsonToGame builds Game objects in memory
 * without touching the database. For listing, GetGamesCursorForBrowse builds a SQL query from
 * FilterSettings, and ParseBrowseGameCursor reads its rows by position. ParseGameCursor instead
 * reads full rows, such as those GetGameByID fetches. The game count is cached in SharedPrefs.
 * GetGameCount fills that cache, and CheckForDeletes refreshes it after removing games.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import model.Game;
import model.GameImage;
import model.SimilarGame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.FilterSettings;
import settings.SharedPrefs;

import utils.Utils;

/**
 * Every member is static, and each call gets the shared database from DatabaseHelper.GetInstance,
 * so the class keeps no state of its own.
 */
public class GamesEntry {

    /**
     * Looks up one game by GamesDBID, selecting every Game column, because ParseGameCursor reads
     * fixed column positions. When no row matches, a blank new Game comes back rather than null.
     */
    public static Game GetGameByID(Context mContext, int GamesDBID){
        SQLiteDatabase db = DatabaseHelper.GetInstance(mContext).getReadableDatabase();
        String selection = "GamesDBID=?";
        String[] selectionArgs = new String[]
                {Integer.toString(GamesDBID)};

        Cursor cursor = db.query("Game", null, selection, selectionArgs, null, null, null, null);
        Game retVal = new Game();
        if(cursor.getCount() > 0){
            // parseCursor reads every row and closes the cursor; only the first parsed game is
            // returned.
            retVal = parseCursor(cursor, mContext).get(0);
        }

        cursor.close();
        return retVal;
    }

    /**
     * Returns a CursorObject containing games
     * @param mContext For DatabaseHelper
     * @param searchField query string from search field
     * @param myGames if true restrict search to "my game" data
     * @return Cursor with games
     */
    public static Cursor GetGamesCursorForBrowse(Context mContext, String searchField, boolean myGames) {
        // Both branches select the same six columns in the same order, which ParseBrowseGameCursor
        // and GetRecentlyUpdatedGames' callers read by position. The caller owns the returned
        // cursor and must close it.
        SQLiteDatabase db = DatabaseHelper.GetInstance(mContext).getReadableDatabase();

        FilterSettings fs = FilterSettings.getSettings(mContext);

        // A null search becomes empty text, so the later length checks need no null test.
        if(searchField == null){
            searchField = "";
        }
        //no restricting factors, so use the simple query; otherwise build the large one below
        Cursor cursor;
        // The simple query applies no label, genre, date, rating or player checks, so games with
        // NULL in those columns all appear.
        if (searchField.length() == 0
                && !myGames
                && fs.equalsDefaults()) {
            String qry = "SELECT Game._ID, " +
                    "Game.GamesDBID, " +
                    "Game.GameTitle, " +
                    "Game.PlatformName, " +
                    "Game.ReleaseDate, " +
                    "Game.BoxArtFrontThumb " +
                    "from Game " +
                    "ORDER BY Game.GameTitle";
            cursor = db.rawQuery(qry, null);
        } else {
            //the end year becomes the last day of that year, e.g. "2018-12-31"
            String releaseDateMin = fs.getGameReleaseDateStart();
            // The start setting is used whole, so the range runs from that stored start value
            // through the last day of the end year.
            String releaseDateMax = TextUtils.substring(
                    fs.getGameReleaseDateEnd(), 0, 4) + "-12-31";

            float ratingMin = fs.getGameRatingMin();
            float ratingMax = fs.getGameRatingMax();

            int playersMin = fs.getGameNumPlayersMin();
            int playersMax = fs.getGameNumPlayersMax();

            // Each IncNull flag decides whether a NULL in that column passes its range test: 1
            // adds an "OR ... is null" branch below, and any other value requires the column to be
            // present.
            boolean incNullGenre = fs.getIncNullGenre() == 1;
            boolean incNullReleaseDate = fs.getIncNullReleaseDate() == 1;
            boolean incNullRating = fs.getIncNullRating() == 1;
            boolean incNullPlayers = fs.getIncNullPlayers() == 1;

            // Only one ORDER BY is kept: rating beats release date, which beats last updated, and
            // random order overrides all three.
            boolean sortRating = fs.getSortByRating() == 1;
            boolean sortReleaseDate = fs.getSortByReleaseDate() == 1;
            boolean sortLastUpdated = fs.getSortByLastUpdated() == 1;
            boolean sortASC = fs.getSortASC() == 1;
            boolean sortRnd = fs.getSortRnd() == 1;

            // These lists are compared by size with the default lists below to decide whether a
            // genre or platform restriction is needed.
            ArrayList<Integer> selectedGenreIDs = fs.getSelectedGenresIDs();
            ArrayList<Integer> selectedPlatformIDs = fs.getSelectedPlatformIDs();

            //"my games" search criteria string
            String myGamesCriteria = "";
            //"my games" join string on GameSettings table
            String myGamesJoin = "";

            String labelCriteria;

            if (myGames) {
                String digitalCriteria = "";//set SQL for digital copy restriction (or not)
                String paidValCriteria = ""; //set sql for paid and value
                // The two copy flags map to one DigitalCopy test: digital only gives 1, physical
                // only gives 0, neither gives 2, and both leave the copy column unrestricted.
                if(fs.getIncDigitalCopy() == 1 && fs.getIncPhysicalCopy() == 0){
                    digitalCriteria = " GameSetting.DigitalCopy=1 ";
                } else if (fs.getIncDigitalCopy() == 0 && fs.getIncPhysicalCopy() == 1){
                    digitalCriteria = " GameSetting.DigitalCopy=0 ";
                } else if(fs.getIncPhysicalCopy() == 0 && fs.getIncDigitalCopy() == 0){
                    digitalCriteria = " GameSetting.DigitalCopy=2 ";
                }

                // A price filter is added only when the range is narrower than 0 to 100. For
                // example, min 0 and max 50 gives " GameSetting.Paid BETWEEN 0.0 AND 50.0 ". A max
                // of 100 ("100+") leaves the upper end open.
                if(fs.getPaidMin() > 0 | fs.getPaidMax() < 100){
                    paidValCriteria = " GameSetting.Paid BETWEEN " +
                            Float.toString(fs.getPaidMin()) +
                            " AND " +
                            Float.toString(fs.getPaidMax() < 100 ? fs.getPaidMax() : Float.MAX_VALUE) + " ";
                }
                // Value follows the same rule as Paid. For example, a value range of 10 to 100
                // adds " GameSetting.Value BETWEEN 10.0 AND 3.4028235E38 ", since
                // Float.toString(Float.MAX_VALUE) prints that way.
                if(fs.getValueMin() > 0 | fs.getValueMax() < 100){
                    if(paidValCriteria.length() > 0){
                        paidValCriteria = paidValCriteria + " AND ";
                    }
                    paidValCriteria = paidValCriteria + " GameSetting.Value BETWEEN " +
                            Float.toString(fs.getValueMin()) +
                            " AND " +
                            Float.toString(fs.getValueMax() < 100 ? fs.getValueMax() : Float.MAX_VALUE) + " ";
                }

                // The copy criterion and the paid and value text are joined with AND.
                if(digitalCriteria.length() > 0){
                    myGamesCriteria = digitalCriteria;
                }

                // With both parts present, the text becomes, for example, "
                // GameSetting.DigitalCopy=1  AND  GameSetting.Paid BETWEEN 0.0 AND 50.0 ".
                if(digitalCriteria.length() > 0 & paidValCriteria.length() > 0){
                    myGamesCriteria = myGamesCriteria + " AND " + paidValCriteria;
                } else if(paidValCriteria.length() > 0){
                    myGamesCriteria = paidValCriteria;
                }

                // The trailing AND is needed because this text is spliced into the WHERE clause
                // just before the release-date group.
                if(myGamesCriteria.length() > 0){
                    myGamesCriteria = myGamesCriteria + " AND ";
                }

                // The GameSetting join appears only for my games, and its non-empty text also
                // switches the label join below to an inner join.
                myGamesJoin =  "LEFT OUTER JOIN GameSetting on Game.GamesDBID=GameSetting.GamesDBID ";
            }

            String qry;
            //restricted to "my games": inner join on labels, else a left outer join
            String labelJoin;
            if(myGamesJoin.length() > 0){
                labelJoin = " INNER JOIN GameLabel on Game.GamesDBID=GameLabel.GameID ";
            } else {
                labelJoin = " LEFT OUTER JOIN GameLabel on Game.GamesDBID=GameLabel.GameID ";
            }
            StringBuilder sb = new StringBuilder();
            // Selected label IDs become a comma list. For example, [3, 7] gives "
            // (GameLabel.LabelID IN (3,7) OR GameLabel.LabelID ISNULL) AND " when unlabeled games
            // are included.
            for(int i = 0; i < fs.getSelectedLabelIDs().size(); i++){
                sb.append(fs.getSelectedLabelIDs().get(i));
                if(i < (fs.getSelectedLabelIDs().size() - 1)){
                    sb.append(",");
                }
            }
            String labelIDs = sb.toString();
            sb = new StringBuilder(" (GameLabel.LabelID IN (")
                    .append(labelIDs)
                    .append(")");

            if(fs.getIncUnlabeled() == 1){
                // ISNULL only matches games with no GameLabel row, which only the outer join can
                // produce; under the inner join for my games no such rows exist.
                sb.append(" OR GameLabel.LabelID ISNULL)");
            } else {
                sb.append(")");
            }
            sb.append(" AND ");
            labelCriteria = sb.toString();

            //games without a genre are dropped by an inner join unless they are included
            String genreCriteria = "";
            String genreJoin = "LEFT OUTER JOIN GameGenre on Game.GamesDBID=GameGenre.GameID ";
            if(!incNullGenre){
                genreJoin = "INNER JOIN GameGenre on Game.GamesDBID=GameGenre.GameID ";
            }
            //restrict genres only when the selection differs from the default set
            if(selectedGenreIDs.size() != fs.getDefaults().getSelectedGenresIDs().size()){
                //test for all games without a genre set on them
                if(selectedGenreIDs.size() == 0){
                    genreCriteria = " AND (GameGenre.GenreID ISNULL) ";
                } else {
                    // For example, genres [2, 5] give " AND (GameGenre.GenreID IN(2,5)) ".
                    sb = new StringBuilder();
                    for(int i = 0; i < selectedGenreIDs.size(); i++){
                        sb.append(selectedGenreIDs.get(i));
                        if(i < (selectedGenreIDs.size() - 1)){
                            sb.append(",");
                        }
                    }
                    genreCriteria = new StringBuilder(" AND (GameGenre.GenreID IN(")
                            .append(sb)
                            .append(")) ")
                            .toString();
                }
            }

            String platformCriteria = "";
            // Platforms follow the genre rule: a selection with as many IDs as the defaults means
            // no restriction; otherwise, for example, [1, 4] gives " AND (Game.PlatformID
            // IN(1,4))".
            if(selectedPlatformIDs.size() != fs.getDefaults().getSelectedPlatformIDs().size()){
                sb = new StringBuilder();
                for(int i = 0; i < selectedPlatformIDs.size(); i++){
                    sb.append(selectedPlatformIDs.get(i));
                    if(i < (selectedPlatformIDs.size() - 1)){
                        sb.append(",");
                    }
                }
                platformCriteria = new StringBuilder(" AND (Game.PlatformID IN(")
                        .append(sb)
                        .append("))")
                        .toString();
            }

            // Each null string closes the parenthesis opened before its BETWEEN test. For example,
            // a 1 to 5 rating range with nulls included gives "((Game.Rating BETWEEN 1.0 AND 5.0)
            // OR Game.Rating is null)".
            String releaseNull = "";
            if(incNullReleaseDate){
                releaseNull = " OR Game.ReleaseDate is null)";
            } else {
                releaseNull = " AND Game.ReleaseDate is not null)";
            }

            String ratingNull = "";
            if(incNullRating){
                ratingNull = " OR Game.Rating is null)";
            } else {
                ratingNull = " AND Game.Rating is not null)";
            }

            String playersNull = "";
            if(incNullPlayers){
                playersNull = " OR Game.Players is null)";
            } else {
                playersNull = " AND Game.Players is not null)";
            }

            String ftsJoin = "";
            String ftsCriteria = "";
            String order = " ORDER BY Game.GameTitle";
            // The appended * makes the FTS MATCH a prefix search, so "zel" matches titles with a
            // word starting with zel.
            if(searchField.length() > 0){
                searchField = searchField + "*";
                //if fts, had to adjust order by
                order = " ORDER BY GameFTS.GameTitle";
            }

            // The FTS join and its MATCH criterion hold the query's only "?", and they are added
            // only when there is search text.
            if(searchField.length() > 0){
                ftsJoin = " JOIN GameFTS on GameFTS.GamesDBID=Game.GamesDBID ";
                ftsCriteria = " GameFTS.GameTitle Match ? AND ";
            }

            if(sortRating){
                order = " ORDER BY Game.Rating";
            } else if (sortReleaseDate) {
                order = " ORDER BY Game.ReleaseDate";
            } else if (sortLastUpdated) {
                order = " ORDER BY Game.LastUpdated";
            }

            // Random order ignores the ascending flag; otherwise DESC is appended to the chosen
            // ORDER BY, for example " ORDER BY Game.Rating DESC".
            if(sortRnd){
                order = " ORDER BY RANDOM()";
            } else {
                if(!sortASC) {
                    order = order + " DESC";
                }
            }

            // The pieces go in a fixed order. The joins come first. After WHERE come the FTS,
            // label and my-games criteria, each ending in AND, then the date, rating and player
            // groups, then the genre and platform criteria, each starting with AND, then ORDER BY.
            // DISTINCT folds the duplicate rows that appear when a game has several labels or
            // genres.
            qry = new StringBuilder("SELECT DISTINCT Game._ID, Game.GamesDBID, Game.GameTitle, Game.PlatformName, Game.ReleaseDate, Game.BoxArtFrontThumb FROM Game ")
                    .append(ftsJoin)
                    .append(labelJoin)
                    .append(myGamesJoin)
                    .append(genreJoin)
                    .append("WHERE ")
                    .append(ftsCriteria)//fts lines in here regardless if it is used or not
                    .append(labelCriteria)
                    .append(myGamesCriteria)
                    .append("((Game.ReleaseDate BETWEEN ")
                    .append("'")
                    .append(releaseDateMin)
                    .append("'")
                    .append(" AND ")
                    .append("'")
                    .append(releaseDateMax)
                    .append("')")
                    .append(releaseNull)
                    .append(" AND ((Game.Rating BETWEEN ")
                    .append(ratingMin)
                    .append(" AND ")
                    .append(ratingMax)
                    .append(")")
                    .append(ratingNull)
                    .append(" AND ((Game.Players BETWEEN ")
                    .append(playersMin)
                    .append(" AND ")
                    .append(playersMax)
                    .append(")")
                    .append(playersNull)
                    .append(genreCriteria)
                    .append(platformCriteria)
                    .append(order)
                    .toString();

            // The query has a "?" placeholder only when search text is present, so an argument is
            // bound only in that case. Quotes and parentheses are MATCH syntax, so they become
            // spaces.
            String selectionArgs[] = null;
            if(searchField != null && searchField.length() > 0){
                selectionArgs = new String[]{searchField.replaceAll("[\"()]", " ")};
            }

            if(searchField.length() > 0){
                cursor = db.rawQuery(qry, selectionArgs);
            } else {
                cursor = db.rawQuery(qry, null);
            }
        }

        return cursor;
    }

    /**
     * The count is cached in SharedPrefs, and a stored value of zero or less counts as not cached.
     * In that case the table is counted and the result saved, so an empty table is recounted on
     * every call.
     */
    public static int GetGameCount(Context context){
        int gameCount = SharedPrefs.getInstance().getInt(SharedPrefs.Key.GAME_COUNT);
        if(gameCount <= 0){
            SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
            gameCount = (int) DatabaseUtils.queryNumEntries(db, "Game");
            SharedPrefs.getInstance().put(SharedPrefs.Key.GAME_COUNT, gameCount);
        }
        return gameCount;
    }

    /**
     * Always recounts the Game table and overwrites the cached value, so GetGameCount returns the
     * new number after deletes.
     */
    private static void updateGameCount(Context context){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        int gameCount = (int) DatabaseUtils.queryNumEntries(db, "Game");
        SharedPrefs.getInstance().put(SharedPrefs.Key.GAME_COUNT, gameCount);
    }

    /**
     * The subquery picks the limit most recently updated games, and the outer query returns them
     * in random order. The six columns match ParseBrowseGameCursor, and the caller must close the
     * cursor.
     */
    public static Cursor GetRecentlyUpdatedGames(Context c, Integer limit){
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        String qry = "SELECT _ID, GamesDBID, GameTitle, PlatformName, ReleaseDate, BoxArtFrontThumb FROM Game"
                + " WHERE _ID IN (SELECT _ID FROM Game ORDER BY LastUpdated DESC LIMIT ?)"
                + " ORDER BY RANDOM()";
        String selectionArgs[] = new String[]{limit.toString()};

        return db.rawQuery(qry, selectionArgs);
    }

    /**
     * Turns every remaining row into a Game and closes the cursor, so the cursor can't be read
     * again afterwards.
     */
    private static ArrayList<Game> parseCursor(Cursor cursor, Context c){
        ArrayList<Game> games = new ArrayList<>();
        while(cursor.moveToNext()){
            Game g = ParseGameCursor(cursor, c);
            games.add(g);
        }
        cursor.close();

        return games;
    }

    /**
     * Reads a full Game row by fixed positions 0 to 23, so it needs a cursor over all Game columns
     * in table order, as GetGameByID produces. Platform, title and overview are passed through
     * parseStringWithHTML.
     */
    public static Game ParseGameCursor(Cursor cursor, Context c){
        Game g = new Game();
        g.setID(cursor.getInt(0));
        g.setGamesDBID(cursor.getInt(1));
        g.setPlatformID(cursor.getInt(2));
        g.setPlatform(parseStringWithHTML(cursor.getString(3)));
        g.setGameTitle(parseStringWithHTML(cursor.getString(4)));
        g.setReleaseDate(cursor.getString(5));
        g.setOverview(parseStringWithHTML(cursor.getString(6)));
        g.setESRB(cursor.getString(7));
        // Players is stored as a number: 1 gives "1", 2 gives "2" and 4 gives "4+". Any other
        // value, or NULL, leaves players unset.
        if(!cursor.isNull(8)){
            switch (cursor.getInt(8)){
                case 1:
                    g.setPlayers("1");
                    break;
                case 2:
                    g.setPlayers("2");
                    break;
                case 4:
                    g.setPlayers("4+");
                default:
                    break;
            }
        }
        // A CoOp of 0 gives "No" and any other number gives "Yes"; NULL leaves it unset.
        if(!cursor.isNull(9)){
            if(cursor.getInt(9) == 0){
                g.setCoOp("No");
            } else {
                g.setCoOp("Yes");
            }
        }
        g.setYoutube(cursor.getString(10));
        g.setPublisher(cursor.getString(11));
        g.setDeveloper(cursor.getString(12));
        if(!cursor.isNull(13)){
            g.setRating(cursor.getFloat(13));
        }

        // Front art takes its thumbnail from column 16 and its full image from column 14; back art
        // uses 17 and 15.
        GameImage gi = new GameImage();
        gi.Thumb = cursor.getString(16);
        gi.Image = cursor.getString(14);
        g.setBoxArtFront(gi);

        GameImage backArt = new GameImage();
        backArt.Thumb = cursor.getString(17);
        backArt.Image = cursor.getString(15);
        g.setBoxArtBack(backArt);

        // Screenshots and their thumbnails are two parallel lists paired by index. An empty string
        // leaves that field of the image unset.
        ArrayList<String> screenshots = Utils.StringToArrayList(cursor.getString(18));
        ArrayList<String> screenshotsThumbs = Utils.StringToArrayList(cursor.getString(19));

        if(screenshots != null){
            ArrayList<GameImage> ss = new ArrayList<>();
            for(int i = 0; i < screenshots.size(); i++){
                String s = screenshots.get(i);
                String t = screenshotsThumbs.get(i);
                GameImage image = new GameImage();
                if(s != null && s.length() > 0)
                    image.Image = s;
                if(t != null && t.length() > 0)
                    image.Thumb = t;
                ss.add(image);
            }
            g.setScreenshots(ss);
        }

        ArrayList<String> fanArt = Utils.StringToArrayList(cursor.getString(20));
        ArrayList<String> fanArtThumbs = Utils.StringToArrayList(cursor.getString(21));
        if(fanArt != null){
            ArrayList<GameImage> ss = new ArrayList<>();
            for(int i = 0; i < fanArt.size(); i++){
                String s = fanArt.get(i);
                String t = fanArtThumbs.get(i);
                GameImage image = new GameImage();
                if(s != null && s.length() > 0)
                    image.Image = s;
                if(t != null && t.length() > 0)
                    image.Thumb = t;
                ss.add(image);
            }
            g.setFanart(ss);
        }

        //similar games are stored as "id,platform|id,platform"
        String simGames = cursor.getString(23);
        if(simGames != null && simGames.length() > 0){
            String[] games = simGames.split("\\|");
            for(String game : games){
                String[] gm = game.split(",");
                // Entries that don't split into exactly two parts are skipped. For example,
                // "12,4|33" yields one SimilarGame, built from 12 and 4.
                if(gm.length == 2){
                    SimilarGame sg = new SimilarGame(Integer.parseInt(gm[0]), Integer.parseInt(gm[1]));
                    g.getSimilarGames().add(sg);
                }
            }
        }
        // Genres come from a separate GenreEntry query for each game, keyed by GamesDBID.
        g.setGenres(GenreEntry.GetGameGenres(c, g.getGamesDBID()));
        g.LastUpdated = cursor.getLong(22);

        return g;
    }

    private static String parseStringWithHTML(String s){
        // HTML markup and entities in stored text are turned into plain text; NULL stays null.
        if(s == null)
            return null;
        return Html.fromHtml(s).toString();
    }

    /**
     * Reads the six columns of the browse and recently updated cursors, then runs three more
     * lookups per row for genres, game settings and labels, so each list item costs several
     * queries.
     */
    public static Game ParseBrowseGameCursor(Cursor cursor, Context c){
        Game g = new Game();
        g.setID(cursor.getInt(0));
        g.setGamesDBID(cursor.getInt(1));
        g.setGameTitle(parseStringWithHTML(cursor.getString(2)));
        g.setPlatform(parseStringWithHTML(cursor.getString(3)));
        g.setReleaseDate(cursor.getString(4));
        GameImage gi = new GameImage();
        gi.Thumb = cursor.getString(5);
        g.setBoxArtFront(gi);
        g.setGenres(GenreEntry.GetGameGenres(c, g.getGamesDBID()));
        g.setSettings(GameSettingEntry.GetGameByID(c, g.getGamesDBID()));
        //labels
        g.setLabels(LabelsEntry.GetGameLabels(c, g.getGamesDBID()));

        return g;
    }

    /**
     * Fills in a similar game's title and platform name from the Game table. The single projection
     * string names both columns, and SQLite reads it as two. When no game matches, sg comes back
     * unchanged.
     */
    public static SimilarGame UpdateSimilarGame(Context context, SimilarGame sg){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        Cursor c = db.query("Game", new String[]{"GameTitle,PlatformName"},
                "GamesDBID=?", new String[]{Integer.toString(sg.GameID)},
                null, null, null);
        while(c.moveToNext()){
            sg.GameName = c.getString(0);
            sg.PlatformName = c.getString(1);
        }
        c.close();
        return sg;
    }

    /*
        ---------------------------------------------------------------------------------------------
                                        BEGIN JSON INSERTING CODE
        ---------------------------------------------------------------------------------------------
    */

    private static ArrayList<GameImage> parseImages(String images, String thumbs) {
        // Pairs image i with thumbnail i from two list strings parsed by Utils.StringToArrayList.
        // An empty entry leaves that side of the GameImage unset.
        ArrayList<GameImage> retList = new ArrayList<>();

        ArrayList<String> imageList = Utils.StringToArrayList(images);
        ArrayList<String> thumbList = Utils.StringToArrayList(thumbs);

        for (int i = 0; i < imageList.size(); i++) {
            String s = imageList.get(i);
            String t = thumbList.get(i);
            GameImage gi = new GameImage();
            if (s != null && s.length() > 0)
                gi.Image = s;
            if (t != null && t.length() > 0)
                gi.Thumb = t;
            retList.add(gi);
        }
        return retList;
    }

    /**
     * Builds Game objects from a JSON array without using the database. Keys that are missing or
     * JSON null stay unset. A JSONException on any element stops the parse and returns only the
     * games read before it.
     */
    public static ArrayList<Game> jsonToGame(String json) {
        ArrayList<Game> games = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                Game game = new Game();
                JSONObject jsonGame = array.getJSONObject(i);
                if(jsonGame.has("GamesDBID")) {
                    game.setGamesDBID(jsonGame.getInt("GamesDBID"));
                }
                if(jsonGame.has("PlatformID")){
                    game.setPlatformID(jsonGame.getInt("PlatformID"));
                }
                if(jsonGame.has("PlatformName") && !jsonGame.isNull("PlatformName"))
                    game.setPlatform(jsonGame.getString("PlatformName"));
                if(jsonGame.has("GameTitle") && !jsonGame.isNull("GameTitle"))
                    game.setGameTitle(jsonGame.getString("GameTitle"));
                if(jsonGame.has("ReleaseDate") && !jsonGame.isNull("ReleaseDate"))
                    game.setReleaseDate(jsonGame.getString("ReleaseDate"));
                if(jsonGame.has("Overview") && !jsonGame.isNull("Overview"))
                    game.setOverview(jsonGame.getString("Overview"));
                if(jsonGame.has("ESRB") && !jsonGame.isNull("ESRB"))
                    game.setESRB(jsonGame.getString("ESRB"));
                if(jsonGame.has("Players") && !jsonGame.isNull("Players"))
                    game.setPlayers(jsonGame.getString("Players"));
                if(jsonGame.has("CoOp") && !jsonGame.isNull("CoOp"))
                    game.setCoOp(jsonGame.getString("CoOp"));
                if(jsonGame.has("Youtube") && !jsonGame.isNull("Youtube"))
                    game.setYoutube(jsonGame.getString("Youtube"));
                if(jsonGame.has("Publisher") && !jsonGame.isNull("Publisher"))
                    game.setPublisher(jsonGame.getString("Publisher"));
                if(jsonGame.has("Developer") && !jsonGame.isNull("Developer"))
                    game.setDeveloper(jsonGame.getString("Developer"));
                if(jsonGame.has("Rating")) {
                    try{
                        game.setRating((float) jsonGame.getDouble("Rating"));
                    } catch(JSONException e){
                        //rating is not numeric, leave it unset
                    }
                }
                // Box art is only set when the thumbnail key exists; the full image is optional
                // within it.
                if(jsonGame.has("BoxArtFrontThumb")) {
                    GameImage gi = new GameImage();
                    gi.Thumb = jsonGame.getString("BoxArtFrontThumb");
                    if(jsonGame.has("BoxArtFront"))
                        gi.Image = jsonGame.getString("BoxArtFront");
                    game.setBoxArtFront(gi);
                }
                if(jsonGame.has("BoxArtBackThumb")) {
                    GameImage gi = new GameImage();
                    gi.Thumb = jsonGame.getString("BoxArtBackThumb");
                    if(jsonGame.has("BoxArtBack"))
                        gi.Image = jsonGame.getString("BoxArtBack");
                    game.setBoxArtBack(gi);
                }
                // The matching thumbnail key must exist too, because getString throws when a key
                // is absent, and that ends the whole parse.
                if(jsonGame.has("Screenshots") && !jsonGame.isNull("Screenshots"))
                    game.setScreenshots(parseImages(jsonGame.getString("Screenshots"),
                            jsonGame.getString("ScreenshotsThumb")));
                if(jsonGame.has("FanArt") && !jsonGame.isNull("FanArt"))
                    game.setFanart(parseImages(jsonGame.getString("FanArt"),
                            jsonGame.getString("FanArtThumb")));
                // LastUpdated is read as an int here, while ParseGameCursor reads it from the
                // database as a long.
                if(jsonGame.has("LastUpdated")) {
                    game.LastUpdated = jsonGame.getInt("LastUpdated");
                }
                if(jsonGame.has("SimilarGames") && !jsonGame.isNull("SimilarGames")) {
                    String simGames = jsonGame.getString("SimilarGames");
                    // The text "null" is treated as empty; the split follows the same
                    // "id,platform|id,platform" rule as ParseGameCursor.
                    if(!simGames.equals("null") && simGames.length() > 0) {
                        String[] gms = simGames.split("\\|");
                        for (String g : gms) {
                            String[] gm = g.split(",");
                            if (gm.length == 2) {
                                SimilarGame sg = new SimilarGame(Integer.parseInt(gm[0]), Integer.parseInt(gm[1]));
                                game.getSimilarGames().add(sg);
                            }
                        }
                    }
                }
                games.add(game);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return games;
    }

    /**
     * Writes all prepared rows in one transaction. Null input returns false. An empty list returns
     * true without opening the database.
     */
    private static boolean AddOrUpdateGames(ArrayList<ContentValues> cvs, Context context) {
        boolean result = false;
        if(cvs == null || context == null)
            return result;

        if(cvs.size() == 0)
            return true;

        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();
        db.beginTransaction();

        for (ContentValues cv : cvs) {
            // Each ContentValues must hold GamesDBID as an Integer; jsonToSQL adds it only when
            // the JSON has that key.
            int gameID = (int) cv.get("GamesDBID");

            //genres are stored as links in GameGenre, not in the Game row
            if(cv.get("Genre") != null){
                ArrayList<Integer> genre = Utils.StringToIntList((String) cv.get("Genre"));
                if(genre != null && genre.size() > 0){
                    for(int genreID : genre){
                        ContentValues genreCV = new ContentValues();
                        genreCV.put("GameID", gameID);
                        genreCV.put("GenreID", genreID);
                        // replace inserts the genre link, or replaces a row it conflicts with
                        // instead of failing.
                        long l = db.replace("GameGenre", null, genreCV);
                        Log.d("genre insert result", Long.toString(l));
                    }
                }
                // Genre is removed so it isn't written as a column of the Game row.
                cv.remove("Genre");
            }

            // The FTS row mirrors the id and title, so the browse search can MATCH on titles; it
            // is updated or inserted together with the Game row.
            ContentValues ftsCV = new ContentValues();
            ftsCV.put("GamesDBID", cv.getAsInteger("GamesDBID"));
            ftsCV.put("GameTitle", cv.getAsString("GameTitle"));

            // GameExists runs a separate read query for each row inside the open transaction.
            if (GameExists(context, gameID)) {
                db.update("Game", cv, "GamesDBID=?", new String[]{Integer.toString(gameID)});
                db.update("GameFTS", ftsCV, "GamesDBID=" + gameID, null);
            } else {
                // add entry
                db.insert("Game", null, cv);
                db.insert("GameFTS", null, ftsCV);
            }
        }

        // Marking success before endTransaction commits every row; without it, endTransaction
        // would roll them all back.
        db.setTransactionSuccessful();
        db.endTransaction();
        result = true;
        return result;
    }

    /**
     * Turns a JSON array of games into ContentValues keyed by Game column names and passes them to
     * AddOrUpdateGames. A parse error at any element stops before anything is written and returns
     * false. Otherwise true comes back once the rows have been handed over.
     */
    public static boolean jsonToSQL(Context context, String json){
        boolean result = false;
        ArrayList<ContentValues> cvs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);

            for(int i = 0; i < array.length(); i++){
                JSONObject jsonGame = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                if(jsonGame.has("GamesDBID")) {
                    cv.put("GamesDBID", jsonGame.getInt("GamesDBID"));
                }
                if(jsonGame.has("PlatformID")){
                    cv.put("PlatformID", jsonGame.getInt("PlatformID"));
                }
                if(jsonGame.has("PlatformName") && !jsonGame.isNull("PlatformName"))
                    cv.put("PlatformName", jsonGame.getString("PlatformName"));
                if(jsonGame.has("GameTitle") && !jsonGame.isNull("GameTitle"))
                    cv.put("GameTitle", jsonGame.getString("GameTitle"));
                if(jsonGame.has("ReleaseDate") && !jsonGame.isNull("ReleaseDate"))
                    cv.put("ReleaseDate", jsonGame.getString("ReleaseDate"));
                if(jsonGame.has("Overview") && !jsonGame.isNull("Overview"))
                    cv.put("Overview", jsonGame.getString("Overview"));
                if(jsonGame.has("ESRB") && !jsonGame.isNull("ESRB"))
                    cv.put("ESRB", jsonGame.getString("ESRB"));
                if(jsonGame.has("Players") && !jsonGame.isNull("Players"))
                    cv.put("Players", jsonGame.getString("Players"));
                if(jsonGame.has("CoOp") && !jsonGame.isNull("CoOp"))
                    cv.put("CoOp", jsonGame.getString("CoOp"));
                if(jsonGame.has("Youtube") && !jsonGame.isNull("Youtube"))
                    cv.put("Youtube", jsonGame.getString("Youtube"));
                if(jsonGame.has("Publisher") && !jsonGame.isNull("Publisher"))
                    cv.put("Publisher", jsonGame.getString("Publisher"));
                if(jsonGame.has("Developer") && !jsonGame.isNull("Developer"))
                    cv.put("Developer", jsonGame.getString("Developer"));
                // Rating is stored as a double here, while jsonToGame casts it to float.
                if(jsonGame.has("Rating") && !jsonGame.isNull("Rating"))
                    cv.put("Rating", jsonGame.getDouble("Rating"));
                if(jsonGame.has("BoxArtFront") && !jsonGame.isNull("BoxArtFront"))
                    cv.put("BoxArtFront", jsonGame.getString("BoxArtFront"));
                if(jsonGame.has("BoxArtFrontThumb") && !jsonGame.isNull("BoxArtFrontThumb"))
                    cv.put("BoxArtFrontThumb", jsonGame.getString("BoxArtFrontThumb"));
                if(jsonGame.has("BoxArtBack") && !jsonGame.isNull("BoxArtBack"))
                    cv.put("BoxArtBack", jsonGame.getString("BoxArtBack"));
                if(jsonGame.has("BoxArtBackThumb") && !jsonGame.isNull("BoxArtBackThumb"))
                    cv.put("BoxArtBackThumb", jsonGame.getString("BoxArtBackThumb"));
                if(jsonGame.has("Screenshots") && !jsonGame.isNull("Screenshots"))
                    cv.put("Screenshots", jsonGame.getString("Screenshots"));
                if(jsonGame.has("ScreenshotsThumb") && !jsonGame.isNull("ScreenshotsThumb"))
                    cv.put("ScreenshotsThumb", jsonGame.getString("ScreenshotsThumb"));
                if(jsonGame.has("FanArt") && !jsonGame.isNull("FanArt"))
                    cv.put("FanArt", jsonGame.getString("FanArt"));
                if(jsonGame.has("FanArtThumb") && !jsonGame.isNull("FanArtThumb"))
                    cv.put("FanArtThumb", jsonGame.getString("FanArtThumb"));
                if(jsonGame.has("LastUpdated"))
                    cv.put("LastUpdated", jsonGame.getInt("LastUpdated"));
                if(jsonGame.has("SimilarGames") && !jsonGame.isNull("SimilarGames"))
                    cv.put("SimilarGames", jsonGame.getString("SimilarGames"));

                //genre is split out into GameGenre by AddOrUpdateGames
                if(jsonGame.has("Genre") && !jsonGame.isNull("Genre")){
                    // Genre is kept as the raw string that AddOrUpdateGames parses with
                    // Utils.StringToIntList and then removes.
                    cv.put("Genre", jsonGame.getString("Genre"));
                }
                cvs.add(cv);
            }
            AddOrUpdateGames(cvs, context);
            result = true;

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /*
        ---------------------------------------------------------------------------------------------
                                        END JSON INSERTING CODE
        ---------------------------------------------------------------------------------------------
    */

    public static boolean GameExists(Context c, int gameID){
        // SELECT EXISTS yields exactly one row holding 1 or 0, so moveToFirst succeeds even when
        // no game matches.
        SQLiteDatabase db = DatabaseHelper.GetInstance(c).getReadableDatabase();
        String sql = "SELECT EXISTS(SELECT 1 FROM Game WHERE GamesDBID=? LIMIT 1)";
        Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(gameID)});
        cursor.moveToFirst();
        boolean exists = cursor.getInt(0) == 1;
        cursor.close();
        return exists;
    }

    /**
     * Returns the largest LastUpdated value in the Game table, read as an int.
     */
    public static int GetSecondsSinceGameLastUpdate(Context context){
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        String qry = "SELECT LastUpdated FROM Game ORDER BY LastUpdated DESC LIMIT 1";
        Cursor c = db.rawQuery(qry, null);
        // An empty table has no row, which counts as 0.
        int seconds = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return seconds;
    }

    /**
     * Takes a JSON array of GamesDBID numbers and deletes each game's Game row and GameGenre links
     * in one transaction. An empty array opens no transaction. The method returns true even when
     * the JSON fails to parse.
     */
    public static boolean CheckForDeletes(Context context, String json){
        boolean success = true;
        try {
            JSONArray array = new JSONArray(json);
            if(array != null && array.length() > 0){
                SQLiteDatabase db = DatabaseHelper.GetInstance(context).getWritableDatabase();
                db.beginTransaction();
                for(int i=0; i < array.length(); i++){
                    int gameID = array.getInt(i);
                    db.delete("Game", "GamesDBID=?",
                            new String[]{Integer.toString(gameID)});
                    db.delete("GameGenre", "GameID=?",
                            new String[]{Integer.toString(gameID)});
                }
                // Committing here makes all the deletes take effect together; without it,
                // endTransaction would roll them back.
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs after a parse error or an empty array too, so the cached count and the last updated
        // time are refreshed on every call.
        updateGameCount(context);
        DatabaseHelper.setLastUpdatedTime();
        return success;
    }
}
