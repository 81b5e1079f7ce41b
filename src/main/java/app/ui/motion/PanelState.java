/*
 * Marks a panel as open, closed, opening or closing.
 */
package app.ui.motion;

public enum PanelState { Open, Close, Opening, Closing }
