/*
 * Reads stored price rows, keyed by a game id, from the local SQLite database, and turns a
 * price-service JSON reply into a PriceCharting object. Both query methods open the shared
 * readable database from DatabaseHelper, walk every matching row, and close the cursor before they
 * return. ParseJson needs no database.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.PriceCharting;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceChartingEntry {

    public static float GetLoosePrice(Context context, int dbGameID)
    {
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        // If several rows match, the loop keeps the last one; with no rows the result stays 0.
        Cursor c = db.rawQuery("select LoosePrice from PriceCharting where GamesDBGameID=" + Integer.toString(dbGameID), null);

        int result = 0;
        while(c.moveToNext())
            result = c.getInt(0);

        c.close();

        // Prices are stored as whole cents, so 1193 becomes 11.93.
        return (float)(result / 100.0);
    }

    public static PriceCharting GetGame(Context context, int gamesDBID)
    {
        SQLiteDatabase db = DatabaseHelper.GetInstance(context).getReadableDatabase();
        Cursor c = db.rawQuery("select LoosePrice, PCID from PriceCharting where GamesDBGameID=" + Integer.toString(gamesDBID), null);

        PriceCharting pc = new PriceCharting();
        while(c.moveToNext())
        {
            // Unlike GetLoosePrice, this keeps the price in cents without dividing it; with no
            // matching row, both fields keep their defaults.
            pc.loosePrice = c.getInt(0);
            pc.pcID = c.getInt(1);
        }

        c.close();

        return pc;
    }

    public static PriceCharting ParseJson(String jString)
    {        /*
        {
          "console-name": "Nintendo 64",
          "product-name": "Super Mario 64",
          "loose-price": 1193,
          "cib-price": 2140,
          "new-price": 18975,
          "id": 1561
        }
        */
        PriceCharting pc = new PriceCharting();
        try {
            // A missing key leaves its field at the default. Malformed JSON is logged, and the
            // empty or partly filled object is still returned.
            JSONObject obj = new JSONObject(jString);

            if(obj.has("loose-price"))
                pc.loosePrice = obj.getInt("loose-price");

            if(obj.has("console-name"))
                pc.consoleName = obj.getString("console-name");

            if(obj.has("product-name"))
                pc.productName = obj.getString("product-name");

            if(obj.has("id"))
                pc.pcID = obj.getInt("id");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return pc;
    }

}
