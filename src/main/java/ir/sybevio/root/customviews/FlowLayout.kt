/*
 * Every view added to the layout, other than the internal helper, gets a unique id if needed. It
 * is then registered with the Flow helper and recorded in a growable id array, and removal undoes
 * both. Gap, chain style and wrap mode are read from XML attributes once at construction and
 * passed to the helper, which is itself added as a child. Changing those properties later only
 * invalidates the view.
 */
package ir.sybevio.root.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import ir.sybevio.root.R
import kotlin.reflect.KProperty

/**
 * Constraint based layout which arranges its children in a horizontal chain, using an
 * internal [Flow] view as its helper.
 */
open class FlowLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The helper refers to the children by id, which is why ids must be unique.
     */
    private val helper = Flow(context)
    private var childCount = 0
    /**
     * Ids of tracked children occupy the first childCount slots; the helper is never counted.
     */
    private var childIds = IntArray(8)

    private var initialized = false

    /**
     * The horizontal and vertical gap dimension, in pixels.
     */
    private var gap: Float by InvalidatingProperty(pxValue(8f))

    /**
     * Defaults, used when an attribute is absent: gap 8dp converted to pixels, style 0 and wrap
     * mode 2.
     */
    private var style: Int by InvalidatingProperty(0)

    private var wrap: Int by InvalidatingProperty(2)

    init {
        val array = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FlowLayout,
            0,
            0
        )
        try {
            // Values are read by index in the styleable's order: gap first, then style, then wrap.
            gap = array.getDimension(0, gap)
            style = array.getInt(1, style)
            wrap = array.getInt(2, wrap)
        } finally {
            array.recycle()
        }
        // Set only after the reads, so assigning the attributes above does not call invalidate.
        initialized = true

        // Add internal helper
        helper.setLayoutParams(
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        helper.setId(ViewCompat.generateViewId())
        helper.setWrapMode(wrap)
        helper.setHorizontalStyle(style)
        helper.setHorizontalAlign(0)
        helper.setVerticalAlign(3)
        helper.setOrientation(0)
        // Gaps are truncated to whole pixels: 8dp at density 1.5 gives 12px, while a value of 10.5
        // would become 10.
        helper.setVerticalGap(gap.toInt())
        helper.setHorizontalGap(gap.toInt())

        addView(helper)
    }

    private fun addChildId(id: Int) {
        val newSize = childCount + 1
        if (newSize > childIds.size) {
            // Capacity doubles when full, so the ninth child grows the array from 8 to 16 slots.
            childIds = childIds.copyOf(childIds.size * 2)
        }
        childIds[childCount] = id
        childCount++
    }

    private fun containsChildId(id: Int) = (0 until childCount).any { childIds[it] == id }

    private fun removeChildId(id: Int) {
        if (id == View.NO_ID) return
        for (i in 0 until childCount) {
            if (childIds[i] == id) {
                // Shifts later ids left to close the hole and zeros the vacated last slot; an id
                // not in the array changes nothing.
                for (j in i until childCount - 1) {
                    childIds[j] = childIds[j + 1]
                }
                childIds[childCount - 1] = 0
                childCount--
                return
            }
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Ensure that children use unique IDs.
        val id = child.id
        // Ids are fixed before super.addView, so onViewAdded registers the final id with the
        // helper and the array.
        if (child != helper && (id == View.NO_ID || containsChildId(id))) {
            child.setId(ViewCompat.generateViewId())
        }
        super.addView(child, index, params)
    }

    override fun onViewAdded(view: View) {
        if (view != helper) {
            helper.addView(view)
            addChildId(view.getId())
        }
        super.onViewAdded(view)
    }

    override fun onViewRemoved(view: View?) {
        if (view != helper) {
            helper.removeView(view)
            removeChildId(view?.id ?: View.NO_ID)
        }
        super.onViewRemoved(view)
    }

    private fun pxValue(value: Float, unit: Int = TypedValue.COMPLEX_UNIT_DIP): Float {
        return TypedValue.applyDimension(
            unit,
            value,
            resources.displayMetrics
        )
    }

    inner class InvalidatingProperty<T>(private var value: T, private val onChange: () -> Unit = {}) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
            value = newValue
            onChange()

            // Skipped while the constructor is still reading attributes.
            if (initialized) invalidate()
        }
    }

    // Wrap mode: No wrapping
    val WRAP_NONE = 0

    // Wrap mode: Using Chains
    val WRAP_CHAIN = 1

    // Wrap mode: Uses alignment
    val WRAP_ALIGNED = 2

    // Style: Using spread
    val CHAIN_SPREAD = 0

    // Style: Using spread inside
    val CHAIN_SPREAD_INSIDE = 1

    // Style: Using packed
    val CHAIN_PACKED = 2
}
