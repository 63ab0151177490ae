package ir.sybevio.root.cardview

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

/**
 * The protected constructor passes its context and attributes on to ListPreference.
 */
class FontFaceListPreference protected constructor(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs)
