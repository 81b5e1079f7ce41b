// Stand-in for the image-zoom view library's pointer-index helper (not served here): the one
// member TouchGestureHandler calls.
package app.gesture;

import android.view.MotionEvent;

final class MotionEventHelper {
    private MotionEventHelper() {
    }

    /** The pointer index packed into an ACTION_POINTER_DOWN/UP action. */
    static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
