/*
 * Dialog that shows how many catalog updates the server reports and, on request, downloads them
 * and applies them to the local database. When the view is created it shows the last update time
 * and asks the server for an update count. The update button starts three downloads in a fixed
 * chain: games, then platforms, then deleted game IDs. Each download starts only from the previous
 * one's success callback and stores its text in the shared DatabaseSyncDTO. After the last
 * download, a loader parses all three payloads off the main thread and returns one success code,
 * which drives the final status text.
 */
package layout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvetia.retrodb.R;

import data.DatabaseHelper;
import data.GamesEntry;
import data.PlatformsEntry;

import dto.DatabaseSyncDTO;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import networking.JsonAsyncTask;

@SuppressWarnings("ConstantConditions")
public class SyncDatabaseFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Integer> {
    /**
     * Holds whichever chained download is current, because each stage replaces it; onDestroy
     * cancels only this one.
     */
    private JsonAsyncTask _jsonTask;
    /**
     * Gathers the three downloaded payloads, one field per stage, and is handed by reference to
     * the parsing loader.
     */
    private DatabaseSyncDTO _dbSyncDTO;
    private Context _context;
    private TextView _tvLastUpdated, _tvUpdateCount, _tvStatus;
    private Button _btnDoUpdate;
    /**
     * Called from onDismiss when it is set; onDestroy clears it so the dialog does not keep the
     * host alive.
     */
    private DialogInterface.OnDismissListener onDismissListener;


    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sync_database, container, false);
        _context = getContext();

        _dbSyncDTO = new DatabaseSyncDTO();

        _tvLastUpdated = v.findViewById(R.id.tvSyncDatabaseLastUpdated);
        _tvUpdateCount = v.findViewById(R.id.tvSyncDatabaseUpdateCount);
        _tvStatus = v.findViewById(R.id.tvSyncDatabaseStatus);
        _btnDoUpdate = v.findViewById(R.id.btnSyncDatabaseDoUpdate);
        // The button is disabled once the chain starts, so a second tap cannot start a parallel
        // chain; only onLoadFinished enables it again.
        _btnDoUpdate.setOnClickListener(view -> {
            Answers.getInstance().logCustom(new CustomEvent("Do update clicked"));
            updateDatabase();
            _btnDoUpdate.setEnabled(false);
        });

        // Both calls write into the views bound above, so they must run after those findViewById
        // lines.
        setLastUpdatedTime();

        getCountForUpdates();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();

            display.getSize(size);
            int width = size.x;

            // Sizes the dialog to 90% of the display width, for example 1080 px wide gives 972 px,
            // with height following the content.
            window.setLayout((int) (width * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // A BitmapDrawable with a null bitmap draws nothing, so the default dialog window
            // background is replaced by an empty one.
            window.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), (Bitmap) null));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the download stage in flight so its callback does not write to views that are
        // being torn down.
        if (_jsonTask != null)
            _jsonTask.cancel(true);

        // Drops loader 0 so a parse still running does not deliver its result to this destroyed
        // fragment.
        getLoaderManager().destroyLoader(0);

        onDismissListener = null;
    }

    @SuppressLint("SetTextI18n")
    private void writeStatus(String txt) {
        _tvStatus.setText(txt);
    }

    private void updateDatabase() {
        // Every stage creates a new task and stores it in _jsonTask, so the cancel in onDestroy
        // always targets the latest stage.
        _jsonTask = new JsonAsyncTask();
        _jsonTask.setListener(new JsonAsyncTask.JSONResponseListener() {
            @Override
            public void downloadSuccessful(String data) {
                if (data == null) {
                    writeStatus("Server failed to return any game data.");
                } else {
                    _dbSyncDTO.GameJSON = data;
                    writeStatus("Game download complete.");
                    // Platforms are requested only after game data arrived; on failure or null
                    // data the chain stops here.
                    updatePlatforms();
                }
            }

            @Override
            public void downloadFailed() {
                writeStatus("Download from server failed.");
            }
        });

        // This request sends the seconds elapsed since the last update, whereas the deletion and
        // count requests send the stored timestamp itself.
        String url = "http://api.gamecatalog.example/request_games.php?time=" + getSecondsForUpdateQuery();

        _jsonTask.execute(url);
        writeStatus("Downloading games...");
    }

    private void updatePlatforms() {
        _jsonTask = new JsonAsyncTask();
        _jsonTask.setListener(new JsonAsyncTask.JSONResponseListener() {
            @Override
            public void downloadSuccessful(String data) {
                if (data == null) {
                    writeStatus("Server failed to return any data.");
                } else {
                    _dbSyncDTO.PlatformJSON = data;
                    writeStatus("Platform download complete.");
                    getGamesForDeletion();
                }
            }

            @Override
            public void downloadFailed() {
                writeStatus("Download from server failed.");
            }
        });

        String url = "http://api.gamecatalog.example/request_platforms.php";
        _jsonTask.execute(url);
        writeStatus("Downloading platforms...");
    }

    private void getGamesForDeletion() {
        _jsonTask = new JsonAsyncTask();
        _jsonTask.setListener(new JsonAsyncTask.JSONResponseListener() {
            @Override
            public void downloadSuccessful(String data) {
                if (data == null) {
                    writeStatus("Server failed to return any data.");
                } else {
                    _dbSyncDTO.DeleteGameIDs = data;
                    writeStatus("Downloads Complete");
                    // restartLoader replaces any earlier loader 0, so a new parseDatabaseUpdates
                    // reads the freshly filled DTO. This loader class does not override
                    // onStartLoading, so forceLoad is what starts loadInBackground.
                    getLoaderManager().restartLoader(0, null, SyncDatabaseFragment.this).forceLoad();
                }
            }

            @Override
            public void downloadFailed() {
                writeStatus("Download from server failed.");
            }
        });

        String lastUpdated = Long.toString(DatabaseHelper.getLastUpdatedTime(_context));
        String url = "http://api.gamecatalog.example/request_deletes.php?lastUpdated=" + lastUpdated;
        _jsonTask.execute(url);
        writeStatus("Checking for deletions...");
    }

    @SuppressLint("SimpleDateFormat")
    private void setLastUpdatedTime() {
        long unixSeconds = DatabaseHelper.getLastUpdatedTime(_context);
        // The stored value is in seconds and Date needs milliseconds, for example 1,500,000,000 s
        // becomes 1,500,000,000,000 ms.
        Date date = new Date(unixSeconds * 1000L);
        // Formats in the device's default time zone and ends with the zone's short name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = sdf.format(date);
        _tvLastUpdated.setText(formattedDate);
    }

    private void getCountForUpdates() {
        // A local task, kept apart from _jsonTask, so it neither replaces the update chain's task
        // nor is cancelled by onDestroy.
        JsonAsyncTask jsonTask = new JsonAsyncTask();
        jsonTask.setListener(new JsonAsyncTask.JSONResponseListener() {
            @Override
            public void downloadSuccessful(String response) {
                if (response == null) {
                    writeStatus("No results returned.");
                } else {
                    // keep only the digits of the server's reply
                    response = response.replaceAll("\\D+", "");
                    // Stays 0 when the stripped reply is not a number. For example, "12 games"
                    // becomes "12", which parses to 12 and gives "Updates available!". A reply
                    // with no digits becomes "", which fails to parse and gives "No updates
                    // available."
                    int updateCount = 0;
                    try {
                        updateCount = Integer.parseInt(response);
                    } catch (Exception e) {
                    }

                    if (updateCount > 0)
                        writeStatus("Updates available!");
                    else
                        writeStatus("No updates available.");

                    // Shows the stripped digits, which is an empty string when the reply held no
                    // digits.
                    _tvUpdateCount.setText(response);
                }
            }

            @Override
            public void downloadFailed() {
                writeStatus("Failed to download update count.");
            }
        });

        String time = Long.toString(DatabaseHelper.getLastUpdatedTime(_context));
        String url = "http://api.gamecatalog.example/request_update_count.php?time=" + time;
        jsonTask.execute(url);
        writeStatus("Checking for game updates...");
    }

    // seconds elapsed since the last update
    private long getSecondsForUpdateQuery() {
        // Example: last stored value 1,000 and current time 1,600 s give 600.
        long last = DatabaseHelper.getLastUpdatedTime(_context);
        long current = System.currentTimeMillis() / 1000L;
        return current - last;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        writeStatus("Parsing results...");
        // Receives the same DTO instance the download callbacks filled, so the loader reads
        // whatever those fields hold when it runs.
        return new parseDatabaseUpdates(getContext(), _dbSyncDTO);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer code) {
        // Both outcomes re-enable the button and reset the displayed count to "0".
        _btnDoUpdate.setEnabled(true);
        _tvUpdateCount.setText("0");

        // The Integer is unboxed here, and 1 means all three parse steps reported success.
        if (code == 1) {
            // Refreshes the label from the stored time after a successful parse.
            setLastUpdatedTime();
            writeStatus("Update complete.");
        } else {
            writeStatus("Failed to parse results.");
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }

    /**
     * Static so it holds no reference to the fragment; the context is kept only through a weak
     * reference.
     */
    private static class parseDatabaseUpdates extends AsyncTaskLoader<Integer> {
        WeakReference<Context> _context;
        DatabaseSyncDTO _dto;

        parseDatabaseUpdates(Context context, DatabaseSyncDTO dto) {
            super(context);
            _context = new WeakReference<>(context);
            _dto = dto;
        }

        @Override
        public Integer loadInBackground() {
            boolean gamesSuccess = GamesEntry.jsonToSQL(_context.get(), _dto.GameJSON);
            boolean platformsSuccess = PlatformsEntry.jsonToSQL(_context.get(), _dto.PlatformJSON);
            boolean deletesSuccess = GamesEntry.CheckForDeletes(_context.get(), _dto.DeleteGameIDs);

            // All three steps have already run before this line, so one failure does not skip the
            // others; the result is 1 only when all returned true, otherwise 0.
            return gamesSuccess & platformsSuccess & deletesSuccess ? 1 : 0;
        }
    }
}
