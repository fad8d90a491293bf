/*
 * Robolectric UI tests that run the app's server features against the local StubServers: database
 * sync from the start screen's dialog, sync with the servers stopped, refreshing a game's value
 * from the price server, and a scanned barcode feeding the games search. The helpers drive the
 * real views. openSync clicks the start button and fetches the dialog by its "updateDB" tag, and
 * search types into the search box and waits until the count label shows the expected text.
 * openGame opens a single search hit in GameDetailActivity, and scan hands a UPC straight to
 * BarcodeFragment's private callback instead of the camera. The expected counts rest on the app's
 * database starting with 14 games, which the server-down and barcode tests check.
 */
package layout;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velvetia.gamersdatabase.AppTest;
import com.velvetia.gamersdatabase.GameDetailActivity;
import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.retrodb.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ServersTest extends AppTest {

    /**
     * Casts the view to TextView, so the id must name a TextView or a subclass such as EditText;
     * the text comes back as a plain String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DialogFragment openSync(MainActivity activity) throws Exception {
        activity.findViewById(R.id.btnStartFragUpdateDB).performClick();
        idle();
        // The cast gives null when no fragment carries the tag, so a missing dialog shows up as a
        // NullPointerException at the caller's getView().
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("updateDB");
    }

    private static void search(MainActivity activity, String s, String count) throws Exception {
        ((EditText) activity.findViewById(R.id.etScrollSearch)).setText(s);
        // The count label is the only sign that the filter has run, so the wait compares its exact
        // text; the wording is singular for one, as in "1 game" against "5 games".
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvScrollSearchCount).equals(count));
        idle();
    }

    // Sync: the server's count is shown, and "Do update" adds, changes and deletes games.
    @Test
    public void syncAppliesServerUpdates() throws Exception {
        MainActivity activity = launch();
        DialogFragment sync = openSync(activity);
        View v = sync.getView();
        // The dialog fetches the update count from the catalog server in the background, so the
        // test waits for the status text before it reads the count of 3.
        waitFor(() -> text(v, R.id.tvSyncDatabaseStatus).equals("Updates available!"));
        assertEquals("3", text(v, R.id.tvSyncDatabaseUpdateCount));
        String before = text(v, R.id.tvSyncDatabaseLastUpdated);
        // The expected text is built with the same pattern in the JVM's default time zone, so the
        // assertion holds on any machine.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date(1499000000000L)), before);

        v.findViewById(R.id.btnSyncDatabaseDoUpdate).performClick();
        waitFor(() -> text(v, R.id.tvSyncDatabaseStatus).equals("Update complete."));
        // After a successful update nothing is pending, so the count drops to 0 and the
        // last-updated time moves on.
        assertEquals("0", text(v, R.id.tvSyncDatabaseUpdateCount));
        assertNotEquals(before, text(v, R.id.tvSyncDatabaseLastUpdated));
        sync.dismiss();
        TextView total = activity.findViewById(R.id.tvStartFragStatsTotalGames);
        // The start screen's total is refreshed after the dialog closes; the 14 games from before
        // the sync become 15.
        waitFor(() -> total.getText().toString().equals("15"));

        activity.HandleNavigation("games");
        idle();
        // Each search checks the titles after the sync by its exact count label, down to "Tennis",
        // which must now match nothing.
        search(activity, "Super", "5 games");
        search(activity, "Super Star Racer", "1 game");
        search(activity, "Block Drop", "2 games");
        search(activity, "Streets of Rage II", "1 game");
        search(activity, "Tennis", "0 games");
    }

    // Sync with the server down: both steps report the failure and the database is unchanged.
    @Test
    public void syncWithServerDownChangesNothing() throws Exception {
        StubServers.stop();
        MainActivity activity = launch();
        DialogFragment sync = openSync(activity);
        View v = sync.getView();
        waitFor(() -> text(v, R.id.tvSyncDatabaseStatus).equals("Failed to download update count."));
        v.findViewById(R.id.btnSyncDatabaseDoUpdate).performClick();
        waitFor(() -> text(v, R.id.tvSyncDatabaseStatus).equals("Download from server failed."));
        sync.dismiss();
        idle();
        // The total is read right after idle(); the failed sync must leave it at 14.
        assertEquals("14", text(activity.getWindow().getDecorView(), R.id.tvStartFragStatsTotalGames));
    }

    private static GameDetailActivity openGame(MainActivity activity, String title) throws Exception {
        // The title must match exactly one game, so that child 0 of the list is that game's row.
        search(activity, title, "1 game");
        RecyclerView rv = activity.findViewById(R.id.rvScrollSearch);
        rv.getChildAt(0).performClick();
        // Under Robolectric the click only records the started Intent, so the test builds and sets
        // up GameDetailActivity from that Intent itself.
        GameDetailActivity game = (GameDetailActivity) Robolectric
                .buildActivity(GameDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The value field is filled after the activity starts, so returning before it has text
        // would let the caller's assertions run too early.
        waitFor(() -> text(game.getWindow().getDecorView(), R.id.etGameDetailValue).length() > 0);
        return game;
    }

    // Price refresh: an owned game's value becomes the server's loose price for its PCID; none without one.
    @Test
    public void refreshPriceFromServer() throws Exception {
        MainActivity activity = launch();
        activity.HandleNavigation("games");
        idle();
        search(activity, "GoldenEye", "1 game");
        // Adds the single GoldenEye hit to the collection first; the value checks below rely on
        // the game being owned.
        activity.findViewById(R.id.ibGameSearchItemAdd).performClick();
        GameDetailActivity game = openGame(activity, "GoldenEye");
        View root = game.getWindow().getDecorView();
        assertEquals("$21.00", text(root, R.id.etGameDetailValue));
        game.findViewById(R.id.ibGameDetailRefreshPriceCharting).performClick();
        waitFor(() -> "Value Updated".equals(ShadowToast.getTextOfLatestToast()));
        // $21.00 is the stored value; after the "Value Updated" toast the field shows the price
        // server's loose price as dollars, here $22.50.
        assertEquals("$22.50", text(root, R.id.etGameDetailValue));

        // Closes the first detail screen before the second game is opened.
        game.finish();
        GameDetailActivity noPcid = openGame(activity, "Castle");
        noPcid.findViewById(R.id.ibGameDetailRefreshPriceCharting).performClick();
        // Checked right after the click with no wait, so a game without a PCID must show its toast
        // during the click itself.
        assertEquals("No Value Found", ShadowToast.getTextOfLatestToast());
    }

    private static void scan(MainActivity activity, String upc) throws Exception {
        activity.findViewById(R.id.btnScrollSearchScan).performClick();
        idle();
        BarcodeFragment scanner = (BarcodeFragment) activity.getSupportFragmentManager().findFragmentByTag("barcode");
        // the scanner's beep plays on Robolectric's media player, which needs to know the sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // BarcodeFragment keeps its BarcodeCallback in the private field "callback". Reading it by
        // reflection lets the test deliver a result without a camera frame, and the test breaks if
        // that field is renamed.
        Field f = BarcodeFragment.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(upc, null, null, BarcodeFormat.UPC_A), null));
    }

    // Barcode: a known UPC searches the games list for its product; an unknown one clears it.
    @Test
    public void scannedBarcodeSearchesGames() throws Exception {
        MainActivity activity = launch();
        activity.HandleNavigation("games");
        idle();
        EditText search = activity.findViewById(R.id.etScrollSearch);

        // A known UPC is turned into its product name, which becomes the search text and matches
        // exactly one game.
        scan(activity, "098765000090");
        waitFor(() -> search.getText().toString().equals("GoldenEye 007"));
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvScrollSearchCount).equals("1 game"));

        scan(activity, "000000000000");
        DecoratedBarcodeView view = activity.findViewById(R.id.barcodeView);
        // For an unknown UPC the scanner's status reads "Game Not Found", the search box is
        // emptied and the list goes back to all 14 games.
        waitFor(() -> view.getStatusView().getText().toString().equals("Game Not Found"));
        assertEquals("", search.getText().toString());
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvScrollSearchCount).equals("14 games"));
    }
}
