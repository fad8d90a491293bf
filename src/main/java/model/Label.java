/*
 * Serializable label made of an ID, a name and a background color.
 */
package model;

import java.io.Serializable;

public class Label implements Serializable {
    public int ID;
    public String Name;
    public String BackgroundColor;

    /**
     * Sets only the name, leaving ID zero and BackgroundColor null.
     */
    public Label(String name) {
        this.Name = name;
    }
}
