package dev.renronex.fullscreendialog.utils

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import dev.renronex.redm.activities.settings.fragments.SettingsAboutFragment

/**
 * End of the in-app review flow (kind 10): a later review request may start again.
 */
class hTask0(private val kind: Int) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        SettingsAboutFragment.busy = false
    }
}
