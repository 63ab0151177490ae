package ir.sybevio.root.customviews.shapeviews;

import io.github.florent37.shapeofview.manager.ClipPathManager;
import io.github.florent37.shapeofview.shapes.CircleView;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;


/**
 * View whose content is clipped to a circle centered in its bounds
 */
public class CircleView2 extends CircleView {

    /**
     * The clip path factory is installed once per instance; each createPath call gets the current
     * width and height.
     */
    public CircleView2(Context context, AttributeSet attr) {
        super(context, attr);
        initClipPathCreator();
    }

    /**
     * Initializing {@link #setClipPathCreator(ClipPathManager.ClipPathCreator)}
     */
    private void initClipPathCreator() {
        super.setClipPathCreator(new ClipPathManager.ClipPathCreator() {

            @Override
            public Path createClipPath(int width, int height) {
                final Path path = new Path();
                final float halfWidth = width / 2f;
                final float halfHeight = height / 2f;
                // Getting center of view for determining position of circle
                // Getting circle radius based on width and height of view
                float radius = Math.min(halfWidth, halfHeight);
                // For a 200 x 100 view the circle is centered at (100, 50) with radius 50, so it
                // fits within the shorter side.
                path.addCircle(halfWidth, halfHeight, radius, Path.Direction.CW);
                return path;
            }

            @Override
            public boolean requiresBitmap() {
                return true;
            }

        });
    }

}
