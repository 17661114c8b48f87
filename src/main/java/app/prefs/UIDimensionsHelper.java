package app.prefs;

/**
 * The screen width in pixels, set by the splash screen; the list rows are sized from it, and zero
 * until it is set.
 */
public class UIDimensionsHelper
{
    public static int screenWidth;
}
