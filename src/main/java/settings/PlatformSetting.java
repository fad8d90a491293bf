/*
 * Plain record pairing a platform's GamesDBID with Own and ID values.
 */
package settings;

public class PlatformSetting {

    public int ID;
    public int GamesDBID;
    public int Own;

    public PlatformSetting(int GamesDBID){
        this.GamesDBID = GamesDBID;
    }

    public PlatformSetting(){}


}
