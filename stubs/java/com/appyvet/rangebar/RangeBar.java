// Stand-in for the RangeBar library, which is not served here: a small working two-pin range bar.
// The ticks run from tickStart to tickEnd in steps of tickInterval (layout attributes); a drag
// moves the nearer pin from tick to tick (the pins never cross) and reports both pins.
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private float _tickStart;
    private float _tickEnd;
    private float _tickInterval;
    private int _tickCount;

    private int _leftIndex;
    private int _rightIndex;
    // The pin being dragged: true for the left one.
    private boolean _draggingLeft;

    private OnRangeBarChangeListener _listener;

    private final Paint _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _pinRadius;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        _tickStart = a.getFloat(R.styleable.RangeBar_tickStart, 1.0f);
        _tickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, 5.0f);
        _tickInterval = a.getFloat(R.styleable.RangeBar_tickInterval, 1.0f);
        a.recycle();

        _tickCount = Math.round((_tickEnd - _tickStart) / _tickInterval) + 1;
        _leftIndex = 0;
        _rightIndex = _tickCount - 1;

        float density = getResources().getDisplayMetrics().density;
        _pinRadius = 8 * density;
        _linePaint.setColor(Color.LTGRAY);
        _linePaint.setStrokeWidth(2 * density);
        _rangePaint.setColor(Color.DKGRAY);
        _rangePaint.setStrokeWidth(3 * density);
        _pinPaint.setColor(Color.DKGRAY);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        _listener = listener;
    }

    public float getTickStart() {
        return _tickStart;
    }

    public float getTickEnd() {
        return _tickEnd;
    }

    /**
     * Puts each pin on the tick nearest its value and reports the pins to the listener.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        int left = IndexOfValue(leftPinValue);
        int right = IndexOfValue(rightPinValue);
        _leftIndex = Math.min(left, right);
        _rightIndex = Math.max(left, right);
        invalidate();
        NotifyListener();
    }

    private int IndexOfValue(float value) {
        int index = Math.round((value - _tickStart) / _tickInterval);
        return Math.max(0, Math.min(_tickCount - 1, index));
    }

    /**
     * The tick's value as text: whole values without decimals ("1995"), others like "7.5".
     */
    private String ValueText(int index) {
        BigDecimal value = new BigDecimal(Float.toString(_tickStart))
                .add(new BigDecimal(Float.toString(_tickInterval)).multiply(BigDecimal.valueOf(index)));
        return value.stripTrailingZeros().toPlainString();
    }

    private void NotifyListener() {
        if (_listener != null)
            _listener.onRangeChangeListener(this, _leftIndex, _rightIndex,
                    ValueText(_leftIndex), ValueText(_rightIndex));
    }

    private float BarLeft() {
        return getPaddingLeft() + _pinRadius;
    }

    private float BarWidth() {
        return Math.max(1.0f, getWidth() - getPaddingRight() - _pinRadius - BarLeft());
    }

    private float XOfIndex(int index) {
        return BarLeft() + BarWidth() * index / (_tickCount - 1);
    }

    private int IndexOfX(float x) {
        int index = Math.round((x - BarLeft()) / BarWidth() * (_tickCount - 1));
        return Math.max(0, Math.min(_tickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        float left = XOfIndex(_leftIndex);
        float right = XOfIndex(_rightIndex);

        canvas.drawLine(BarLeft(), y, BarLeft() + BarWidth(), y, _linePaint);
        canvas.drawLine(left, y, right, y, _rangePaint);
        // Pins are drawn as plain circles with no value label, whereas the library's pins show
        // their value.
        canvas.drawCircle(left, y, _pinRadius, _pinPaint);
        canvas.drawCircle(right, y, _pinRadius, _pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int index = IndexOfX(event.getX());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer pin is dragged; when both sit on one tick, the side of the touch decides.
                float toLeft = Math.abs(event.getX() - XOfIndex(_leftIndex));
                float toRight = Math.abs(event.getX() - XOfIndex(_rightIndex));
                if (toLeft == toRight)
                    _draggingLeft = event.getX() < XOfIndex(_leftIndex);
                else
                    _draggingLeft = toLeft < toRight;
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                MovePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                MovePin(index);
                return true;
            default:
                return true;
        }
    }

    private void MovePin(int index) {
        if (_draggingLeft) {
            index = Math.min(index, _rightIndex);
            if (index == _leftIndex)
                return;
            _leftIndex = index;
        } else {
            index = Math.max(index, _leftIndex);
            if (index == _rightIndex)
                return;
            _rightIndex = index;
        }
        invalidate();
        NotifyListener();
    }
}
