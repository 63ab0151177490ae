package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveView widget (com.gelitenight.waveview), which no registry here serves.
 * Only the members the splash screen calls: two sine waves (behind and front colour) filling the
 * view up to the water level, shifted, raised and swelled by the splash's animators.
 */
public class WaveView extends View {
    public enum ShapeType { CIRCLE, SQUARE }

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showWave;
    private float waveShiftRatio;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /** Horizontal shift, 0 to 1 of one wave length. */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    /** Water height, 0 (empty) to 1 (full). */
    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    /** Wave height as a part of the view's height. */
    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        if (!showWave || width == 0 || height == 0) {
            return;
        }
        if (shapeType == ShapeType.CIRCLE) {
            Path clip = new Path();
            clip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        // The wave behind is shifted by a quarter length, so both crests show.
        drawWave(canvas, behindPaint, width, height, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, width, height, waveShiftRatio);
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float shift) {
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        double step = 2 * Math.PI / width;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            float y = level + amplitude * (float) Math.sin(x * step + shift * 2 * Math.PI);
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
