package model;

public class Label {
    public int ID;
    public String Name;
    public String BackgroundColor;

    public Label(String name) {
        this.Name = name;
    }
}
