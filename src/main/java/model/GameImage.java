/*
 * Serializable image reference holding an ID, a full image path and a thumbnail path; both paths
 * start as empty strings.
 */
package model;

import java.io.Serializable;

public class GameImage implements Serializable {
    public int ID;
    public String Image;
    public String Thumb;

    public GameImage() {
        Image = "";
        Thumb = "";
    }

    /**
     * True only when both strings are non-empty.
     */
    public boolean IsPopulated() {
        return Image.length() > 0 & Thumb.length() > 0;
    }

    public boolean ThumbExists() {
        return (Thumb != null && !Thumb.isEmpty());
    }

    public boolean ImageExists() {
        return (Image != null && !Image.isEmpty());
    }
}
