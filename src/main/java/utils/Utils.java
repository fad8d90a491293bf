package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

    /**
     * The one separator of the catalog's lists (image names, thumbs, genre ids), as written by
     * the database script and the server, e.g. "a.jpg,b.jpg" or "1,4".
     */
    private static final String LIST_SEPARATOR = ",";

    public static int GetDP(Context context, int dp) {
        // The cast truncates: 3dp at density 1.5 is 4.5px, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * "yyyy-MM-dd" becomes "dd-MM-yyyy"; a year only stays as it is and null gives "".
     */
    public static String ReverseDate(String date) {
        if (date == null) {
            return "";
        }

        String[] parts = date.split("-");
        StringBuilder sb = new StringBuilder();
        // Parts are joined in reverse order: "1985-09-13" gives "13-09-1985", and "1985" stays
        // "1985".
        for (int i = parts.length - 1; i >= 0; i--) {
            sb.append(parts[i]);
            if (i > 0) {
                sb.append("-");
            }
        }
        return sb.toString();
    }

    /**
     * Keeps letters, digits and spaces, so a title can go into a search URL.
     */
    public static String RemoveSpecialCharacters(String str) {
        if (str == null) {
            return null;
        }
        // \p{L} and \p{N} match any script, so "Pokémon: Red" gives "Pokémon Red".
        return str.replaceAll("[^\\p{L}\\p{N} ]", "");
    }

    public static void toggleKeyboard(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // This is a toggle, so calling it while the keyboard is already open closes it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            View v = activity.getCurrentFocus();
            if (v == null) {
                // With nothing focused, the decor view still gives the window token the hide call
                // needs.
                v = activity.getWindow().getDecorView();
            }
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Splits on the list separator keeping empty entries, as image and thumb lists are read
     * index by index. Null stays null.
     */
    public static ArrayList<String> StringToArrayList(String str) {
        if (str == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<>();
        // Limit -1 keeps trailing empties: "a.jpg,,c.jpg," gives ["a.jpg", "", "c.jpg", ""], and
        // "" gives [""].
        for (String s : str.split(LIST_SEPARATOR, -1)) {
            list.add(s);
        }
        return list;
    }

    /**
     * "1,4" gives [1, 4]; empty entries are skipped. Null stays null.
     */
    public static ArrayList<Integer> StringToIntList(String str) {
        if (str == null) {
            return null;
        }

        ArrayList<Integer> list = new ArrayList<>();
        for (String s : str.split(LIST_SEPARATOR)) {
            s = s.trim();
            if (!s.isEmpty()) {
                // Throws NumberFormatException on a non-numeric entry such as "x".
                list.add(Integer.parseInt(s));
            }
        }
        return list;
    }

    /**
     * Black text on light colours, white text on dark ones.
     */
    public static int getContrastColor(int color) {
        // Weighted brightness from 0 to 1: yellow (255,255,0) gives 0.886 and black text; blue
        // (0,0,255) gives 0.114 and white text.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Groups thousands, e.g. 1234 gives "1,234".
     */
    public static String GetFormattedInt(int i) {
        return NumberFormat.getIntegerInstance(Locale.US).format(i);
    }

    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getLocales exists from API 24 (N); older devices only have the single locale field.
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
