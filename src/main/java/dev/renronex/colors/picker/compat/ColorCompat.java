/*
 * Immutable holder for one RGB colour; valueOf is its only way in and stores the three components
 * exactly as passed.
 */
package dev.renronex.colors.picker.compat;

/**
 * An opaque RGB colour with components 0..255.
 */
public final class ColorCompat {
    public final int red, green, blue;

    private ColorCompat(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static ColorCompat valueOf(int red, int green, int blue) {
        return new ColorCompat(red, green, blue);
    }
}
