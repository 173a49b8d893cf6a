package lib.ui.tip;

/** Colour, corner radius and padding (px) of a tip bubble. */
public class TipBackground {

    int color = 0xff262626;
    int radius;
    int padding;

    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
