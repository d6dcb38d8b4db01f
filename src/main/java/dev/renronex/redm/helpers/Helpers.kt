/*
 * Top-level helpers, grouped under the Java class Helpers, for tinting drawables, fading text
 * changes, choosing a layer type, colouring menu titles, checking integers, listing, deleting and
 * copying files, and guessing MIME types. Several come in pairs: a plain function and a Context,
 * View or String extension that gets its own JvmName, so Java can call both without a signature
 * clash.
 */
@file:JvmName("Helpers")

package dev.renronex.redm.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.progressindicator.BaseProgressIndicator
import com.google.android.material.snackbar.Snackbar
import dev.renronex.redm.R
import dev.renronex.redm.compats.ApplicationCompat
import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.manager.listeners.OperationResultListener
import dev.renronex.redm.manager.models.FolderEntryFilter
import java.io.File
import java.util.Locale

/**
 * color is a colour resource id that getColor resolves. The drawable is mutated before tinting so
 * the tint doesn't reach other drawables that share its cached state. The !! throws
 * NullPointerException if the resource can't be loaded.
 */
fun colorizeDrawable(context: Context, res: Int, color: Int): Drawable =
    ContextCompat.getDrawable(context, res)!!.mutate().also { DrawableCompat.setTint(it, ContextCompat.getColor(context, color)) }

/**
 * An extension compiles with its receiver as the first parameter, so without this name it would
 * clash with colorizeDrawable(Context, int, int) above.
 */
@JvmName("colorizeDrawableOf")
fun Context.colorizeDrawable(res: Int, color: Int): Drawable = colorizeDrawable(this, res, color)

/** Tints the given drawable itself. */
fun colorizeDrawable(color: Int, context: Context, drawable: Drawable?) {
    // Tints the drawable as given, without mutate; a null drawable is skipped.
    if (drawable != null) DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color))
}

fun setColorizedIcon(view: ImageView, res: Int, color: Int) =
    view.setImageDrawable(colorizeDrawable(view.context, res, color))

/**
 * Mutated so the caller can tint or alter the result without changing other users of the same
 * resource.
 */
fun getDrawableIcon(context: Context, res: Int): Drawable = ContextCompat.getDrawable(context, res)!!.mutate()

@JvmName("getDrawableIconOf")
fun Context.getDrawableIcon(res: Int): Drawable = getDrawableIcon(this, res)

/** Toolbar (status) menu icons, in the toolbar's text colour. */
fun getStatusDrawableIcon(context: Context, res: Int): Drawable =
    colorizeDrawable(context, res, R.color.snackbar_text_color)

fun getReaderDrawableIcon(context: Context, res: Int): Drawable =
    colorizeDrawable(context, res, R.color.icons_color)

/** Changes the text with a short fade unless [animated] is false or the text is the same. */
@JvmOverloads
fun setText(view: TextView, text: CharSequence?, animated: Boolean = true) {
    // Cancelling stops a running fade; its end action runs only when the fade finishes, so an
    // older text can't land on top of this one later.
    view.animate().cancel()
    // The check compares toString results, so text with the same characters but different styling
    // counts as the same and is set without a fade. Alpha is reset to 1 in case a fade was
    // cancelled partway through.
    if (!animated || view.text.toString() == text.toString()) {
        view.text = text
        view.alpha = 1f
        return
    }
    // Fades out for 100 ms, swaps the text in the end action, then fades in for 100 ms, about 200
    // ms in total.
    view.animate().alpha(0f).setDuration(100).withEndAction {
        view.text = text
        view.animate().alpha(1f).setDuration(100).start()
    }.start()
}

fun setText(view: TextView, text: Int) = setText(view, view.context.getString(text))

fun setProgressCompat(indicator: BaseProgressIndicator<*>, progress: Int, animated: Boolean) =
    indicator.setProgressCompat(progress, animated)

/** Weak devices get no hardware layer for the view. */
fun validateHW(view: View?) {
    // A null view is ignored; low-memory devices get LAYER_TYPE_NONE.
    view?.setLayerType(if (ApplicationCompat.isLowMemoryDevice) View.LAYER_TYPE_NONE else View.LAYER_TYPE_HARDWARE, null)
}

@JvmName("validateHWOf")
fun View?.validateHW() = validateHW(this)

fun setTextColor(color: Int, item: MenuItem) {
    // A null title becomes empty text. The span covers the whole length, and color is an ARGB int
    // rather than a resource id, unlike in colorizeDrawable.
    val title = SpannableString(item.title ?: "")
    title.setSpan(ForegroundColorSpan(color), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    item.title = title
}

/**
 * Uses toIntOrNull: "12" and "-3" give true, while "1.5", "" and null give false, and so does
 * "3000000000" because it overflows Int.
 */
fun isInteger(value: String?): Boolean = value?.toIntOrNull() != null

@JvmName("isIntegerOf")
fun String?.isInteger(): Boolean = isInteger(this)

/** Sorted names of the page files (images, texts, PDFs) in a chapter folder. */
fun generatePathsArray(dir: File): Array<String> =
    (dir.list(FolderEntryFilter(1)) ?: emptyArray()).apply { sort() }

/**
 * deleteRecursively keeps going after a failure and returns false, so part of the tree may already
 * be gone.
 */
fun delete(file: File): Boolean = file.deleteRecursively()

/** Deletes in the background; the listener hears the result on the main thread. */
fun delete(file: File, listener: OperationResultListener?) = AsyncExecutor.execute(CompatTask(file, 19, listener))

/**
 * overwrite is true, so existing target files are replaced. copyRecursively throws on an error by
 * default, and its Boolean result is dropped.
 */
fun copy(source: File, target: File) {
    source.copyRecursively(target, true)
}

/**
 * The number of processors the runtime reports right now, which can change while the app runs.
 */
fun getTotalCPUCoresCount(): Int = Runtime.getRuntime().availableProcessors()

/** Ordinal of an enum stored as ordinal + 1. */
fun enumOrdinal(value: Int): Int = value - 1

// --- reader ---
/** MIME type guessed from a file name's extension (never null). */
fun getMimeType(name: String): String = java.net.URLConnection.guessContentTypeFromName(name.lowercase())
    ?: when (name.substringAfterLast('.').lowercase()) {
        "webp" -> "image/webp"; "bmp" -> "image/bmp"; "txt", "md" -> "text/plain"; "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }

