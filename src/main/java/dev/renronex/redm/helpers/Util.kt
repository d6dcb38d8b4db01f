/*
 * Converts dp and byte counts, reads the display size and rotation, fills in system bar insets on
 * older Android, and checks that zoom levels rise.
 */
package dev.renronex.redm.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import androidx.core.graphics.Insets
import java.util.Locale

/** Display, insets and storage helpers. */
object Util {
    /**
     * Multiplies by the display density: 12 dp at density 2.75 gives 33 px.
     */
    @JvmStatic
    fun convertDPToPixels(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** Before P the insets don't carry the system bars: they are read from the system dimensions. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun fixSystemBarInsets(activity: Activity, insets: Insets): Insets {
        // From P onward the given insets are returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return insets
        val res = activity.resources
        // getIdentifier returns 0 when the system dimension doesn't exist, and the inset then
        // falls back to 0.
        fun dimen(name: String): Int = res.getIdentifier(name, "dimen", "android").let { if (it > 0) res.getDimensionPixelSize(it) else 0 }
        val display = activity.windowManager.defaultDisplay
        val real = Point().also { display.getRealSize(it) }
        val app = Point().also { display.getSize(it) }
        // The real size minus the app size gives the space the navigation bar takes: a real height
        // of 1920 against an app height of 1794 gives 126 px at the bottom.
        val navBottom = real.y - app.y
        val navSide = real.x - app.x
        val rotation = display.rotation
        // In ROTATION_270 the side difference goes on the left, so navSide - left leaves 0 for the
        // right; in any other rotation it all goes on the right.
        val left = if (rotation == android.view.Surface.ROTATION_270) navSide else 0
        // maxOf keeps the larger of the given and the measured inset on each side, so insets the
        // system already reports are never shrunk.
        return Insets.of(
            maxOf(insets.left, left), maxOf(insets.top, dimen("status_bar_height")),
            maxOf(insets.right, navSide - left), maxOf(insets.bottom, navBottom)
        )
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRotation(activity: Activity): Int = activity.windowManager.defaultDisplay.rotation

    @JvmStatic
    fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun autoFormatMemoryValue(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        // Divides by 1024 until the value drops below 1024 or reaches TB: 1536 bytes gives 1.5 KB.
        // Math.abs lets negative values scale the same way.
        while (Math.abs(value) >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Values below 1024 print as whole bytes, such as 512 B. Larger values use one decimal
        // with the default locale's separator, so 1536 may show as 1,5 KB.
        return if (unit == 0) "$bytes ${units[0]}" else String.format(Locale.getDefault(), "%.1f %s", value, units[unit])
    }

    /**
     * require throws IllegalArgumentException, and the levels must rise strictly: for example, 1,
     * 1 and 3 fail the first check.
     */
    @JvmStatic
    fun checkZoomLevels(minZoom: Float, midZoom: Float, maxZoom: Float) {
        require(minZoom < midZoom) { "Zoom levels must rise: min $minZoom, mid $midZoom" }
        require(midZoom < maxZoom) { "Zoom levels must rise: mid $midZoom, max $maxZoom" }
    }
}
