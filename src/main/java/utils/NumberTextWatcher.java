package utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a money field while typing: "1234.5" shows as "$1,234.5" and "19.99" as "$19.99".
 * The amount is kept as typed (at most two decimals), so stripping "$" and "," gives it back.
 */
public class NumberTextWatcher implements TextWatcher {
    private final EditText _et;
    private boolean _formatting;

    public NumberTextWatcher(EditText et) {
        _et = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below calls back into this watcher
        if (_formatting) {
            return;
        }

        String text = s.toString();
        String formatted = Format(text);
        if (formatted.equals(text)) {
            return;
        }

        // keep the cursor at the same distance from the end
        int sel = _et.getSelectionEnd();
        // With no selection (sel < 0) the cursor goes to the end. Example: "1234|5" has sel 4 and
        // fromEnd 1; "$12,345" then puts the cursor at 6, still before the "5".
        int fromEnd = sel < 0 ? 0 : text.length() - sel;

        _formatting = true;
        _et.setText(formatted);
        // Clamped to 0 to length, since the formatted text can be shorter than fromEnd.
        _et.setSelection(Math.max(0, Math.min(formatted.length(), formatted.length() - fromEnd)));
        _formatting = false;
    }

    /**
     * "$" + the whole part grouped by thousands + the decimal part as typed (up to two digits).
     * Text with no digits or dot becomes "".
     */
    static String Format(String text) {
        // Strips "$" and ",", so text that was already formatted parses again: "$1,234" becomes
        // "1234".
        String raw = text.replaceAll("[^0-9.]", "");
        if (raw.isEmpty()) {
            return "";
        }

        int dot = raw.indexOf('.');
        String whole = dot < 0 ? raw : raw.substring(0, dot);
        if (whole.isEmpty()) {
            // A leading dot keeps a zero: ".5" gives "$0.5".
            whole = "0";
        }

        StringBuilder sb = new StringBuilder("$");
        // BigInteger, so any run of digits is accepted without overflow. Locale.US always groups
        // with commas.
        sb.append(NumberFormat.getIntegerInstance(Locale.US).format(new BigInteger(whole)));
        if (dot >= 0) {
            // Dots after the first are dropped: "1.2.3" gives "$1.23".
            String decimals = raw.substring(dot + 1).replace(".", "");
            sb.append('.').append(decimals.length() > 2 ? decimals.substring(0, 2) : decimals);
        }
        return sb.toString();
    }
}
