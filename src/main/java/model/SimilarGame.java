package model;

public class SimilarGame {
    public int GameID, PlatformID;
    public String GameName, PlatformName;

    public SimilarGame(int gameID, int platformID) {
        this.GameID = gameID;
        this.PlatformID = platformID;
    }
}
