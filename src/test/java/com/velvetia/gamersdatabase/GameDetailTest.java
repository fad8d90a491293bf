/*
 * Robolectric tests of GameDetailActivity and its labels popup, drawn with native graphics so real
 * pixels can be read. row launches MainActivity, filters the games list by title and returns the
 * single matching row. open clicks that row, takes the Intent MainActivity recorded and builds the
 * detail activity from it. Helpers find label rows by name, read labels back through LabelsEntry
 * and send touch events. _main must be set by row before open or label is used.
 */
package com.velvetia.gamersdatabase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.colorpicker.shishank.colorpicker.ColorPicker;
import com.velvetia.retrodb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import data.DatabaseHelper;
import data.GameSettingEntry;
import data.LabelsEntry;
import model.GameSetting;
import model.Label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics are needed for drawn pixels: the colour picker samples, the thumbnail's first
 * pixel and the screenshot all depend on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDetailTest extends AppTest {

    /**
     * Set by row; open reads the started Intent from it and label uses it as the database context.
     */
    private MainActivity _main;

    /** The games list narrowed by the search field to the one row of that title. */
    private View row(String title) throws Exception {
        // Every call launches a fresh MainActivity, so a test calls row once per launch.
        _main = launch();
        _main.HandleNavigation("games");
        idle();
        RecyclerView rv = _main.findViewById(R.id.rvScrollSearch);
        ((EditText) _main.findViewById(R.id.etScrollSearch)).setText(title);
        // The test waits for one adapter item and one laid-out child, so the returned view is the
        // filtered match, not a stale row from the unfiltered list.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        return rv.getChildAt(0);
    }

    private ActivityController<GameDetailActivity> open(View row) throws Exception {
        row.performClick();
        // Robolectric only records the started Intent, so the detail screen is built here from
        // that Intent.
        Intent intent = shadowOf(_main).getNextStartedActivity();
        ActivityController<GameDetailActivity> c = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
        TextView title = c.get().findViewById(R.id.tvGameDetailTitle);
        // A non-empty title shows that the background load has delivered the game to the screen.
        waitFor(() -> title.length() > 0);
        idle();
        return c;
    }

    /** The labels popup's rows once loaded, with the given count. */
    private RecyclerView labels(android.support.v7.app.AppCompatActivity a, int count) throws Exception {
        // The popup fragment is looked up by its "labelsDialog" tag once it has been added.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("labelsDialog") != null);
        RecyclerView rv = a.getSupportFragmentManager().findFragmentByTag("labelsDialog").getView().findViewById(R.id.rvLabelPopup);
        // Matching both the adapter count and the laid-out child count ensures every row has been
        // bound before a test looks one up by name.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        return rv;
    }

    /**
     * Searches only laid-out children and throws an AssertionError carrying the missing name.
     */
    private View labelRow(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tvLabelItemName)).getText().toString().equals(name))
                return v;
        }
        throw new AssertionError(name);
    }

    /**
     * Reads labels straight from the database and returns null when no label has that name.
     */
    private Label label(String name) {
        for (Label l : LabelsEntry.GetAllLabels(_main))
            if (l.Name.equals(name))
                return l;
        return null;
    }

    /**
     * The event lands at mid-height at the given x; a downTime of 0 and metaState 0 are enough for
     * the picker.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    /** Drawn and reported colours differ only by the scaling filter. */
    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red with a tolerance of 16, ignoring alpha;
        // e.g. 0xFF3366CC against 0xFF3468CA differs by 1, 2 and 2 and passes.
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 16);
    }

    /** Labels popup: create (duplicate refused), tick, untick, rename, recolour by touch, delete; Own locked. */
    @Test
    public void labelsPopupCreatesTicksRenamesRecoloursAndDeletes() throws Exception {
        GameDetailActivity a = open(row("Super Metroid")).get();
        a.findViewById(R.id.ibGameDetailLabels).performClick();
        // A fresh database shows four labels in the popup.
        RecyclerView rv = labels(a, 4);
        View own = labelRow(rv, "Own");
        // The Own label cannot be edited or deleted in its own row.
        assertFalse(own.findViewById(R.id.ibLabelItemEdit).isEnabled());
        assertFalse(own.findViewById(R.id.ibLabelItemDelete).isEnabled());
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(rv.getChildViewHolder(own), rv.getChildAdapterPosition(labelRow(rv, "Beat")));
        // After Own's holder is rebound at Beat's position, both buttons are enabled, so the lock
        // is set on each bind rather than left over from an earlier one.
        assertTrue(own.findViewById(R.id.ibLabelItemEdit).isEnabled());
        assertTrue(own.findViewById(R.id.ibLabelItemDelete).isEnabled());

        EditText add = ((View) rv.getParent()).findViewById(R.id.etAddNewLabel);
        add.setText("Boxed");
        // The Done action submits the new label, and the popup grows to five rows.
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        rv = labels(a, 5);
        add.setText("Boxed");
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A second "Boxed" is refused with this toast, and the row count stays at five.
        assertEquals("Error: Duplicate Label", ShadowToast.getTextOfLatestToast());
        rv = labels(a, 5);

        CheckBox cb = labelRow(rv, "Boxed").findViewById(R.id.cbLabelItem);
        // Each checkbox click writes through to the database at once. The third click leaves Boxed
        // ticked for the label strip checked after the popup closes.
        cb.performClick();
        assertEquals("Boxed", LabelsEntry.GetGameLabels(a, 1002).get(0).Name);
        cb.performClick();
        assertEquals(0, LabelsEntry.GetGameLabels(a, 1002).size());
        cb.performClick();

        View boxed = labelRow(rv, "Boxed");
        boxed.findViewById(R.id.ibLabelItemEdit).performClick();
        // The edit field sits in the same row, and Done saves the rename.
        EditText edit = boxed.findViewById(R.id.etEditLabel);
        edit.setText("Boxed CIB");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNotNull(label("Boxed CIB"));

        // The row is looked up again by its new name, since the rename may rebind the list.
        boxed = labelRow(rv, "Boxed CIB");
        boxed.findViewById(R.id.vlabelColorPicker).performClick();
        idle();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("colorPicker");
        ColorPicker cp = picker.getView().findViewById(R.id.colorPicker);
        Bitmap shown = Bitmap.createBitmap(cp.getWidth(), cp.getHeight(), Bitmap.Config.ARGB_8888);
        cp.draw(new Canvas(shown));
        // Samples at 10% and 90% of the picker's width; that they differ shows the picker draws a
        // colour range.
        int left = shown.getPixel(cp.getWidth() / 10, cp.getHeight() / 2);
        int right = shown.getPixel(cp.getWidth() * 9 / 10, cp.getHeight() / 2);
        assertNotEquals(left, right);
        TextView preview = picker.getView().findViewById(R.id.tvColorPickLabelPreview);
        // ACTION_DOWN only previews: the preview background follows the touched colour, near the
        // left sample.
        touch(cp, MotionEvent.ACTION_DOWN, cp.getWidth() / 10f);
        int touched = ((android.graphics.drawable.GradientDrawable) preview.getBackground()).getColor().getDefaultColor();
        assertNear(left, touched);
        // ACTION_UP at the other end commits, so the stored colour is near the right sample and
        // differs from the preview shown on touch down.
        touch(cp, MotionEvent.ACTION_UP, cp.getWidth() * 9 / 10f);
        idle();
        int picked = Color.parseColor(label("Boxed CIB").BackgroundColor);
        assertNear(right, picked);
        assertNotEquals(touched, picked);
        // The row's swatch shows exactly the stored colour.
        assertEquals(picked, ((ColorDrawable) boxed.findViewById(R.id.vlabelColorPicker).getBackground()).getColor());
        boxed.findViewById(R.id.vlabelColorPicker).performClick();
        idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("colorPicker")).getDialog().cancel();
        // After the picker is cancelled, clicking the swatch again must still open a new picker.
        idle();
        boxed.findViewById(R.id.vlabelColorPicker).performClick();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("colorPicker"));

        ((View) rv.getParent()).findViewById(R.id.btnLabelPopupDismiss).performClick();
        // After the popup closes, the detail screen's label strip shows the ticked label first.
        idle();
        ViewGroup shownLabels = a.findViewById(R.id.llGameDetailLabels);
        assertEquals("Boxed CIB", ((TextView) shownLabels.getChildAt(0)).getText().toString());

        a.findViewById(R.id.ibGameDetailLabels).performClick();
        rv = labels(a, 5);
        labelRow(rv, "Boxed CIB").findViewById(R.id.ibLabelItemDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation dialog's positive button, the popup drops back to four rows, and
        // both the label and the game's link to it are gone.
        labels(a, 4);
        assertEquals(null, label("Boxed CIB"));
        assertEquals(0, LabelsEntry.GetGameLabels(a, 1002).size());
    }

    /** Details, cards, links, similar game, thumbnail, ad stand-in; screenshot. */
    @Test
    @Config(qualifiers = "w400dp-h2200dp")
    public void detailScreenShowsTheGameAndItsLinksCardsSimilarGamesAndImages() throws Exception {
        // The 2200dp-tall screen lets the whole detail page lay out for the screenshot and card
        // checks.
        GameDetailActivity a = open(row("Super Mario Bros")).get();
        assertEquals("Nintendo Entertainment System (NES)", ((TextView) a.findViewById(R.id.tvGameDetailPlatform)).getText().toString());
        // The stored date is shown day first, as ReverseDate turns "yyyy-MM-dd" into "dd-MM-yyyy".
        assertEquals("13-09-1985", ((TextView) a.findViewById(R.id.tvGameDetailReleaseDate)).getText().toString());
        assertEquals("Platform", ((TextView) a.findViewById(R.id.tvGameDetailGenres)).getText().toString());
        assertEquals("8.60", ((TextView) a.findViewById(R.id.tvGameDetailRating)).getText().toString());
        assertNotNull(a.findViewById(R.id.adViewGameDetail));
        ImageView thumb = (ImageView) ((ViewGroup) a.findViewById(R.id.llGameDetailImages)).getChildAt(0);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable // the stand-in's green placeholder, not the error icon
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(46, 125, 50));
        assertTrue(screenshot(a, "game_detail").length() > 0);

        View header = a.findViewById(R.id.chGameDetailsDescription);
        View body = a.findViewById(R.id.llGameDetailDescription);
        header.performClick();
        idle();
        // One header click collapses the description card to GONE, and a second shows it again
        // with a real height.
        assertEquals(View.GONE, body.getVisibility());
        header.performClick();
        idle();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertTrue(body.getHeight() > 0);

        // Each web link button starts an ACTION_VIEW Intent whose URL contains the game's title.
        for (int id : new int[]{R.id.btnGameDetailBuy, R.id.btnGameDetaileBay, R.id.btnGameDetailROM,
                R.id.btnGameDetailGameFAQs, R.id.btnGameDetailYouTube}) {
            a.findViewById(id).performClick();
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString(), web.getDataString().contains("Super Mario Bros"));
        }

        ViewGroup similar = a.findViewById(R.id.llGameDetailsSimilarGames);
        assertEquals("Super Mario 64", ((TextView) similar.getChildAt(0).findViewById(R.id.tvSimilarGameTitle)).getText().toString());
        similar.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        // Tapping a similar game opens another detail screen for that game, passed through the
        // "gamesDBID" extra.
        assertEquals(1008, next.getIntExtra("gamesDBID", 0));

        ((ViewGroup) a.findViewById(R.id.llGameDetailImages)).getChildAt(1).performClick();
        // Clicking the second image opens the swipe viewer as a dialog fragment.
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("imageSwipeDialog"));
    }

    /** An owned game's paid, value, digital copy and notes are saved when the screen closes. */
    @Test
    public void myGamePanelIsSavedWhenTheScreenCloses() throws Exception {
        View row = row("Pitfall");
        row.performClick();
        // Holding the DatabaseHelper class monitor blocks any code synchronized on it until this
        // first detail screen has been paused, stopped and destroyed.
        synchronized (DatabaseHelper.class) { // closed before its load delivers the game
            Robolectric.buildActivity(GameDetailActivity.class, shadowOf(_main).getNextStartedActivity()).setup().pause().stop().destroy();
        }
        row.findViewById(R.id.ibGameSearchItemMore).performClick();
        // The row's more button opens the same labels popup on MainActivity; ticking Own makes the
        // game owned, so the detail screen shows its owned-game fields.
        RecyclerView rv = labels(_main, 4);
        labelRow(rv, "Own").findViewById(R.id.cbLabelItem).performClick();
        ((View) rv.getParent()).findViewById(R.id.btnLabelPopupDismiss).performClick();
        ActivityController<GameDetailActivity> c = open(row);
        GameDetailActivity a = c.get();

        EditText paid = a.findViewById(R.id.etGameDetailPaid);
        paid.setText("12.50");
        // Done on each money field commits the typed value; "12.50" is later read back as 12.5.
        paid.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText value = a.findViewById(R.id.etGameDetailValue);
        value.setText("20");
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        a.findViewById(R.id.cbGameDetailDigitalCopy).performClick();
        EditText notes = a.findViewById(R.id.etGameDetailNotes);
        notes.setText("Boxed");
        notes.requestFocus();
        // An ACTION_UP near the right edge of the focused notes field, with notes already typed.
        notes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, notes.getRight() - 1, 1, 0));
        // Nothing is saved explicitly before this point; the close path must write all four
        // fields.
        c.pause().stop().destroy();

        GameSetting gs = GameSettingEntry.GetGameByID(_main, 1006);
        assertEquals(1, gs.Own);
        assertEquals(12.5f, gs.Paid, 0.001);
        assertEquals(20f, gs.Value, 0.001);
        assertEquals(1, gs.DigitalCopy);
        assertEquals("Boxed", gs.Notes);
    }
}
