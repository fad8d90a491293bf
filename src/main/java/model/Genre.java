/*
 * Serializable pair of a genre ID and a name, read and written through plain getters and setters.
 */
package model;

import java.io.Serializable;

public class Genre implements Serializable {
    private int GenreID;
    private String Name;

    public Genre() {
    }

    public int getGenreID() {
        return GenreID;
    }

    public void setGenreID(int genreID) {
        GenreID = genreID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
