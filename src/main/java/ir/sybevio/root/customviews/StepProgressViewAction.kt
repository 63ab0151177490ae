/*
 * A singleton zero-argument function object whose invoke has no effect.
 */
package ir.sybevio.root.customviews

internal object StepProgressViewAction : () -> Unit {
    override fun invoke() {

    }
}
