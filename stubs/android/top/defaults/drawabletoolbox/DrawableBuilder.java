package top.defaults.drawabletoolbox;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Stand-in for DrawableToolbox's DrawableBuilder (not served): builds a GradientDrawable with the
 * called shape, fill, stroke and corner settings, wrapped in a RippleDrawable when ripple is on.
 */
public class DrawableBuilder {
    private int shape = GradientDrawable.RECTANGLE;
    private int solidColor;
    private int strokeColor;
    private int strokeWidth;
    private int cornerRadius;
    private boolean ripple;
    private int rippleColor = 0x40000000;

    public DrawableBuilder rectangle() { shape = GradientDrawable.RECTANGLE; return this; }

    public DrawableBuilder oval() { shape = GradientDrawable.OVAL; return this; }

    public DrawableBuilder solidColor(int color) { solidColor = color; return this; }

    public DrawableBuilder strokeColor(int color) { strokeColor = color; return this; }

    public DrawableBuilder strokeWidth(int width) { strokeWidth = width; return this; }

    public DrawableBuilder cornerRadius(int radius) { cornerRadius = radius; return this; }

    public DrawableBuilder ripple(boolean enabled) { ripple = enabled; return this; }

    public DrawableBuilder ripple() { return ripple(true); }

    public DrawableBuilder rippleColor(int color) { rippleColor = color; return this; }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(solidColor);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        if (shape == GradientDrawable.RECTANGLE) drawable.setCornerRadius(cornerRadius);
        return ripple ? new RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, null) : drawable;
    }
}
