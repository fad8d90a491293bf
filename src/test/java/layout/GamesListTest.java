/*
 * Drives the games list through its UI and checks the shown count and first title after each
 * change. Each test opens the list from a start-page button. Helpers then click inside the filter,
 * labels and platform dialogs found by fragment tag, find list rows by their text, and read the
 * saved filter through FilterSettings. _a holds the current test's activity so the helpers can
 * reach its views. Data is changed either with a row's quick add or by writing straight to the
 * database and GameSettingEntry.
 */
package layout;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.velvetia.gamersdatabase.AppTest;
import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.retrodb.R;

import data.DatabaseHelper;
import data.GameSettingEntry;
import data.LabelsEntry;

import model.GameSetting;
import model.Label;

import org.junit.Test;

import settings.FilterSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The games list: browse, search, the filter dialogs, my games and a row's quick add. */
public class GamesListTest extends AppTest {

    private MainActivity _a;

    /**
     * Launches the app, clicks the given start-page button and returns the list once its
     * RecyclerView is in the layout. It also sets _a, which the other instance helpers read, so
     * every test calls it first.
     */
    private RecyclerView open(int button) throws Exception {
        _a = launch();
        _a.findViewById(button).performClick();
        waitFor(() -> _a.findViewById(R.id.rvScrollSearch) != null);
        return _a.findViewById(R.id.rvScrollSearch);
    }

    private void expect(int n) throws Exception {
        // Builds the count label as the screen shows it, so 1 gives "1 game" and 14 gives "14
        // games". After the text matches, it checks that the adapter holds the same number, so the
        // label and the list must agree.
        String text = n + (n == 1 ? " game" : " games");
        waitFor(() -> ((TextView) _a.findViewById(R.id.tvScrollSearchCount)).getText().toString().equals(text));
        idle();
        assertEquals(n, ((RecyclerView) _a.findViewById(R.id.rvScrollSearch)).getAdapter().getItemCount());
    }

