/*
 * Builds small coloured tag views for labels: createLabel inflates a text view template, fills it
 * from the label, and gives it a rounded, bordered background through setBackground.
 */
package other;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvetia.retrodb.R;

import model.Label;

import utils.Utils;

public class LabelManager {

    public static TextView createLabel(Activity activity, Label l) {
        TextView t = (TextView)activity.getLayoutInflater().inflate(R.layout.tv_label_template_game_detail, null);
        t.setText(l.Name);
        // Fill and border use the same parsed colour, so the border blends in; parseColor throws
        // on a malformed colour string.
        setBackground(t, Color.parseColor(l.BackgroundColor), Color.parseColor(l.BackgroundColor));
        t.setTextColor(Utils.getContrastColor(Color.parseColor(l.BackgroundColor)));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a right-side margin is set, spacing neighbouring labels; the other sides stay zero.
        llp.setMargins(0, 0, Utils.GetDP(activity, 2), 0);
        t.setLayoutParams(llp);
        return t;
    }

    public static void setBackground(View v, int backgroundColor, int borderColor) {
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Eight values give the x and y radii for each of the four corners, all 2 pixels.
        shape.setCornerRadii(new float[] { 2, 2, 2, 2, 2, 2, 2, 2 });
        shape.setColor(backgroundColor);
        shape.setStroke(3, borderColor);
        v.setBackground(shape);
    }
    
}
