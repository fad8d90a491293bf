/*
 * Serializable pair of game and platform IDs with optional names.
 */
package model;

import java.io.Serializable;

public class SimilarGame implements Serializable {
    public int GameID, PlatformID;
    public String GameName, PlatformName;

    /**
     * Sets only the two IDs, leaving both names null.
     */
    public SimilarGame(int gameID, int platformID) {
        this.GameID = gameID;
        this.PlatformID = platformID;
    }
}
