package dev.renronex.fullscreendialog.utils

import dev.renronex.redm.helpers.UiHelper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * End of the in-app review flow: a later review request may start again.
 */
class ReviewFlowCompleteListener(private val kind: Int) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // Clears the flag whether the flow succeeded or failed.
        UiHelper.busy = false
    }
}
