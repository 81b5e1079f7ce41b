/*
 * Marks an overlay as shown, showing, dismissed or dismissing.
 */
package app.ui.motion;

    public enum OverlayPhase { Show, Showing, Dismiss, Dismissing }
