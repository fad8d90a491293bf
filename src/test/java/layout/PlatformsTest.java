/*
 * Covers the platforms list and the platform details screen. openList reaches the list from the
 * start page, text reads a TextView by ID, and open builds a details activity from an intent. The
 * intent the list fires can therefore be opened twice, to check what one details screen saved. The
 * expected values come from the bundled data: five platforms, Atari 2600 first with two games, and
 * Sega Genesis with three.
 */
package layout;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvetia.gamersdatabase.AppTest;
import com.velvetia.gamersdatabase.MainActivity;
import com.velvetia.gamersdatabase.PlatformDetailsActivity;
import com.velvetia.retrodb.R;

import data.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformsTest extends AppTest {

    /**
     * Clicks the start-page platforms button and returns the list after idle(); callers read its
     * adapter at once, so it must be filled by then.
     */
    private static RecyclerView openList(MainActivity activity) throws Exception {
        activity.findViewById(R.id.btnStartFragBrowsePlatforms).performClick();
        idle();
        return activity.findViewById(R.id.rvPlatforms);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static PlatformDetailsActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are bound
        // before it is returned.
        return Robolectric.buildActivity(PlatformDetailsActivity.class, intent).setup().get();
    }

    // The list shows every platform by name with its game count.
    @Test
    public void listShowsPlatformsWithGameCounts() throws Exception {
        MainActivity activity = launch();
        // Atari 2600's overview and CPU are set to null first; the list must still show its name
        // and count.
        DatabaseHelper.GetInstance(activity).getWritableDatabase()
                .execSQL("update Platform set Overview = null, CPU = null where PlatformName = 'Atari 2600'");
        RecyclerView rv = openList(activity);

        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Atari 2600", text(rv.getChildAt(0), R.id.tvPlatformListItemTitle));
        assertEquals("2 Games", text(rv.getChildAt(0), R.id.tvPlatformListItemNumGames));
        assertEquals("Nintendo 64", text(rv.getChildAt(1), R.id.tvPlatformListItemTitle));
        assertEquals("3 Games", text(rv.getChildAt(1), R.id.tvPlatformListItemNumGames));
        assertEquals("Platforms", activity.getSupportActionBar().getTitle());
        screenshot(activity, "platform_list");
    }

    // The search field narrows the list to matching names, and clearing it brings all back.
    @Test
    public void searchNarrowsList() throws Exception {
        MainActivity activity = launch();
        RecyclerView rv = openList(activity);
        EditText search = activity.findViewById(R.id.etPlatformsSearch);

        // The match ignores case: "nintendo" finds three platforms, and "Sega" finds one.
        search.setText("nintendo");
        idle();
        assertEquals(3, rv.getAdapter().getItemCount());
        search.setText("Sega");
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Sega Genesis", text(rv.getChildAt(0), R.id.tvPlatformListItemTitle));
        // An empty query restores all five.
        search.setText("");
        idle();
        assertEquals(5, rv.getAdapter().getItemCount());
    }

    // A row opens that platform's details with its name and fields; the own box is kept.
    @Test
    public void rowOpensDetailsAndOwnBoxIsKept() throws Exception {
        MainActivity activity = launch();
        RecyclerView rv = openList(activity);
        ((EditText) activity.findViewById(R.id.etPlatformsSearch)).setText("Sega");
        idle();
        rv.getChildAt(0).performClick();

        // The click records a started activity instead of showing it, so the intent is read from
        // the shadow and the details screen is built from it here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatformDetailsActivity.class.getName(), intent.getComponent().getClassName());
        PlatformDetailsActivity details = open(intent);
        View root = details.getWindow().getDecorView();
        assertEquals("Sega Genesis", details.getSupportActionBar().getTitle());
        assertEquals("Motorola 68000 at 7.6 MHz", text(root, R.id.tvPlatformDetailCPU));
        assertEquals("YM2612 FM, 6 channels", text(root, R.id.tvPlatformDetailSound));
        assertEquals("4", text(root, R.id.tvPlatformDetailMaxControllers));
        assertEquals("3", text(root, R.id.tvPlatformDetailGameCount));
        screenshot(details, "platform_details");

        CheckBox own = details.findViewById(R.id.cbPlatformDetailOwn);
        assertFalse(own.isChecked());
        // The click stores the own flag before finish(). A second activity built from the same
        // intent must then show the box ticked.
        own.performClick();
        details.finish();
        assertTrue(((CheckBox) open(intent).findViewById(R.id.cbPlatformDetailOwn)).isChecked());

        ((EditText) activity.findViewById(R.id.etPlatformsSearch)).setText("Atari");
        idle();
        assertEquals("Atari 2600", text(rv.getChildAt(0), R.id.tvPlatformListItemTitle));
        rv.getChildAt(0).performClick();
        PlatformDetailsActivity atari = open(shadowOf(activity).getNextStartedActivity());
        assertFalse(((CheckBox) atari.findViewById(R.id.cbPlatformDetailOwn)).isChecked());
    }
}
