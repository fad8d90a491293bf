/*
 * Serializable per-game user settings made of int flags, prices and notes.
 */
package model;

import java.io.Serializable;

public class GameSetting implements Serializable {
    public int Beat, Bookmarked, DigitalCopy, ID, Own, Played, PlatformID;
    public float Paid, Value;
    public String Notes;
    public int GamesDBID;

    public GameSetting(int GamesDBID) {
        this.GamesDBID = GamesDBID;
    }

    public GameSetting() {
    }

    /**
     * Only the value 1 counts as owned; 0 or any other value returns false.
     */
    public boolean Owned() {
        return Own == 1;
    }
}
