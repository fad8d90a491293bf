/*
 * Plain record of IDs, product and console names, and an integer loose price.
 */
package model;

public class PriceCharting {
    public int ID, gamesDBID;
    public String productName, consoleName;
    public int loosePrice;
    public int pcID;
}
