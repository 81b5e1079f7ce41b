/*
 * Names the four sides of an area.
 */
package app.ui.motion;

    public enum Edge { Left, Right, Top, Bottom }
