/*
 * Stand-in for the B4A Colors keyword (anywheresoftware.b4a.keywords.constants.Colors).
 */
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

/**
 * Each name takes the matching Android Color constant, and RGB gives an opaque color.
 */
public class Colors {
	public static final int Red = Color.RED;
	public static final int Green = Color.GREEN;
	public static final int Blue = Color.BLUE;
	public static final int Magenta = Color.MAGENTA;
	public static final int LightGray = Color.LTGRAY;

	public static int RGB(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}
}
