/*
 * Callback for a click on a list item at a position, including long clicks.
 */
package utils;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
