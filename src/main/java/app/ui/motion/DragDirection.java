/*
 * Names the four directions in which a drag gesture can move.
 */
package app.ui.motion;

public enum DragDirection {
    DragToUp,
     DragToBottom,
    DragToLeft,
    DragToRight
}
