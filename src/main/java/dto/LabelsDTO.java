package dto;

import java.util.ArrayList;

import model.Label;

/**
 * Holds every label and the labels of one game, loaded together.
 */
public class LabelsDTO {
    public ArrayList<Label> AllLabels;
    public ArrayList<Label> GameLabels;
}
