/*
 * Extensions that switch a View between VISIBLE and GONE, never INVISIBLE.
 */
package app.resources2

import android.view.View

// View Visibility

fun View.setVisible(bool: Boolean) {
    when {
        bool -> show()
        else -> hide()
    }
}


fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
