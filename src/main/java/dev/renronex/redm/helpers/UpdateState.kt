package dev.renronex.redm.helpers

import com.google.android.play.core.appupdate.AppUpdateManager

/** In-app update state shared by MainActivity and its update listeners. */
object UpdateState {
    /**
     * Null until assigned; callers use ?. and skip the call while it is null.
     */
    @JvmField var manager: AppUpdateManager? = null
    @JvmField var updateDownloaded = false
}
