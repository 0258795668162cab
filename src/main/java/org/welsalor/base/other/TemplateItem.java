package org.welsalor.base.other;

import android.graphics.Color;

/**
 * What one slot of a template list row shows: either an icon (drawable resource with its size
 * and padding in dp) or a text with its colour, size in sp and background colour.
 */
public class TemplateItem {
    public final int icon;
    public final int width;
    public final int height;
    public final int padding;
    public final String text;
    public final int textColor;
    public final int textSize;
    public final int background;

    public TemplateItem(int icon, int width, int height, int padding) {
        this(icon, width, height, padding, null, Color.BLACK, 0, Color.TRANSPARENT);
    }

    private TemplateItem(int icon, int width, int height, int padding, String text, int textColor,
                         int textSize, int background) {
        this.icon = icon;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.background = background;
    }

    public static TemplateItem blackBigText(String text) {
        return new TemplateItem(0, 0, 0, 0, text, Color.BLACK, 18, Color.TRANSPARENT);
    }

    /**
     * Tiny white text on a blue rectangle, used as a tag.
     */
    public static TemplateItem blueRectTinyText(String text) {
        return new TemplateItem(0, 0, 0, 2, text, Color.WHITE, 10, Color.rgb(0x33, 0x99, 0xFF));
    }
}
