/*
 * One static helper that gives any view a press effect by changing its alpha from a touch
 * listener.
 */
package utils;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {
    /**
     * Dims the view while it is pressed. The touch is not consumed, so the click still runs.
     */
    public static void addClickEffect(View view) {
        // A view keeps one touch listener, so this replaces any listener set earlier.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                // Only up and cancel restore full alpha, so a finger that slides off keeps the
                // view dimmed until it lifts.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });
    }
}
