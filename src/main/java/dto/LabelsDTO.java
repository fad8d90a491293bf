package dto;

import java.util.ArrayList;

import model.Label;

/**
 * Holds two separate label lists for one caller.
 */
public class LabelsDTO {
    public ArrayList<Label> list1;
    public ArrayList<Label> list2;
}
