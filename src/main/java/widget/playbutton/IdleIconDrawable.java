/*
 * Draws a right-pointing rounded triangle defined in a 163.861-unit square viewport, using the
 * same fit-to-clip, rotation, scale and path-caching scheme as the rounded-square icon. Callers
 * set the transform through the TransformableDrawable setters and then call draw. It differs in
 * computing the pivot with float halves and in shifting horizontally by 1.1 times half the side
 * padding instead of 0.98. The path is rebuilt only when the fit scale changes.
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

public class IdleIconDrawable extends Drawable
        implements TransformableDrawable
{
    /**
     * Read as {left, top, width, height}; the width and height are the size that is fitted to the
     * canvas.
     */
    private static final float[] viewport = {0, 0, 163.861f, 163.861f};

    private Path path;
    private Matrix matrix;
    private Paint paint;

    private float sizeFactor;
    private float scale;
    private float rotation;
    private float lastScale;

    public IdleIconDrawable(int color, float sizeFactor)
    {
        matrix = new Matrix();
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
            // If the clip bounds cannot be read, nothing is drawn.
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

        // Fits by the limiting side. For example, 200x200 bounds give a scale of 200 / 163.861 ×
        // 0.4 ≈ 0.488 and an 80x80 icon box with 120 px of padding each way.
        if (canvasRatio > targetRatio)
        {
            scale = bounds.height() / targetHeight;
        }
        else
        {
            scale = bounds.width() / targetWidth;
        }

        scale *= sizeFactor;

        float scaledHeight = Math.round(targetHeight * scale);
        float scaledWidth = Math.round(targetWidth * scale);

        int sidePadding = (int) (bounds.width() - scaledWidth);
        int topPadding = (int) (bounds.height() - scaledHeight);
        matrix.reset();

        // Only a positive rotation is applied; the pivot is the centre of the padded icon box.
        if (rotation > 0)
        {
            matrix.postRotate(rotation, (scaledWidth / 2) + (sidePadding / 2f),
                    (scaledHeight / 2) + (topPadding / 2f));
        }

        if (this.scale != 1f)
        {
            matrix.postScale(this.scale, this.scale, (scaledWidth / 2) + (sidePadding / 2f),
                    (scaledHeight / 2) + (topPadding / 2f));
        }

        canvas.setMatrix(matrix);

        int shift = (int) (topPadding * 0.98d);
        // The larger horizontal factor moves the triangle right of centre. With 120 px padding the
        // horizontal shift is 66 px, while the vertical shift is 59 px.
        int shiftLeft = (int) (sidePadding * 1.1d);
        canvas.translate(Math.round(shiftLeft / 2.0f), Math.round(shift / 2.0f));
        // Clips painting to the fitted icon box.
        canvas.clipRect(0, 0, (int) (scaledWidth), (int) (scaledHeight));
        canvas.translate(-Math.round(viewport[0] * scale), -Math.round(viewport[1] * scale));

        // The path holds pixel coordinates, so it is rebuilt only when the fit scale differs from
        // the last build.
        if (path == null || scale != lastScale)
        {
            if (path == null)
            {
                path = new Path();
            }
            path.reset();
            path.moveTo(34.857f * scale, 3.613f * scale);
            path.cubicTo(20.084f * scale, -4.861f * scale, 8.107f * scale, 2.081f * scale, 8.107f * scale, 19.106f * scale);
            path.rLineTo(0f, 125.637f * scale);
            path.rCubicTo(0.0f * scale, 17.042f * scale, 11.977f * scale, 23.975f * scale, 26.75f * scale, 15.509f * scale);
            path.lineTo(144.67f * scale, 97.275f * scale);
            path.rCubicTo(14.778f * scale, -8.477f * scale, 14.778f * scale, -22.211f * scale, 0.0f * scale, -30.686f * scale);
            path.lineTo(34.857f * scale, 3.613f * scale);
            path.close();
            path.moveTo(34.857f * scale, 3.613f * scale);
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
        // Reports a fixed 10 px minimum in both directions.
        return 10;
    }

    @Override
    public int getMinimumWidth()
    {
        return 10;
    }
}
