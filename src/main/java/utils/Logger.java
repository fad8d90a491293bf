/*
 * Exports game settings, labels and game-label links to a timestamped CSV file on external
 * storage, and restores them from such a file by replacing the stored tables. The export writes a
 * header, then one row per game setting, then rows tagged "~label~" and "~game_label~". The
 * restore reads the same layout and picks the row kind from the first column. It parses the whole
 * file into lists before touching any table, so a file that fails to parse leaves the existing
 * data in place.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import data.GameSettingEntry;
import data.GamesEntry;
import data.LabelsEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.Game;
import model.GameLabel;
import model.GameSetting;
import model.Label;

public class Logger  {

    /*
    o Title (game)
    o GamesDBID (game)
    o Notes (game_setting)
    o Paid (game_setting)
    o Own (game_setting)
    o Value (game_setting)
    o DigitalCopy (game_setting)
    o Platform (game)
    o labels: ID, name, background_color
    o labels/game: game ID, label ID
     */

    public static boolean WriteToCSV(Context context) {
        // Only a read-write mount passes, so read-only or absent storage returns false before any
        // folder or file is created.
        if(checkExternalMedia() == false) {
            return false;
        }

        // The folder sits directly under the external storage root, so a single mkdir creates it.
        File rootfolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Gamers Database");
        if(!rootfolder.exists()) {
            try {
                rootfolder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Locale.US keeps the digits ASCII whatever the device locale, and the second-level
        // timestamp gives each export its own name; two exports in the same second write to the
        // same file, and FileWriter overwrites it.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String currentDateandTime = sdf.format(new Date());
        String fileName = "MyGames " + currentDateandTime + ".csv";

        FileWriter fileWriter = null;
        BufferedWriter bfWriter = null;

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Gamers Database" + File.separator + fileName);

        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }


        // Fields are not quoted, so commas are stripped from the title, notes and label names.
        if(file.exists()) {
            try {
                // All three tables are read before the file is opened, and the rows are written in
                // this order: settings, labels, links.
                ArrayList<GameSetting> allGames = GameSettingEntry.GetAllGames(context);
                ArrayList<Label> labels = LabelsEntry.GetAllLabels(context);
                ArrayList<GameLabel> gameLabels = LabelsEntry.GetAllGameLabels(context);
                fileWriter = new FileWriter(file);
                bfWriter = new BufferedWriter(fileWriter);

                // Restore skips this line and reads columns by index, so this order must match it:
                // 1 id, 2 own, 4 notes, 5 paid, 6 value, 7 digital copy; columns 0 and 3 are
                // ignored.
                String header = "Title,GamesDBID,Own,Platform,Notes,Paid,Value,DigitalCopy";
                bfWriter.write(header);

                for (int i = 0; i < allGames.size(); i++) {
                    GameSetting gameSetting = allGames.get(i);
                    // The title and platform come from the game record; a null game or a null
                    // title takes the else branch.
                    Game game = GamesEntry.GetGameByID(context, gameSetting.GamesDBID);

                    StringBuilder data = new StringBuilder();
                    if(game != null && game.getGameTitle() != null) {
                        // Restore does not read the title column back.
                        String title = game.getGameTitle().replace(",", "");
                        // Each row begins with a newline instead of ending with one, so the file
                        // has no trailing line break.
                        data.append("\n");

                        data.append(title);
                        data.append(",");
                        data.append(gameSetting.GamesDBID);
                        data.append(",");
                        data.append(gameSetting.Own);
                        data.append(",");
                        data.append(game.getPlatform());
                        data.append(",");

                        // A null note becomes an empty field; restore treats empty and "null" as
                        // no note. Line breaks become spaces, so the row stays one line.
                        if(gameSetting.Notes != null) {
                            data.append(gameSetting.Notes.replace(",", "").replaceAll("[\r\n]", " "));
                        }
                        data.append(",");

                        // Floats print as, for example, 19.99 or 0.0, which Float.parseFloat reads
                        // back on restore.
                        data.append(gameSetting.Paid);
                        data.append(",");
                        data.append(gameSetting.Value);
                        data.append(",");
                        data.append(gameSetting.DigitalCopy);

                        bfWriter.write(data.toString());
                    }
                    else {
                        // A setting whose game is missing keeps its columns, with no platform, so
                        // restore reads it back like any other row.
                        data.append("\n");
                        // For GamesDBID 42, Own 1, no notes and zero prices, this gives "((game
                        // missing) id: 42),42,1,,,0.0,0.0,0".
                        data.append("((game missing) id: " + Integer.toString(gameSetting.GamesDBID) + ")");
                        data.append("," + gameSetting.GamesDBID + "," + gameSetting.Own + ",,"
                                + (gameSetting.Notes != null ? gameSetting.Notes.replace(",", "").replaceAll("[\r\n]", " ") : "")
                                + "," + gameSetting.Paid + "," + gameSetting.Value + "," + gameSetting.DigitalCopy);
                        bfWriter.write(data.toString());
                    }
                }
                // Label rows have four columns, "~label~,ID,name,color", which restore reads back
                // as row[1] to row[3].
                for (Label label : labels) {
                    StringBuilder data = new StringBuilder();
                    data.append("\n");
                    data.append("~label~");
                    data.append(",");
                    data.append(label.ID);
                    data.append(",");
                    data.append(label.Name.replace(",", ""));
                    data.append(",");
                    data.append(label.BackgroundColor);
                    bfWriter.write(data.toString());
                }

                // Link rows are "~game_label~,gameID,labelID"; restore reads the IDs as integers.
                for (GameLabel gameLabel : gameLabels) {
                    StringBuilder data = new StringBuilder();
                    data.append("\n");
                    data.append("~game_label~");
                    data.append(",");
                    data.append(gameLabel.GameID);
                    data.append(",");
                    data.append(gameLabel.LabelID);
                    bfWriter.write(data.toString());
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            finally {
                try {
                    if (bfWriter != null) {
                        bfWriter.close();
                    }
                    if (fileWriter != null) {
                        fileWriter.flush();
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static boolean RestoreMyGamesFromCSV(Context context, String filename) {
        if(filename == null) {
            return false;
        }

        String csvSplitBy = ",";

        ArrayList<GameSetting> allGames = new ArrayList<>();
        ArrayList<Label> allLabels = new ArrayList<>();
        ArrayList<GameLabel> allLabelGames = new ArrayList<>();

        BufferedReader bfReader = null;

        try {
            bfReader = new BufferedReader(new FileReader(filename));

            // The first line is dropped unread, so a file whose first line is data loses that row.
            bfReader.readLine(); // Header row

            String aLine = bfReader.readLine();
            while (aLine != null) {
                // String.split drops trailing empty strings, but game rows always end with
                // DigitalCopy, so they keep all 8 columns; a row with empty notes and no platform
                // splits with row[3] and row[4] as "".
                String[] row = aLine.split(csvSplitBy);

                // we have a String[] with the contents of the current line
                if(row.length > 0) {

                    // Only the two tags are special, so any other first value, including a
                    // missing-game title, is parsed as a game setting. An empty line splits into a
                    // single empty string, reaches the default case and throws on row[1], which
                    // fails the whole restore.
                    switch (row[0]) {
                        case "~label~":
                            // Columns are 1 ID, 2 name, 3 background color.
                            Label label = new Label(row[2]);
                            label.ID = Integer.parseInt(row[1]);
                            label.BackgroundColor = row[3];
                            allLabels.add(label);
                            break;
                        case "~game_label~":
                            GameLabel gameLabel = new GameLabel();
                            gameLabel.GameID = Integer.parseInt(row[1]);
                            gameLabel.LabelID = Integer.parseInt(row[2]);
                            allLabelGames.add(gameLabel);
                            break;
                        default:
                            GameSetting gameSetting = new GameSetting();
                            // A non-numeric or missing column throws here and is caught below, so
                            // one bad row aborts the restore before any table is cleared.
                            gameSetting.GamesDBID = Integer.parseInt(row[1]);
                            gameSetting.Own = Integer.parseInt(row[2]);

                            if(row[4].length() > 0 && !row[4].equals("null")) {
                                gameSetting.Notes = row[4];
                            }

                            gameSetting.Paid = Float.parseFloat(row[5]);
                            gameSetting.Value = Float.parseFloat(row[6]);
                            gameSetting.DigitalCopy = Integer.parseInt(row[7]);

                            allGames.add(gameSetting);
                            break;
                    }
                }

                aLine = bfReader.readLine();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // clear tables
        LabelsEntry.DeleteAllLabels(context);
        // Runs only after the whole file parsed. Labels and links carry the IDs read from the
        // file, so each link's LabelID refers to a label from the same file. A file with only a
        // header clears the tables and still returns true.
        LabelsEntry.InsertBulkGameLabels(context, allLabelGames);
        LabelsEntry.InsertBulkLabels(context, allLabels);

        // Settings are replaced wholesale; settings not in the file are dropped.
        GameSettingEntry.ClearTable(context);
        GameSettingEntry.BulkInsert(context, allGames);

        return true;
    }

    /* Checks if external storage is available for read and write */
    private static boolean checkExternalMedia(){
        // Reports true only for MEDIA_MOUNTED; a read-only mount counts as unavailable because
        // export needs to write.
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return (mExternalStorageAvailable & mExternalStorageWriteable);
    }

}
