package app.core.theme.skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A fill with per-corner radii and an optional second fill drawn on top (dialog backgrounds).
 */
public class RadiusDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final int color;
    private int overlayColor;
    private float[] radii = new float[8];

    public RadiusDrawable(int color) {
        this.color = color;
    }

    /** Drawn over the fill, e.g. a translucent black or white. */
    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidateSelf();
    }

    /** Eight values, x/y radii of the four corners from the top left, as in Path.addRoundRect. */
    public void setRadiusArray(float[] radii) {
        this.radii = radii;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        if (overlayColor != 0) {
            paint.setColor(overlayColor);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
