/*
 * Bundles a cursor with start-page totals, the paid and value sums, and the success, stats-only
 * and corruption flags.
 */
package dto;

import android.database.Cursor;

public class StartPageDTO {
    public Cursor Cursor;

    public boolean Success;

    public int TotalGamesCount;
    public int TotalPlatformsCount;
    public int GamesOwnedCount;

    public boolean StatsOnly;
    public boolean DBCorrupted;

    public float TotalPaid;
    public float TotalValue;
}
