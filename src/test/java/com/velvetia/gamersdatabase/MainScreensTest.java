/*
 * Robolectric tests of the screens MainActivity reaches. own and mine seed owned games and a
 * custom label straight through GameSettingEntry and LabelsEntry. The tests then press buttons and
 * menu items and check the shown text, the database after each dialog answer, and the Intents that
 * were started. The export test also drives FileChooser through pick to import a file back.
 */
package com.velvetia.gamersdatabase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvetia.retrodb.R;

import data.GameSettingEntry;
import data.LabelsEntry;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import layout.ImageSwipeFragment;
import layout.PlatformsFragment;

import model.GameImage;
import model.GameSetting;
import model.Label;

import settings.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens MainActivity reaches: start page, settings, help, import/export, free-build ads. */
public class MainScreensTest extends AppTest {

    /**
     * Ownership is written in two places: a GameSetting with Own set and paid, and a link to the
     * Own label.
     */
    private static void own(Context c, int id, float paid) {
        GameSetting gs = new GameSetting(id);
        gs.Own = 1;
        gs.Paid = paid;
        GameSettingEntry.AddOrUpdate(c, gs);
        LabelsEntry.AddGameLabel(c, id, LabelsEntry.GetOwnLabel(c));
    }

    /**
     * The label is read back after creation to get the ID the database gave it; get() throws if
     * "Mine" was not stored.
     */
    private static Label mine(Context c) {
        Label l = new Label("Mine");
        l.BackgroundColor = "#3366CC";
        LabelsEntry.CreateLabel(c, l);
        l = LabelsEntry.GetAllLabels(c).stream().filter(x -> x.Name.equals("Mine")).findFirst().get();
        LabelsEntry.AddGameLabel(c, 1002, l);
        return l;
    }

