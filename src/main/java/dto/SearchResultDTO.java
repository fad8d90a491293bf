/*
 * Holds a search cursor, its row count and a SwapCursor flag.
 */
package dto;

import android.database.Cursor;

public class SearchResultDTO {
    public Cursor Cursor;
    public int Count;
    public boolean SwapCursor;
}
