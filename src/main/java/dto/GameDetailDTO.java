/*
 * Pairs one Game with its PriceCharting price record.
 */
package dto;

import model.Game;
import model.PriceCharting;

public class GameDetailDTO {
    public Game Game;
    public PriceCharting PriceCharting;
}
