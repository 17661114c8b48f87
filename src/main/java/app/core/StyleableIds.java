/*
 * Holds a fixed public array of four int constants, shared through a static field.
 */
package app.core;

public final class StyleableIds
{
	public static final int[] ids = {
            2130968732,
            2130968733,
            2130968734,
            2130968735
    };
}
