package utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Height animations for the collapsing cards of the game details screen.
 */
public class ViewAnimationUtils {

    /**
     * The animation running on each view, so a new one replaces it and the old one's end action
     * (GONE or WRAP_CONTENT) is skipped.
     */
    private static final WeakHashMap<View, ValueAnimator> _running = new WeakHashMap<>();

    /**
     * Shrinks the view from its current height to targetHeight; at 0 it ends GONE.
     */
    public static void collapseAnim(final View v, int duration, final int targetHeight) {
        // Starts from the measured height, so the view must already have been measured.
        animateHeight(v, duration, v.getMeasuredHeight(), targetHeight, () -> {
            if (targetHeight == 0) {
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the view and grows it to targetHeight, then lets it wrap its content again.
     */
    public static void expandAnim(final View v, int duration, int targetHeight) {
        // A GONE view grows from 0. A visible one starts at its current height, so a collapse that
        // gets reversed continues from where it stopped.
        int start = v.getVisibility() == View.GONE ? 0 : v.getHeight();
        // The height is set before VISIBLE, so the view does not show at full height for a frame.
        v.getLayoutParams().height = start;
        v.setVisibility(View.VISIBLE);

        animateHeight(v, duration, start, targetHeight, () -> {
            // Back to WRAP_CONTENT, so later content changes resize the card.
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.requestLayout();
        });
    }

    private static void animateHeight(final View v, int duration, int from, int to, final Runnable onEnd) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        // The new animator goes into the map before the old one is cancelled. Cancelling fires the
        // old one's onAnimationEnd, which then finds another animator stored and skips its end
        // action. Weak keys let views that are gone be collected.
        ValueAnimator old = _running.put(v, anim);
        if (old != null) {
            old.cancel();
        }

        anim.setDuration(duration);
        anim.addUpdateListener(animation -> {
            v.getLayoutParams().height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (_running.get(v) == animation) {
                    _running.remove(v);
                    onEnd.run();
                }
            }
        });
        anim.start();
    }
}
