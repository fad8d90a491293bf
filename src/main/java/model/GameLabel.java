/*
 * Plain record of three int IDs, _ID, GameID and LabelID, with no behavior.
 */
package model;

public class GameLabel {
    public int _ID, GameID, LabelID;
}
