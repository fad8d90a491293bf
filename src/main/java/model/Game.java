/*
 * Serializable game record holding catalog details, user settings, labels, similar games and
 * images. The constructor creates both box-art images and the fanart, screenshot and genre lists,
 * so they start non-null. The getters for similar games, genres, settings and labels also create
 * an empty value whenever the field is null. getAllImages builds one list of every image that has
 * a thumbnail and caches it in _allImages, and each image setter clears that cache so the next
 * call rebuilds it.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class Game implements Serializable {
    private int ID, GamesDBID;
    private String GameTitle, Platform, ReleaseDate, Overview,
            ESRB, Developer, Publisher, Youtube, Players, CoOp;
    private float Rating;
    private ArrayList<Genre> Genres;
    private GameImage BoxArtFront, BoxArtBack;
    /**
     * _allImages is derived data, not state of its own; null means getAllImages must rebuild it.
     */
    private ArrayList<GameImage> Fanart, Screenshots, _allImages;
    private int PlatformID;
    private GameSetting Settings;
    private ArrayList<SimilarGame> SimilarGames;
    private ArrayList<Label> Labels;
    public long LastUpdated;

    /**
     * Creating the images and lists here lets getAllImages dereference BoxArtFront, BoxArtBack,
     * Fanart and Screenshots without null checks.
     */
    public Game() {
        BoxArtFront = new GameImage();
        BoxArtBack = new GameImage();
        Fanart = new ArrayList<>();
        Screenshots = new ArrayList<>();
        Genres = new ArrayList<>();
    }

    public static String getBaseImgURL() {
        return "http://api.gamecatalog.example/banners/";
    }

    /**
     * Creates and keeps an empty list on first access, so callers can add to the returned list
     * directly.
     */
    public ArrayList<SimilarGame> getSimilarGames() {
        if (SimilarGames == null) SimilarGames = new ArrayList<>();
        return SimilarGames;
    }

    public void setSimilarGames(ArrayList<SimilarGame> similarGames) {
        SimilarGames = similarGames;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getGameTitle() {
        return GameTitle;
    }

    public void setGameTitle(String gameTitle) {
        GameTitle = gameTitle;
    }

    public String getPlatform() {
        return Platform;
    }

    public void setPlatform(String platform) {
        Platform = platform;
    }

    public String getReleaseDate() {
        return ReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        ReleaseDate = releaseDate;
    }

    public String getOverview() {
        return Overview;
    }

    public void setOverview(String overview) {
        Overview = overview;
    }

    public String getESRB() {
        return ESRB;
    }

    public void setESRB(String ESRB) {
        this.ESRB = ESRB;
    }

    public ArrayList<Genre> getGenres() {
        if (Genres == null) Genres = new ArrayList<>();
        return Genres;
    }

    public void setGenres(ArrayList<Genre> genres) {
        Genres = genres;
    }

    public String getYoutube() {
        return Youtube;
    }

    public void setYoutube(String youtube) {
        this.Youtube = youtube;
    }

    public String getPublisher() {
        return Publisher;
    }

    public void setPublisher(String publisher) {
        Publisher = publisher;
    }

    public String getDeveloper() {
        return Developer;
    }

    public void setDeveloper(String developer) {
        Developer = developer;
    }

    public float getRating() {
        return Rating;
    }

    public void setRating(float rating) {
        Rating = rating;
    }

    public GameImage getBoxArtFront() {
        return BoxArtFront;
    }

    /**
     * Clears the cached image list so the next getAllImages call includes the new box art.
     */
    public void setBoxArtFront(GameImage boxArtFront) {
        BoxArtFront = boxArtFront;
        _allImages = null;
    }

    public GameImage getBoxArtBack() {
        return BoxArtBack;
    }

    public void setBoxArtBack(GameImage boxArtBack) {
        BoxArtBack = boxArtBack;
        _allImages = null;
    }

    public ArrayList<GameImage> getFanart() {
        return Fanart;
    }

    public void setFanart(ArrayList<GameImage> fanart) {
        Fanart = fanart;
        _allImages = null;
    }

    public String getPlayers() {
        return Players;
    }

    public void setPlayers(String players) {
        Players = players;
    }

    public String getCoOp() {
        return CoOp;
    }

    public void setCoOp(String coOp) {
        CoOp = coOp;
    }

    public int getPlatformID() {
        return PlatformID;
    }

    public void setPlatformID(int platformID) {
        PlatformID = platformID;
    }

    public ArrayList<GameImage> getScreenshots() {
        return Screenshots;
    }

    public void setScreenshots(ArrayList<GameImage> screenshots) {
        Screenshots = screenshots;
        _allImages = null;
    }

    public int getGamesDBID() {
        return GamesDBID;
    }

    public void setGamesDBID(int gamesDBID) {
        GamesDBID = gamesDBID;
    }

    /**
     * Creates and keeps a default GameSetting when none was set: numeric fields zero and Notes
     * null.
     */
    public GameSetting getSettings() {
        if (Settings == null) Settings = new GameSetting();
        return Settings;
    }

    public void setSettings(GameSetting settings) {
        Settings = settings;
    }

    public ArrayList<Label> getLabels() {
        if (Labels == null)
            Labels = new ArrayList<>();
        return Labels;
    }

    public void setLabels(ArrayList<Label> labels) {
        Labels = labels;
    }

    /**
     * Returns the cached list when present, so repeated calls return the same instance until an
     * image setter clears it.
     */
    public ArrayList<GameImage> getAllImages() {
        if (_allImages != null) return _allImages;

        // Order is front box art, back box art, then fanart and screenshots in list order,
        // skipping any image whose Thumb is null or empty. Example: a front Thumb that is set, a
        // back Thumb that is empty, two fanart items with one Thumb set and no screenshots give a
        // list of two.
        _allImages = new ArrayList<>();

        if (BoxArtFront.Thumb != null && !BoxArtFront.Thumb.isEmpty())
            _allImages.add(BoxArtFront);

        if (BoxArtBack.Thumb != null && !BoxArtBack.Thumb.isEmpty())
            _allImages.add(BoxArtBack);

        for (GameImage gi : Fanart)
            if (gi.Thumb != null && !gi.Thumb.isEmpty()) _allImages.add(gi);

        for (GameImage gi : Screenshots)
            if (gi.Thumb != null && !gi.Thumb.isEmpty()) _allImages.add(gi);

        return _allImages;
    }
}