    /**
     * Searching the decor view finds views in whichever fragment is showing.
     */
    private static String text(MainActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(MainActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Presses a button on the most recent AlertDialog, then lets its effects run.
     */
    private static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static Intent next(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startPageShowsStatsCarouselAndReachesScreens() throws Exception {
        MainActivity a = launch();
        waitFor(() -> text(a, R.id.tvStartFragStatsTotalGames).length() > 0);
        // Two spaces separate the count from the percentage; no owned games gives 0.00%.
        assertEquals("0  (0.00% of total games)", text(a, R.id.tvStartFragStatsGamesOwned));
        RecyclerView rv = a.findViewById(R.id.rvStartFragRndGames);
        // The carousel holds 14 games, the same as the total shown below.
        assertEquals(14, rv.getAdapter().getItemCount());
        assertTrue(rv.getChildCount() > 0);
        own(a, 1002, 10.5f);
        click(a, R.id.btnStartFragBrowseGames);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("games"));
        a.onBackPressed();
        // The stats refresh after returning from the games screen; 1 of 14 games gives 7.142...%,
        // shown as "7.14%".
        waitFor(() -> text(a, R.id.tvStartFragStatsGamesOwned).startsWith("1"));
        assertEquals("1  (7.14% of total games)", text(a, R.id.tvStartFragStatsGamesOwned));
        assertEquals("$10.50", text(a, R.id.tvStartFragStatsCost));
        assertEquals("$42.00", text(a, R.id.tvStartFragStatsValue));
        assertEquals("14", text(a, R.id.tvStartFragStatsTotalGames));
        assertEquals("5", text(a, R.id.tvStartFragStatsTotalPlats));
        // With the stored game count set to 1000, the percentage after the next return is 1/1000,
        // shown as "0.10%".
        SharedPrefs.getInstance().put(SharedPrefs.Key.GAME_COUNT, 1000);
        click(a, R.id.btnStartFragMyProfile);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("myGames"));
        a.onBackPressed();
        waitFor(() -> text(a, R.id.tvStartFragStatsGamesOwned).equals("1  (0.10% of total games)"));
        click(a, R.id.btnStartFragBrowsePlatforms);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(PlatformsFragment.TAG));
        a.onBackPressed();
        idle();
        click(a, R.id.btnStartFragUpdateDB);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("updateDB"));
    }

    @Test
    public void settingsAskBeforeResettingAndOfferLinks() throws Exception {
        MainActivity a = launch();
        own(a, 1002, 0);
        mine(a);
        shadowOf(a).clickMenuItem(R.id.menuMainSettings);
        idle();
        assertEquals("Settings", a.getSupportActionBar().getTitle());
        click(a, R.id.btnSettingsResetMyGames);
        // Cancelling leaves the owned game in place; confirming clears the table.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, GameSettingEntry.GetCount(a));
        click(a, R.id.btnSettingsResetMyGames);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, GameSettingEntry.GetCount(a));
        // Of the two game-label links that own and mine added, the reset of my games leaves one.
        assertEquals(1, LabelsEntry.GetAllGameLabels(a).size());
        click(a, R.id.btnSettingsResetLabels);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Five labels: the four defaults plus Mine. The labels reset leaves only Own and removes
        // every link.
        assertEquals(5, LabelsEntry.GetAllLabels(a).size());
        click(a, R.id.btnSettingsResetLabels);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Own"), LabelsEntry.GetAllLabelNames(a));
        assertEquals(0, LabelsEntry.GetAllGameLabels(a).size());

        click(a, R.id.btnSettingsContactDev);
        Intent chooser = next(a);
        // Contact opens a chooser wrapping an ACTION_SEND email Intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("developer@contact.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(a, R.id.tvSettingsWebsiteLink);
        Intent web = next(a);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.website.example/", web.getDataString());
        assertEquals("Version 1.6.4.6-free", text(a, R.id.tvSettingVersion));
        click(a, R.id.btnSettingsGetAdFree);
        assertEquals("market://details?id=com.velvetia.retrodb.pro", next(a).getDataString());
        click(a, R.id.btnSettingsUpdateDB);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("updateDB"));
    }

    @Test
    public void imageSwipePagerShowsTheImagesItIsGiven() throws Exception {
        MainActivity a = launch();
        ArrayList<GameImage> images = new ArrayList<>();
        images.add(new GameImage());
        images.add(new GameImage());
        ImageSwipeFragment f = ImageSwipeFragment.newInstance(images);
        // commitNow attaches the fragment synchronously, so its view exists right away.
        a.getSupportFragmentManager().beginTransaction().add(R.id.flMainContainer, f).commitNow();
        idle();
        // Two images give two pages, and the pager has created child fragments for them.
        assertEquals(2, ((ViewPager) f.getView().findViewById(R.id.vpImageSwipe)).getAdapter().getCount());
        assertTrue(f.getChildFragmentManager().getFragments().size() > 0);
    }

    @Test
    public void helpPageOpensItsLink() throws Exception {
        MainActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.menuMainHelp);
        idle();
        assertEquals("Help", a.getSupportActionBar().getTitle());
        click(a, R.id.tvHelpFragGamesDBLink);
        Intent web = next(a);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://thegamesdb.net/", web.getDataString());
    }

    /**
     * Reads the list as the first child of the dialog's content frame, where FileChooser puts it.
     * Clicking a folder lists it in the same dialog, and clicking a file hands it on; a missing
     * name throws an AssertionError.
     */
    private static void pick(String name) throws Exception {
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        idle();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void exportThenImportRestoresMyGames() throws Exception {
        // The permission and the mounted state let the export write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity a = launch();
        own(a, 1002, 10.5f);
        GameSetting gs = GameSettingEntry.GetGameByID(a, 1002);
        // The comma and newline check how notes survive the CSV round trip: they come back as
        // "boxed no manual".
        gs.Notes = "boxed,\nno manual";
        GameSettingEntry.AddOrUpdate(a, gs);
        Label mine = mine(a);
        LabelsEntry.AddGameLabel(a, 1003, mine);
        GameSetting missing = new GameSetting(9999); // its game is not in the catalog
        missing.Notes = "loose";
        GameSettingEntry.BulkInsert(a, new ArrayList<>(Arrays.asList(missing)));
        shadowOf(a).clickMenuItem(R.id.menuMainImportExport);
        idle();
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("importExport")).getView();
        dialog.findViewById(R.id.btnExportCSV).performClick();
        waitFor(() -> text(dialog, R.id.tvExportStatus).equals("Done"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Gamers Database");
        // Takes the first file in the export folder and checks that its name matches the
        // timestamped pattern.
        File csv = folder.listFiles()[0];
        assertTrue(csv.getName().matches("MyGames \\d{8}_\\d{6}\\.csv"));
        String data = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // Game rows, label rows and game-label rows are marked in one file, so a single import
        // restores all three.
        assertTrue(data.contains(",1002,1,"));
        assertTrue(data.contains("~label~," + mine.ID + ",Mine,"));
        assertTrue(data.contains("~game_label~,1002," + mine.ID));
        // Both tables are emptied so the import's effect can be seen.
        GameSettingEntry.ClearTable(a);
        LabelsEntry.DeleteAllLabels(a);

        dialog.findViewById(R.id.btnImportCSV).performClick();
        idle();
        pick("Gamers Database");
        pick(csv.getName());
        waitFor(() -> text(dialog, R.id.tvImportStatus).equals("Done"));
        assertEquals(10.5f, GameSettingEntry.GetGameByID(a, 1002).Paid, 0);
        assertEquals("boxed no manual", GameSettingEntry.GetGameByID(a, 1002).Notes);
        assertEquals("loose", GameSettingEntry.GetGameByID(a, 9999).Notes);
        assertTrue(LabelsEntry.GetAllLabelNames(a).contains("Mine"));
        // Three links come back: Own and Mine on 1002, and Mine on 1003.
        assertEquals(3, LabelsEntry.GetAllGameLabels(a).size());

        // An empty .txt file is rejected with this status.
        new FileWriter(new File(folder, "notes.txt")).close();
        dialog.findViewById(R.id.btnImportCSV).performClick();
        idle();
        pick("Gamers Database");
        pick("notes.txt");
        assertEquals("Invalid file selected", text(dialog, R.id.tvImportStatus));

        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("importExport")).getDialog().cancel();
        // When the import dialog closes, the start page shows the one owned game and its cost
        // again.
        waitFor(() -> text(a, R.id.tvStartFragStatsGamesOwned).startsWith("1 "));
        assertEquals("$10.50", text(a, R.id.tvStartFragStatsCost));
        a.HandleNavigation("myGames");
        idle();
        waitFor(() -> text(a, R.id.tvScrollSearchCount).equals("2 games"));
    }

    @Test
    public void freeBuildShowsGoAdFreeCardAndGameDetailAd() throws Exception {
        MainActivity a = launch();
        RecyclerView rv = a.findViewById(R.id.rvStartFragRndGames);
        waitFor(() -> rv.getChildCount() > 0);
        // The go-ad-free card shows on the start page, and a game opened from the carousel shows
        // an ad view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.cvStartFragGoPro).getVisibility());
        rv.getChildAt(0).performClick();
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, next(a)).setup().get();
        idle();
        assertNotNull(detail.findViewById(R.id.adViewGameDetail));
    }
}
