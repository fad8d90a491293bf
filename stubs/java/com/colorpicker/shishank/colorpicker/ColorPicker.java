// Stand-in for the colour picker library, which is not served here: a small working picker that
// draws the drawable given to setGradientView stretched over the view and reports the colour of
// the drawable's pixel under the finger (b is true when the finger lifts).
package com.colorpicker.shishank.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    public interface ColorSelectedListener {
        void onColorSelected(int color, boolean isFinal);
    }

    private Drawable _gradient;
    private ColorSelectedListener _listener;

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientView(int drawableRes) {
        _gradient = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setColorSelectedListener(ColorSelectedListener listener) {
        _listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_gradient == null)
            return;
        _gradient.setBounds(0, 0, getWidth(), getHeight());
        _gradient.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP)
            return true;

        // The one caller hands in a PNG, so the drawable has a bitmap of its own.
        if (!(_gradient instanceof BitmapDrawable) || _listener == null)
            return true;
        Bitmap bitmap = ((BitmapDrawable) _gradient).getBitmap();

        // The touch point is scaled from view to bitmap coordinates, since the drawable is stretched.
        int x = (int) (event.getX() * bitmap.getWidth() / Math.max(1, getWidth()));
        int y = (int) (event.getY() * bitmap.getHeight() / Math.max(1, getHeight()));
        x = Math.max(0, Math.min(bitmap.getWidth() - 1, x));
        y = Math.max(0, Math.min(bitmap.getHeight() - 1, y));

        _listener.onColorSelected(bitmap.getPixel(x, y), action == MotionEvent.ACTION_UP);
        return true;
    }
}
