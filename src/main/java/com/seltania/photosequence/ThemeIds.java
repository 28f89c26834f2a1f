/*
 * Exposes a single public int constant, themeId, as a compile-time value.
 */
package com.seltania.photosequence;

public final class ThemeIds {
	public final static int themeId = 2130771972;
}
