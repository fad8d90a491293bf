/*
 * Robolectric unit tests for small rules the app relies on. They check how Utils turns
 * comma-separated text into lists, that a Game holding labels and similar games can be serialized,
 * and that NumberTextWatcher's dollar formatting parses back to the typed amount. They also check
 * that CursorRecyclerAdapter binds by position and that swapCursor hands back the old cursor. Each
 * test builds its own objects, so the tests share no state.
 */
package utils;

import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import adapters.CursorRecyclerAdapter;

import model.Game;
import model.Label;
import model.Platform;
import model.SimilarGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void listsKeepEmptyImageEntriesAndNullStaysNull() {
        // Empty entries at either end are kept, so ",b.jpg," gives three items rather than one; an
        // empty input still gives one empty item, not an empty list.
        assertEquals(Arrays.asList("", "b.jpg", ""), Utils.StringToArrayList(",b.jpg,"));
        assertEquals(Arrays.asList(""), Utils.StringToArrayList(""));
        assertEquals(Arrays.asList(1, 4), Utils.StringToIntList("1,4"));
        // A null string gives null, not an empty list, so callers must check for null.
        assertNull(Utils.StringToArrayList(null));
        assertNull(Utils.StringToIntList(null));
    }

    @Test
    public void gameWithLabelsSerializesAndPlatformWithoutArtHasNoThumb() throws Exception {
        Game g = new Game();
        g.getLabels().add(new Label("Own"));
        g.getSimilarGames().add(new SimilarGame(1008, 3));
        // writeObject throws NotSerializableException if anything reachable from the Game cannot
        // be serialized, so this line fails the test when Label, SimilarGame or their lists are
        // not Serializable; the bytes are thrown away.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(g);
        // A Platform with no image gives an empty string rather than null.
        assertEquals("", new Platform().GetThumbImg());
    }

    @Test
    public void moneyFieldParsesBackToTheSameAmount() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        et.addTextChangedListener(new NumberTextWatcher(et));
        // The watcher formats each amount, then "$" and "," are stripped and the rest must parse
        // to exactly the typed float (delta 0); for example, "1234.5" must come back as 1234.5
        // whatever grouping the watcher adds.
        for (String typed : new String[]{"19.99", "1234.5", "1234567.05", "0.5", "7"}) {
            et.setText(typed);
            assertEquals(Float.parseFloat(typed), Float.parseFloat(et.getText().toString().replaceAll("[$,]", "")), 0f);
        }
        et.setText("");
        // Appending one character at a time runs the watcher after each keystroke, as typing does,
        // and the text must still end up as "$2,500.75".
        for (char ch : "2500.75".toCharArray()) {
            et.getText().append(ch);
        }
        assertEquals("$2,500.75", et.getText().toString());
        assertEquals(2500.75f, Float.parseFloat(et.getText().toString().replaceAll("[$,]", "")), 0f);
    }

    @Test
    public void cursorAdapterBindsTheRowAtEachPosition() {
        MatrixCursor first = new MatrixCursor(new String[]{"_id", "GameTitle"});
        first.addRow(new Object[]{1, "Combat"});
        first.addRow(new Object[]{2, "Pitfall!"});
        ArrayList<String> bound = new ArrayList<>();
        CursorRecyclerAdapter<RecyclerView.ViewHolder> adapter = new CursorRecyclerAdapter<RecyclerView.ViewHolder>(first) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, android.database.Cursor cursor) {
                // Records the title column (index 1) of the row the adapter hands to the cursor
                // overload.
                bound.add(cursor.getString(1));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never called: the test binds through onBindViewHolder directly.
                return null;
            }
        };
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {};
        // Binding position 1 and then 0 must give "Pitfall!" and then "Combat", so the adapter
        // moves its cursor to the requested position before each bind.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Arrays.asList("Pitfall!", "Combat"), bound);

        // swapCursor returns the previous cursor itself, and the new cursor's zero rows give a
        // count of 0.
        assertSame(first, adapter.swapCursor(new MatrixCursor(new String[]{"_id"})));
        assertEquals(0, adapter.getItemCount());
        // Swapping in null returns the empty cursor, which the test closes; with no cursor the
        // count is still 0.
        adapter.swapCursor(null).close();
        assertEquals(0, adapter.getItemCount());
        // swapCursor handed the first cursor back, so the test closes it itself.
        first.close();
    }
}
