/*
 * Serializable platform record with descriptive text fields, counts, three named images and a list
 * of extra images. Unlike Game, the constructor creates nothing, so every image field and Images
 * may be null. For that reason GetThumbImg and getAllImages check each one for null before use.
 * GetThumbImg picks a single image path by a fixed priority, while getAllImages gathers every
 * image that has a thumbnail.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class Platform implements Serializable {
    /**
     * Public, static and not final, so any code can change it, and getBaseURL returns whatever
     * value it currently holds for all platforms.
     */
    public static String BaseURL = "http://api.gamecatalog.example/banners/";
    public int GamesDBID, MaxControllers, GameCount;
    public String PlatformName, Alias, Overview, Developer, Manufacturer,
            CPU, Memory, Graphics, Sound, Display, Media, Rating, PriceChartingName;
    public ArrayList<GameImage> Images;
    public GameImage ConsoleArt;
    public GameImage ControllerArt;
    public GameImage BoxArt;

    public static String getBaseURL() {
        return BaseURL;
    }

    /**
     * Leaves all fields at their defaults: ints zero, and strings, images and the Images list
     * null.
     */
    public Platform() {
    }

    public String getPriceChartingName() {
        return PriceChartingName;
    }

    public void setPriceChartingName(String priceChartingName) {
        PriceChartingName = priceChartingName;
    }

    public int getGameCount() {
        return GameCount;
    }

    public void setGameCount(int gameCount) {
        GameCount = gameCount;
    }

    public GameImage getBoxArt() {
        return BoxArt;
    }

    public void setBoxArt(GameImage boxArt) {
        BoxArt = boxArt;
    }

    public int getGamesDBID() {
        return GamesDBID;
    }

    public void setGamesDBID(int gamesDBID) {
        GamesDBID = gamesDBID;
    }

    public String getPlatformName() {
        return PlatformName;
    }

    public void setPlatformName(String platformName) {
        PlatformName = platformName;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public String getOverview() {
        return Overview;
    }

    public void setOverview(String overview) {
        Overview = overview;
    }

    public String getDeveloper() {
        return Developer;
    }

    public void setDeveloper(String developer) {
        Developer = developer;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        Manufacturer = manufacturer;
    }

    public String getCPU() {
        return CPU;
    }

    public void setCPU(String CPU) {
        this.CPU = CPU;
    }

    public String getMemory() {
        return Memory;
    }

    public void setMemory(String memory) {
        Memory = memory;
    }

    public String getGraphics() {
        return Graphics;
    }

    public void setGraphics(String graphics) {
        Graphics = graphics;
    }

    public String getSound() {
        return Sound;
    }

    public void setSound(String sound) {
        Sound = sound;
    }

    public String getDisplay() {
        return Display;
    }

    public void setDisplay(String display) {
        Display = display;
    }

    public String getMedia() {
        return Media;
    }

    public void setMedia(String media) {
        Media = media;
    }

    public int getMaxControllers() {
        return MaxControllers;
    }

    public void setMaxControllers(int maxControllers) {
        MaxControllers = maxControllers;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    /**
     * Returns the field as is, which is null until setImages is called.
     */
    public ArrayList<GameImage> getImages() {
        return Images;
    }

    public void setImages(ArrayList<GameImage> images) {
        Images = images;
    }

    public GameImage getConsoleArt() {
        return ConsoleArt;
    }

    public void setConsoleArt(GameImage consoleArt) {
        ConsoleArt = consoleArt;
    }

    public GameImage getControllerArt() {
        return ControllerArt;
    }

    public void setControllerArt(GameImage controllerArt) {
        ControllerArt = controllerArt;
    }

    /**
     * Returns the first non-empty value among console-art thumb, console-art image, box-art thumb
     * and box-art image, or an empty string when none qualifies; controller art and Images are
     * never consulted. Example: console art with an empty Thumb but a set Image, plus box art with
     * a Thumb, returns the console-art Image.
     */
    public String GetThumbImg() {
        String img = "";

        if (ConsoleArt != null && ConsoleArt.ThumbExists()) {
            img = ConsoleArt.Thumb;
        } else if (ConsoleArt != null && ConsoleArt.ImageExists()) {
            img = ConsoleArt.Image;
        } else if (BoxArt != null && BoxArt.ThumbExists()) {
            img = BoxArt.Thumb;
        } else if (BoxArt != null && BoxArt.ImageExists()) {
            img = BoxArt.Image;
        }

        return img;
    }

    /**
     * Builds a new list on each call with no caching. The order is console art, box art,
     * controller art, then Images, and only entries with a non-empty Thumb are kept.
     */
    public ArrayList<GameImage> getAllImages() {
        ArrayList<GameImage> retList = new ArrayList<>();

        if (ConsoleArt != null && ConsoleArt.Thumb != null && !ConsoleArt.Thumb.isEmpty())
            retList.add(ConsoleArt);
        if (BoxArt != null && BoxArt.Thumb != null && !BoxArt.Thumb.isEmpty())
            retList.add(BoxArt);
        if (ControllerArt != null && ControllerArt.Thumb != null && !ControllerArt.Thumb.isEmpty())
            retList.add(ControllerArt);

        if (Images != null) {
            // Elements are dereferenced without a null check, so Images must not contain null
            // entries.
            for (GameImage gi : Images)
                if (gi.Thumb != null && !gi.Thumb.isEmpty())
                    retList.add(gi);
        }

        return retList;
    }
}
