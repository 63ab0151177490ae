/*
 * Draws a filled rounded-square shape, defined in a 277.33-unit square viewport, scaled to fit the
 * canvas clip bounds and then shrunk by sizeFactor. Callers set rotation, scale and alpha through
 * the TransformableDrawable setters before each draw call. draw turns rotation and scale into a
 * matrix that pivots on the centre of the fitted icon box. The path is rebuilt only when the fit
 * scale differs from the one used for the last build, so repeated frames at one size reuse it.
 */
package widget.playbutton;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ActiveIconDrawable extends Drawable
        implements TransformableDrawable
{

    /**
     * Read as {left, top, width, height}: width and height are the size fitted to the canvas, and
     * left and top shift the path origin once it is scaled.
     */
    private static final float[] viewport = {0, 0, 277.33f, 277.33f};

    private Path path;
    private Matrix matrix;
    private Paint paint;

    /**
     * Fraction of the fitted size the icon actually occupies; the button passes 0.4, which gives
     * 40% of the smaller canvas side.
     */
    private float sizeFactor;
    /**
     * External zoom set by setScale, applied around the icon centre; unlike the local scale in
     * draw, it never triggers a path rebuild.
     */
    private float scale;
    private float rotation;
    private float lastScale;

    public ActiveIconDrawable(int color, float sizeFactor)
    {
        matrix = new Matrix();
        // Sentinel that no real fit scale equals, so the first draw always builds the path.
        lastScale = -9999;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.sizeFactor = sizeFactor;
        scale = 1.0f;
        rotation = 0.0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas)
    {
        float targetWidth = viewport[2];
        float targetHeight = viewport[3];
        canvas.save();
        Rect bounds;
        try
        {
            // If the clip bounds cannot be read, draw returns without painting anything.
            bounds = canvas.getClipBounds();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        float canvasRatio = bounds.width() / (float) bounds.height();
        float targetRatio = targetWidth / targetHeight;
        float scale;

        // Fits the square viewport by the limiting side. For example, with 200x100 bounds
        // canvasRatio is 2 > 1, so scale = 100 / 277.33 ≈ 0.3606; after sizeFactor 0.4 it is ≈
        // 0.1442 and the icon box is 40x40.
        if (canvasRatio > targetRatio)
        {
            scale = bounds.height() / targetHeight;
        }
        else
        {
            scale = bounds.width() / targetWidth;
        }

        scale *= sizeFactor;
        int scaledHeight = Math.round(targetHeight * scale);
        int scaledWidth = Math.round(targetWidth * scale);

        // Leftover space around the icon box; in the 200x100 example sidePadding is 160 and
        // topPadding 60, so the pivot below is (20 + 80, 20 + 30) = (100, 50), the centre of the
        // bounds.
        int sidePadding = bounds.width() - scaledWidth;
        int topPadding = bounds.height() - scaledHeight;
        matrix.reset();

        // Only a positive rotation is applied; zero or a negative angle leaves the icon upright.
        if (rotation > 0)
        {
            matrix.postRotate(rotation, (scaledWidth / 2) + (sidePadding / 2),
                    (scaledHeight / 2) + (topPadding / 2));
        }

        if (this.scale != 1f)
        {
            matrix.postScale(this.scale, this.scale, (scaledWidth / 2) + (sidePadding / 2),
                    (scaledHeight / 2) + (topPadding / 2));
        }

        // setMatrix replaces the canvas matrix outright, so the translations that follow are
        // applied inside the rotated and scaled space.
        canvas.setMatrix(matrix);
        // Offsets the box by just under half the padding on each side. In the example, topPadding
        // 60 becomes 58 and a 29 px shift, and sidePadding 160 becomes 156 and a 78 px shift.
        int shift = (int) (topPadding * 0.98d);
        int shiftLeft = (int) (sidePadding * 0.98d);
        canvas.translate(Math.round(shiftLeft / 2.0f), Math.round(shift / 2.0f));
        // Clips to the icon box so nothing outside the fitted square is painted.
        canvas.clipRect(0, 0, scaledWidth, scaledHeight);
        canvas.translate(-Math.round(viewport[0] * scale), -Math.round(viewport[1] * scale));

        // Path coordinates are multiplied by the fit scale, so they are in pixels and must be
        // rebuilt whenever that scale changes.
        if (path == null || scale != lastScale)
        {
            if (path == null)
            {
                path = new Path();
            }
            path.reset();
            path.moveTo(231.677f * scale, 0.0f * scale);
            path.lineTo(45.665f * scale, 0.0f * scale);
            path.cubicTo(20.45f * scale, 0.0f * scale, 0.0f * scale, 20.442f * scale, 0.0f * scale,
                    45.657f * scale);
            path.rLineTo(0.0f, 186.021f * scale);
            path.rCubicTo(0.0f * scale, 25.207f * scale, 20.45f * scale, 45.652f * scale, 45.665f * scale,
                    45.652f * scale);
            path.rLineTo(186.012f * scale, 0.0f);
            path.rCubicTo(25.223f * scale, 0.0f * scale, 45.653f * scale, -20.445f * scale, 45.653f * scale,
                    -45.652f * scale);
            path.lineTo(277.33002f * scale, 45.657f * scale);
            path.cubicTo(277.338f * scale, 20.434f * scale, 256.899f * scale, 0.0f * scale, 231.677f * scale, 0.0f * scale);
            path.close();
            path.moveTo(231.677f * scale, 0.0f * scale);
            lastScale = scale;
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int a)
    {
        paint.setAlpha(a);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setRotation(float degrees)
    {
        rotation = degrees;
    }

    @Override
    public void setScale(float s)
    {
        scale = s;
    }

    @Override
    public int getMinimumHeight()
    {
        // Reports a fixed 10 px minimum in both directions, whatever the viewport size.
        return 10;
    }

    @Override
    public int getMinimumWidth()
    {
        return 10;
    }
}
