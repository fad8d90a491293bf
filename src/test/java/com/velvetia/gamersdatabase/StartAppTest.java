/*
 * Checks the start page after launch against fixed data: the games total must read 14 and the
 * platforms total 5, the action bar must show the app title, and the screenshot written for the
 * page must be non-empty.
 */
package com.velvetia.gamersdatabase;

import android.widget.TextView;

import com.velvetia.retrodb.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app from its launcher (the README's start command) and writes a screenshot of the
 * start page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void startPageShowsCountsFromTheBundledDatabase() throws Exception {
        MainActivity activity = launch();
        TextView games = activity.findViewById(R.id.tvStartFragStatsTotalGames);
        // The games field is read only after the condition passed to waitFor, non-empty text,
        // holds.
        waitFor(() -> games.getText().length() > 0);

        assertEquals("14", games.getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tvStartFragStatsTotalPlats)).getText().toString());
        assertEquals("Gamers Database", activity.getSupportActionBar().getTitle());
        assertTrue(screenshot(activity, "start_page").length() > 0);
    }
}
