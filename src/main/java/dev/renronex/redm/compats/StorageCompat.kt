package dev.renronex.redm.compats

import android.content.Context
import androidx.core.content.ContextCompat
import java.io.File

/**
 * Entry 0 is primary storage; entry 1 is the first secondary volume, which may be missing or null.
 */
object StorageCompat {
    /** The app's files folder on the removable (SD) storage, or null when there is none. */
    @JvmStatic
    fun getExternalApplicationFolder(context: Context): File? =
        ContextCompat.getExternalFilesDirs(context, null).getOrNull(1)
}
