/*
 * Drawing contract the button uses to rotate, scale and fade its two icons.
 */
package widget.playbutton;

import android.graphics.Canvas;

public interface TransformableDrawable
{
    void draw(Canvas canvas);
    void setAlpha(int a);
    void setRotation(float degrees);
    void setScale(float s);
}
