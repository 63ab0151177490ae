/*
 * Draws the ImageView's image and then fills a shape path over it with its own paint; the shape is
 * a circle or one of three superellipse variants. onSizeChanged records the smaller of width and
 * height as a square side and rebuilds the path, and setting shape also rebuilds it. backColor and
 * the tint properties only change the paint. The path lies in the top-left square of that side and
 * is drawn only while shape is set.
 */
package ir.sybevio.root.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

class MenuNumberImageView(context: Context, attributeSet: AttributeSet?) :
    AppCompatImageView(context, attributeSet) {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Colour used to fill the shape path.
     */
    var backColor: Int = 0
        set(value) {
            field = value
            paint.color = value
        }

    /**
     * Rebuilds the path at once. Before the first layout the side is 0, so the path stays empty
     * until onSizeChanged runs.
     */
    var shape: ShapeType? = null
        set(value) {
            field = value
            updatePath()
        }

    enum class ShapeType(private val value: Int) {
        SUPERELLIPSE_1(1),
        SUPERELLIPSE_2(2),
        SQUIRCLE(3),
        CIRCLE(4)
    }

    val p = Path()

    var calculatedWidth = 0

    var calculatedHeight = 0


    /**
     * Turns the current side and shape into the path, resetting it first. With no size yet it
     * returns without invalidating, and with no shape the path stays empty.
     */
    private fun updatePath() {
        p.reset()

        val width: Int = calculatedWidth
        val height: Int = calculatedHeight

        if (width == 0 || height == 0) return

        val shapeType = shape ?: run {
            invalidate()
            return
        }

        when (shapeType) {
            ShapeType.SUPERELLIPSE_1 -> {
                // For side 100: pt0 = 100 / 25 = 4 and pt1 = 4 × 3.75 = 15.
                val denominator = 25f
                val multiplier = 3.75f

                buildSuperellipse(
                    width / denominator,
                    (width / denominator) * multiplier,
                    width,
                    height
                )
            }

            ShapeType.SUPERELLIPSE_2 -> {
                val denominator = 13.3333333f
                val multiplier = 2f

                buildSuperellipse(
                    width / denominator,
                    (width / denominator) * multiplier,
                    width,
                    height
                )
            }

            ShapeType.SQUIRCLE -> {
                val denominator = 12f
                val multiplier = 3f

                buildSuperellipse(
                    width / denominator,
                    (width / denominator) * multiplier,
                    width,
                    height
                )
            }

            ShapeType.CIRCLE -> {
                val x = width / 2f
                val y = height / 2f
                // For side 100 and paddingLeft 10: centre (50, 50), radius 40.
                val radius = min(x, y) - paddingLeft

                p.reset()
                p.addCircle(x, y, radius, Path.Direction.CW)
            }
        }

        invalidate()
    }


    /**
     * Four cubic curves run from the top middle to the left, bottom and right middles and back.
     * pt0 is the inset of each edge and pt1 the inset of the control points. x1 also serves as a y
     * value, which matches only because onSizeChanged keeps width equal to height.
     */
    private fun buildSuperellipse(pt0: Float, pt1: Float, width: Int, height: Int) {
        val x0 = width / 2f
        val x1 = width - pt1
        val y0 = height / 2f
        val y1 = height - pt0

        p.reset()

        p.moveTo(x0, pt0)
        p.cubicTo(pt1, pt0, pt0, pt1, pt0, y0)
        p.cubicTo(pt0, x1, pt1, y1, x0, y1)
        p.cubicTo(x1, y1, width - pt0, height - pt1, width - pt0, y0)
        p.cubicTo(width - pt0, pt1, x1, pt0, x0, pt0)

        p.close()
    }

    var tintColor: Int? = null
        set(value) {
            field = value
            updateColorFilter()
        }

    var tintMode: PorterDuff.Mode? = null
        set(value) {
            field = value
            updateColorFilter()
        }

    /**
     * A filter is set only while both tintColor and tintMode are present; clearing either one
     * removes it.
     */
    fun updateColorFilter() {
        if (tintColor != null && tintMode != null) {
            paint.colorFilter = PorterDuffColorFilter(tintColor!!, tintMode!!)
        } else {
            paint.colorFilter = null
        }
    }

    override fun setImageTintMode(tintMode: PorterDuff.Mode?) {
        super.setImageTintMode(tintMode)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawn after super.onDraw, so the filled shape covers the image.
        shape?.let { canvas.drawPath(p, paint) }

    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Both dimensions take the smaller side; for example, a 200 × 120 view gives a 120 square.
        calculatedWidth = min(w, h)
        calculatedHeight = min(w, h)

        updatePath()
    }


}