    private View dialog(int button, String tag, int list) throws Exception {
        _a.findViewById(button).performClick();
        idle();
        // The dialog view is reached through its fragment tag. The wait ends only once the
        // dialog's list has an adapter and at least one laid-out row, so callers can click rows
        // straight away.
        View v = ((DialogFragment) _a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        RecyclerView rv = v.findViewById(list);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return v;
    }

    private View filter() throws Exception {
        // The filter dialog is judged ready by its platform list.
        return dialog(R.id.btnScrollSearchFilter, FilterPopupFragment.TAG, R.id.rvFilterPopupB);
    }

    /**
     * Returns the first attached child whose text view with the given ID shows exactly that text,
     * or null. Only rows currently laid out are searched, so a row scrolled out of view is not
     * found.
     */
    private static View row(RecyclerView rv, int id, String text) throws Exception {
        idle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (((TextView) child.findViewById(id)).getText().toString().equals(text))
                return child;
        }
        return null;
    }

    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        idle();
    }

    private String firstTitle() {
        RecyclerView rv = _a.findViewById(R.id.rvScrollSearch);
        // Reads the first attached child, which is the top visible row; this is adapter position 0
        // only while the list is unscrolled.
        return ((TextView) rv.getChildAt(0).findViewById(R.id.tvGameSearchItemTitle)).getText().toString();
    }

    private static FilterSettings fs() {
        return FilterSettings.getSettings(null);
    }

    /**
     * Sends a down, a move and an up at the bar's vertical middle with rising event times, so the
     * bar sees one drag from fromX to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static View quickAdd(RecyclerView rv, int position) throws Exception {
        // Scrolling first makes sure the row at that position is laid out, since
        // findViewHolderForAdapterPosition returns null for rows that are not.
        rv.scrollToPosition(position);
        idle();
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        click(item, R.id.ibGameSearchItemAdd);
        return item;
    }

    @Test
    public void browseListsAllGamesAndSearchNarrowsByPrefix() throws Exception {
        open(R.id.btnStartFragBrowseGames);
        expect(14);
        assertEquals("Block Drop", firstTitle());

        ((EditText) _a.findViewById(R.id.etScrollSearch)).setText("Sup");
        expect(5);
        assertEquals("Super Castle Quest", firstTitle());

        ((EditText) _a.findViewById(R.id.etScrollSearch)).setText("Mario \"Kart (");
        // Quotes and a stray parenthesis must not break the search; the words still match one
        // game.
        expect(1);
        assertEquals("Mario Kart 64", firstTitle());

        // the default filter keeps a game released after 2020
        DatabaseHelper.GetInstance(_a).getWritableDatabase().execSQL("update Game set ReleaseDate = '2023-05-01' where GamesDBID = 1007");
        ((EditText) _a.findViewById(R.id.etScrollSearch)).setText("Combat");
        // The date was written straight to the database after launch, and the new search must
        // still count Combat.
        expect(1);
    }

    @Test
    public void generalTabBarsSwitchesSortAndReset() throws Exception {
        open(R.id.btnStartFragBrowseGames);
        View v = filter();
        ((RangeBar) v.findViewById(R.id.rbPopupFilterReleaseDate)).setRangePinsByValue(1990, 1995);
        assertEquals("1990-01-01", fs().getGameReleaseDateStart());
        assertEquals("1995-01-01", fs().getGameReleaseDateEnd());
        assertEquals("Release Date:  1990 - 1995", ((TextView) v.findViewById(R.id.tvFilterPopupAReleaseDate)).getText().toString());
        // Ticking the date box and closing the dialog leaves the five games in that span.
        click(v, R.id.cbFilterPopupAReleaseDate);
        click(v, R.id.btnFilterPopupAClose);
        expect(5);

        v = filter();
        click(v, R.id.btnFilterPopupAReset);
        View rating = v.findViewById(R.id.rbPopupFilterRating);
        // Dragging from the left edge to the middle moves the minimum pin to 5.0, while the
        // maximum stays at 10.0.
        drag(rating, 0, rating.getWidth() / 2f);
        assertEquals(5.0f, fs().getGameRatingMin(), 0);
        assertEquals("Rating:  5.0 - 10.0", ((TextView) v.findViewById(R.id.tvFilterPopupARating)).getText().toString());
        click(v, R.id.cbFilterPopupARating);
        ((RangeBar) v.findViewById(R.id.rbPopupFilterPlayers)).setRangePinsByValue(3, 4);
        click(v, R.id.cbFilterPopupAPlayers);
        // Rating, descending, puts GoldenEye 007 first of the two games rated 5 or more that allow
        // 3 to 4 players.
        click(v, R.id.rbFilterPopupSortRating);
        click(v, R.id.rbFilterPopupSortDesc);
        click(v, R.id.btnFilterPopupAClose);
        expect(2);
        assertEquals("GoldenEye 007", firstTitle());

        // Combat carries only a label made since start; Reset keeps it selected
        LabelsEntry.CreateLabel(_a, new Label("Shelf B"));
        LabelsEntry.AddGameLabel(_a, 1007, LabelsEntry.GetAllLabels(_a).stream().filter(l -> l.Name.equals("Shelf B")).findFirst().get());
        // filter() opens the dialog and returns its view for Reset; FilterPopupFragment.Instance
        // then reaches the same open dialog to close it.
        click(filter(), R.id.btnFilterPopupAReset);
        click(FilterPopupFragment.Instance.getView(), R.id.btnFilterPopupAClose);
        expect(14);
        assertEquals("Block Drop", firstTitle());
        ((EditText) _a.findViewById(R.id.etScrollSearch)).setText("combat");
        expect(1);
    }

    @Test
    public void platformsAndGenresTabsSearchSelectAllAndNone() throws Exception {
        open(R.id.btnStartFragBrowseGames);
        // Select All and None before the lists have loaded: the platforms' loader waits for the
        // database, the genres' result for the main looper
        synchronized (DatabaseHelper.class) {
            _a.findViewById(R.id.btnScrollSearchFilter).performClick();
            idle();
            FilterPopupFragment.Instance.getView().findViewById(R.id.btnFilterPopupBSelectAll).performClick();
        }
        View v = FilterPopupFragment.Instance.getView();
        RecyclerView plats = v.findViewById(R.id.rvFilterPopupB);
        waitFor(() -> plats.getChildCount() > 0);
        ((ViewPager) v.findViewById(R.id.viewPagerFilterPopup)).setCurrentItem(1);
        v.findViewById(R.id.btnFilterPopupCSelectNone).performClick();
        RecyclerView genres = v.findViewById(R.id.rvFilterPopupC);
        waitFor(() -> genres.getAdapter() != null && genres.getChildCount() > 0);
        click(v, R.id.btnFilterPopupAReset);

        click(v, R.id.btnFilterPopupBSelectNone);
        ((EditText) v.findViewById(R.id.etFilterPopupB)).setText("nin");
        idle();
        // "nin" narrows the platforms to three rows. After Select None, ticking Nintendo 64 leaves
        // exactly one selected platform ID.
        assertEquals(3, plats.getAdapter().getItemCount());
        click(row(plats, R.id.cbCheckBoxFilterItem, "Nintendo 64"), R.id.cbCheckBoxFilterItem);
        assertEquals(1, fs().getSelectedPlatformIDs().size());

        click(v, R.id.btnFilterPopupCSelectNone);
        ((EditText) v.findViewById(R.id.etFilterPopupC)).setText("sho");
        idle();
        assertEquals(1, genres.getAdapter().getItemCount());
        click(row(genres, R.id.cbCheckBoxFilterItem, "Shooter"), R.id.cbCheckBoxFilterItem);
        click(v, R.id.btnFilterPopupCClose);
        // Nintendo 64 together with Shooter leaves one game, GoldenEye 007.
        expect(1);
        assertEquals("GoldenEye 007", firstTitle());

        v = filter();
        click(v, R.id.btnFilterPopupBSelectAll);
        ((ViewPager) v.findViewById(R.id.viewPagerFilterPopup)).setCurrentItem(2);
        idle();
        click(v, R.id.btnFilterPopupCSelectAll);
        click(v, R.id.btnFilterPopupBClose);
        expect(14);
    }

    @Test
    public void labelsFilterSelectAllAndUnlabeledGames() throws Exception {
        RecyclerView rv = open(R.id.btnStartFragBrowseGames);
        expect(14);
        // After a quick add on position 1, one game carries a label, so toggling the
        // unlabeled-games box leaves just that game.
        quickAdd(rv, 1);

        View v = dialog(R.id.btnScrollSearchLabels, "labelsFilter", R.id.rvLabelsFilter);
        click(v, R.id.cbLabelsFilterIncUnlabeledGames);
        click(v, R.id.btnLabelFilterDismiss);
        expect(1);

        v = dialog(R.id.btnScrollSearchLabels, "labelsFilter", R.id.rvLabelsFilter);
        RecyclerView labels = v.findViewById(R.id.rvLabelsFilter);
        // Toggling the Select All row while unlabeled games are left out shows no games at all.
        click(row(labels, R.id.cbCheckBoxFilterItem, "Select All"), R.id.cbCheckBoxFilterItem);
        click(v, R.id.btnLabelFilterDismiss);
        expect(0);

        v = dialog(R.id.btnScrollSearchLabels, "labelsFilter", R.id.rvLabelsFilter);
        labels = v.findViewById(R.id.rvLabelsFilter);
        click(row(labels, R.id.cbCheckBoxFilterItem, "Select All"), R.id.cbCheckBoxFilterItem);
        click(row(labels, R.id.cbCheckBoxFilterItem, "Played"), R.id.cbCheckBoxFilterItem);
        // Unticking one label also unticks the Select All row. Ticking Played again and including
        // unlabeled games then brings back all 14.
        assertFalse(((CheckBox) row(labels, R.id.cbCheckBoxFilterItem, "Select All").findViewById(R.id.cbCheckBoxFilterItem)).isChecked());
        click(row(labels, R.id.cbCheckBoxFilterItem, "Played"), R.id.cbCheckBoxFilterItem);
        click(v, R.id.cbLabelsFilterIncUnlabeledGames);
        click(v, R.id.btnLabelFilterDismiss);
        expect(14);
    }

    @Test
    public void platformQuickSelectOneAndAllPlatforms() throws Exception {
        open(R.id.btnStartFragBrowseGames);
        View v = dialog(R.id.btnScrollSearchPlatform, "platformQuickSelect", R.id.rvPlatformQuickSelect);
        RecyclerView plats = v.findViewById(R.id.rvPlatformQuickSelect);
        // Picking Sega Genesis filters the list to its 3 games, and All Platforms restores 14.
        row(plats, R.id.tvOneStringItem, "Sega Genesis").performClick();
        expect(3);

        v = dialog(R.id.btnScrollSearchPlatform, "platformQuickSelect", R.id.rvPlatformQuickSelect);
        row(v.findViewById(R.id.rvPlatformQuickSelect), R.id.tvOneStringItem, "All Platforms").performClick();
        expect(14);
    }

    @Test
    public void myGamesShowsLabeledGamesNarrowedByCopyPaidAndValue() throws Exception {
        RecyclerView rv = open(R.id.btnStartFragBrowseGames);
        expect(14);
        // 1007, paid 150, stays in while the paid bar ends at "$100+"
        int[][] setup = {{1013, 10, 20, 1}, {1007, 150, 5, 0}, {1009, 30, 40, 0}};
        // Quick add on positions 0 to 2 gives those games settings rows, which the loop below
        // reads back by ID and edits. The IDs in setup must be the games at those positions, or
        // GetGameByID finds no row.
        for (int i = 0; i < 3; i++)
            quickAdd(rv, i);
        for (int[] s : setup) {
            GameSetting gs = GameSettingEntry.GetGameByID(_a, s[0]);
            gs.Paid = s[1];
            gs.Value = s[2];
            gs.DigitalCopy = s[3];
            GameSettingEntry.AddOrUpdate(_a, gs);
        }
        // My Games shows the labeled games, which are the three just added.
        _a.HandleNavigation("myGames");
        expect(3);

        // Toggling the physical-copy box leaves one game; 1013 is the only one with DigitalCopy 1.
        click(filter(), R.id.cbFilterPopupAIncPhysicalCopy);
        click(FilterPopupFragment.Instance.getView(), R.id.btnFilterPopupAClose);
        expect(1);

        View v = filter();
        click(v, R.id.cbFilterPopupAIncPhysicalCopy);
        ((RangeBar) v.findViewById(R.id.rbPopupFilterPaid)).setRangePinsByValue(20, 100);
        click(v, R.id.btnFilterPopupAClose);
        expect(2);

        v = filter();
        ((RangeBar) v.findViewById(R.id.rbPopupFilterPValue)).setRangePinsByValue(10, 100);
        click(v, R.id.btnFilterPopupAClose);
        expect(1);
        assertEquals("GoldenEye 007", firstTitle());
    }

    @Test
    public void quickAddMarksOwnedAndLabelsPopupRemovesIt() throws Exception {
        RecyclerView rv = open(R.id.btnStartFragBrowseGames);
        expect(14);
        // Quick add on position 1 (game 1007) shows an Own tag on the row, hides the add button
        // and sets Own in its GameSetting.
        View item = quickAdd(rv, 1);
        assertNotNull(item.findViewWithTag("Own"));
        assertEquals(View.GONE, item.findViewById(R.id.ibGameSearchItemAdd).getVisibility());
        assertEquals(1, GameSettingEntry.GetGameByID(_a, 1007).Own);

        click(item, R.id.ibGameSearchItemMore);
        View v = ((DialogFragment) _a.getSupportFragmentManager().findFragmentByTag("labelsDialog")).getView();
        RecyclerView labels = v.findViewById(R.id.rvLabelPopup);
        waitFor(() -> labels.getChildCount() > 0);
        // Played is ticked and Own unticked in the labels popup. After dismissing it, the row is
        // read again by position, since the list may have rebound it.
        click(row(labels, R.id.tvLabelItemName, "Played"), R.id.cbLabelItem);
        click(row(labels, R.id.tvLabelItemName, "Own"), R.id.cbLabelItem);
        click(v, R.id.btnLabelPopupDismiss);
        assertEquals(0, GameSettingEntry.GetGameByID(_a, 1007).Own);
        item = rv.findViewHolderForAdapterPosition(1).itemView;
        assertNull(item.findViewWithTag("Own"));
        assertNotNull(item.findViewWithTag("Played"));
        assertEquals(View.VISIBLE, item.findViewById(R.id.ibGameSearchItemAdd).getVisibility());
    }
}
