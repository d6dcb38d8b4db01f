/*
 * Drives MainActivity and SettingsActivity under Robolectric with the Play Core fake update and
 * review managers put into the UpdateState and UiHelper statics, then checks what the UI shows.
 * Each test starts from reset, which clears those statics so a manager or busy flag set by one
 * test does not carry into the next. The update tests go through acceptedUpdate: it makes an
 * update available, launches the activity, has the fake user accept and feeds RESULT_OK back
 * through storeAnswers. The test then steps the fake download and polls the visible texts of the
 * decor view. The review test counts requestReviewFlow calls to check that clicks made while busy
 * are ignored.
 */
package dev.renronex.redm

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.review.testing.FakeReviewManager
import androidx.test.core.app.ApplicationProvider
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.settings.SettingsActivity
import dev.renronex.redm.helpers.UiHelper
import dev.renronex.redm.helpers.UpdateState
import dev.renronex.redm.manager.ImprovedFolderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Issue 11: in-app update and review, with the Play libraries' fakes standing in for the store. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlayTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh fake with
     * no download state. The activity only sees it after acceptedUpdate stores it in
     * UpdateState.manager.
     */
    private val fake = FakeAppUpdateManager(ApplicationProvider.getApplicationContext())

    /**
     * These are statics that the tests set, so every test begins with no managers, no downloaded
     * update and not busy.
     */
    @Before fun reset() {
        ImprovedFolderManager.initialized = false
        UpdateState.manager = null
        UpdateState.updateDownloaded = false
        UiHelper.manager = null
        UiHelper.busy = false
    }

    /**
     * Runs due main-looper tasks before each check so that posted UI work and fake-manager
     * callbacks can land, for up to 2000 rounds of 10 ms. The final assert reports a timeout
     * instead of returning quietly, and waitFor { true } just drains the looper once.
     */
    private fun waitFor(what: () -> Boolean) {
        for (i in 0 until 2000) { ShadowLooper.idleMainLooper(); if (what()) return; Thread.sleep(10) }
        assertTrue("timed out", what())
    }

    /**
     * Collects the text of every visible TextView under v, depth first. A hidden ViewGroup hides
     * its whole subtree, so text inside a hidden container never counts as shown.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * setup runs the activity through create, start, resume and visible. The trailing waitFor
     * drains tasks posted during startup, which acceptedUpdate relies on before it checks the
     * confirmation dialog.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { waitFor { true } }

    /** The store answers the flow's confirmation screen with [code], as the Play Store does through the launcher. */
    private fun storeAnswers(a: MainActivity, code: Int) {
        // The empty Intent inside an immutable PendingIntent only serves to make Robolectric
        // record an IntentSenderRequest with a request code.
        a.updateLauncher.launch(IntentSenderRequest.Builder(PendingIntent.getActivity(a, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)).build())
        // Delivers code to the callback registered under that request code, with no data Intent.
        a.activityResultRegistry.dispatchResult(shadowOf(a).lastIntentSenderRequest.requestCode, code, null)
        waitFor { true }
    }

    private fun acceptedUpdate(): MainActivity {
        // 2 is the available version code handed to the fake.
        fake.setUpdateAvailable(2)
        // Must be set before launch, because the confirmation dialog is expected to be visible as
        // soon as the activity has started.
        UpdateState.manager = fake
        val a = launch()
        assertTrue(fake.isConfirmationDialogVisible)
        // userAcceptsUpdate only changes the fake's own state, and storeAnswers then tells the
        // activity the same answer.
        fake.userAcceptsUpdate()
        storeAnswers(a, Activity.RESULT_OK)
        return a
    }

    @Test fun startShowsNoUpdateAndNoError() {
        val a = launch()
        val shown = texts(a.window.decorView)
        listOf(R.string.msg_error_cant_update, R.string.msg_update_download_soon, R.string.msg_update_downloaded, R.string.msg_update_failed)
            .forEach { assertFalse(a.getString(it) in shown) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun flexibleUpdateShowsProgressThenInstall() {
        val a = acceptedUpdate()
        // 50 of 200 bytes is 25 percent, the value the progress bar must reach.
        fake.downloadStarts(); fake.setTotalBytesToDownload(200); fake.setBytesDownloaded(50)
        waitFor { a.getString(R.string.msg_update_download_soon) in texts(a.window.decorView) }
        val bar = a.findViewById<LinearProgressIndicator>(R.id.snackbar_progressbar)
        // Idling alone does not move the clock, so each poll also advances the looper by 100 ms.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); bar.progress == 25 } // after the indeterminate cycle
        fake.downloadCompletes()
        waitFor { a.getString(R.string.msg_update_downloaded) in texts(a.window.decorView) }
        // The action button is looked up by the Material library's snackbar id. The fake reports
        // its install splash as visible once completeUpdate has been called.
        a.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test fun failedUpdateShowsFailure() {
        val a = acceptedUpdate()
        // Moves the fake from downloading straight to a failed install, which must surface the
        // failure message.
        fake.downloadStarts(); fake.downloadFails()
        waitFor { a.getString(R.string.msg_update_failed) in texts(a.window.decorView) }
        // A cancel from the store after the failure is expected to bring up the separate
        // can't-update message.
        storeAnswers(a, Activity.RESULT_CANCELED)
        waitFor { a.getString(R.string.msg_error_cant_update) in texts(a.window.decorView) }
    }

    @Test fun rateRunsReviewOnceWhileBusy() {
        var requests = 0
        // The subclass keeps the fake's normal behaviour and only counts the calls.
        UiHelper.manager = object : FakeReviewManager(ApplicationProvider.getApplicationContext()) {
            override fun requestReviewFlow() = super.requestReviewFlow().also { requests++ }
        }
        val main = launch()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // The intent that MainActivity started is turned into a real SettingsActivity.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Tab 5 holds the rate button, and idling lets its page appear before the lookup.
        settings.findViewById<TabLayout>(R.id.tabs_layout).getTabAt(5)!!.select()
        ShadowLooper.idleMainLooper()
        val rate = settings.findViewById<View>(R.id.rate_app_button)
        // There is no idling between these two clicks, so the review flow has not finished and the
        // second click must be ignored while busy is set.
        rate.performClick(); rate.performClick()
        assertEquals(1, requests)
        assertTrue(UiHelper.busy)
        waitFor { !UiHelper.busy }
        // Once busy has cleared, a new click is allowed to start a second request.
        rate.performClick()
        assertEquals(2, requests)
    }
}
