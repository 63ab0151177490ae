/*
 * An image view that scales its drawable to cover the padded view area while keeping the top-left
 * corner anchored, so any excess is cut off at the right or bottom. The MATRIX scale type makes
 * the view draw with the computed matrix.
 */
package ir.sybevio.inside.sharedlibs.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {
    @SuppressWarnings("UnusedDeclaration")
    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();
    }

    private void applyTopCropMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix matrix = getImageMatrix();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int origHeight = drawable.getIntrinsicHeight();
        int origWidth = drawable.getIntrinsicWidth();
        float scale;
        // Compares aspect ratios by cross-multiplying. A 100x200 image in a 100x100 area gives
        // 10000 against 20000, so the scale is 100/100 = 1 and the lower half is cropped.
        if (origWidth * viewHeight > origHeight * viewWidth) {
            scale = (float)viewHeight / (float)origHeight;
        } else {
            scale = (float)viewWidth / (float)origWidth;
        }
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTopCropMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix is computed here and again in onLayout, so it follows size changes.
        applyTopCropMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void setupScaleType() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }
}
