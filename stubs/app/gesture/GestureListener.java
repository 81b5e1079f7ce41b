// Stand-in for the image-zoom view library's gesture listener (not served here): the three
// callbacks TouchGestureHandler makes, written from its calls.
package app.gesture;

interface GestureListener {
    void onScroll(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
