/*
 * The resource-id overload of makeWithIcon resolves the string and drawable and delegates to the
 * Drawable overload, which builds the snackbar. manager and busy are plain shared fields that
 * other code reads and writes.
 */
package dev.renronex.redm.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManager
import dev.renronex.redm.R

/** The icon snackbar, and the in-app review state (the manager, and a request in flight). */
object UiHelper {
    @JvmField
    var manager: ReviewManager? = null

    @JvmField
    var busy = false

    @JvmStatic
    fun makeWithIcon(context: Context, view: View?, text: Int, duration: Int, icon: Int): Snackbar =
        makeWithIcon(context, view, context.getString(text), duration, ContextCompat.getDrawable(context, icon))

    /** Snackbar with the icon before its text and a progress bar (R.id.snackbar_progressbar) along its bottom. */
    @JvmStatic
    fun makeWithIcon(context: Context, view: View?, text: CharSequence, duration: Int, icon: Drawable?): Snackbar {
        // view!! throws if no view is passed; Snackbar.make searches upward from this view for a
        // suitable parent.
        val snackbar = Snackbar.make(context, view!!, text, duration)
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        // The icon is mutated before tinting, so taking the text colour doesn't change the shared
        // drawable. A null icon skips the tint and leaves the text without an icon.
        icon?.mutate()?.let { DrawableCompat.setTint(it, textView.currentTextColor) }
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        // The gap is 12 dp, for example 36 px at density 3.
        textView.compoundDrawablePadding = Util.convertDPToPixels(context, 12f).toInt()
        // Attaching adds the bar as the last child of the snackbar view, where
        // InstallStateUpdateListener looks it up by R.id.snackbar_progressbar.
        LayoutInflater.from(snackbar.view.context).inflate(R.layout.snackbar_progressbar, snackbar.view as ViewGroup, true)
        return snackbar
    }
}
