package ir.sybevio.root.cardview

import androidx.preference.ListPreference

/**
 * The protected constructor passes null context and attributes to ListPreference.
 */
class FontFaceListPreference protected constructor() : ListPreference(null, null)
