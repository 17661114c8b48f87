package app.prefs;

/**
 * Two pass counts shared process-wide; both start at zero until set.
 */
public class ShredDefaults
{
    public static int shredPassA;
    public static int shredPassB;
}
