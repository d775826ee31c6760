// Stand-in for Bukkit's Color: an RGB value.
package org.bukkit;

public final class Color {
	public static final Color WHITE = fromRGB(255, 255, 255);
	public static final Color GREEN = fromRGB(0, 128, 0);
	public static final Color RED = fromRGB(255, 0, 0);

	private final int rgb;

	private Color(int rgb) {
		this.rgb = rgb;
	}

	/**
	 * No range check here, unlike Bukkit, which rejects components outside 0 to 255.
	 */
	public static Color fromRGB(int red, int green, int blue) {
		return new Color(red << 16 | green << 8 | blue);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).rgb == rgb;
	}

	@Override
	public String toString() {
		return String.format("#%06X", rgb);
	}
}
