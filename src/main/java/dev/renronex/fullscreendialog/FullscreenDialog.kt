/*
 * DialogFragment that builds its own full-screen layout in code: a toolbar, a progress bar and the
 * caller's contentView underneath. The title and progress state are stored in fields so they can
 * be set before the views exist; the setters also apply them to any views already created, and
 * onCreateView replays the stored values. Every dismissal, including one from the toolbar's
 * navigation icon, is forwarded to onDismissListener.
 */
package dev.renronex.fullscreendialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import dev.renronex.redm.R

/**
 * Full-screen dialog: a toolbar with the title and a close button, an indeterminate progress bar
 * shown on request, and the content view below.
 */
class FullscreenDialog : DialogFragment() {
    private var titleRes = 0
    private var indeterminate = false
    private var toolbar: MaterialToolbar? = null
    private var progress: LinearProgressIndicator? = null
    var contentView: View? = null
    var onDismissListener: DialogInterface.OnDismissListener? = null

    fun setTitleRes(res: Int) {
        titleRes = res
        toolbar?.setTitle(res)
    }

    fun setProgressIndeterminate(value: Boolean) {
        indeterminate = value
        progress?.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun show(manager: FragmentManager) = show(manager, "FullscreenDialog")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_RM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        toolbar = MaterialToolbar(requireContext()).apply {
            if (titleRes != 0) setTitle(titleRes)
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { dismiss() }
        }
        // The bar is always indeterminate; setProgressIndeterminate only toggles its visibility,
        // so false hides it rather than making it determinate.
        progress = LinearProgressIndicator(requireContext()).apply { isIndeterminate = true }
        layout.addView(toolbar)
        layout.addView(progress, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setProgressIndeterminate(indeterminate)
        contentView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            layout.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return layout
    }

    override fun onStart() {
        super.onStart()
        // The window is stretched in onStart, once the dialog exists, so that it fills the screen
        // both ways.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }
}
