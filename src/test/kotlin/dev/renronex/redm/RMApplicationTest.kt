/*
 * Checks RMApplication start-up and the crash catcher under Robolectric, which has already run
 * onCreate once when it created the application for the test. The settings tests read the stored
 * preferences, change or remove entries and then call onCreate again. They check that defaults are
 * not rewritten, that the user agent follows the stored index and that a version 0 store is moved
 * to version 1. The crash test calls ImprovedCrashCatcher directly and reads back the report files
 * it writes.
 */
package dev.renronex.redm

import androidx.test.core.app.ApplicationProvider
import dev.renronex.redm.extras.ImprovedCrashCatcher
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.manager.models.BugInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RMApplicationTest {
    private val app: RMApplication get() = ApplicationProvider.getApplicationContext()

    @Test
    fun firstRunWritesDefaultsAndLaterRunsKeepThem() {
        val settings = ApplicationSettingsManager.getSettings()
        // There is no explicit onCreate before these reads, so the values come from Robolectric's
        // own start of the application.
        assertEquals(1, settings.getInt("version", -1))
        assertEquals(2.5f, settings.getFloat("zoom_power", 0f))
        assertEquals("play", RMApplication.buildVariant)
        assertEquals(ApplicationSettingsManager.UA_LIST[0], HTTPRequestManager.defaultUserAgent)
        // commit writes synchronously, so the second onCreate sees both values.
        settings.edit().putFloat("zoom_power", 4f).putInt("network_user_agent_index", 2).commit()
        app.onCreate()
        assertEquals(4f, ApplicationSettingsManager.getSettings().getFloat("zoom_power", 0f))
        // Index 2 must be applied on a later start too, not only on the first run.
        assertEquals(ApplicationSettingsManager.UA_LIST[2], HTTPRequestManager.defaultUserAgent)
    }

    @Test
    fun versionZeroIsMigrated() {
        // Setting version 0 and removing one key imitates an older store. The migration has to
        // raise the version to 1 and write the missing key again.
        ApplicationSettingsManager.getSettings().edit().putInt("version", 0).remove("short_click_duration_limit").commit()
        app.onCreate()
        assertEquals(1, ApplicationSettingsManager.getSettings().getInt("version", -1))
        assertTrue(ApplicationSettingsManager.getSettings().contains("short_click_duration_limit"))
    }

    @Test
    fun crashIsWrittenAsAnUnreportedBugReport() {
        var handedOn: Throwable? = null
        // Records what the catcher hands on, so the test can check that the original exception
        // still reaches the default handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        val error = IllegalStateException("broken page")
        ImprovedCrashCatcher(0, app).uncaughtException(Thread.currentThread(), error)
        val bugs = File(app.filesDir, "bugs")
        // single fails when no report or more than one report was written.
        val report = bugs.listFiles { f -> f.name.startsWith("bug-") }!!.single()
        val bug = BugInfo(report)
        assertEquals("IllegalStateException", bug.exception)
        assertEquals(2, bug.status)
        // The .unreported file in the same folder must carry the exception message.
        assertTrue(File(bugs, ".unreported").readText().contains("broken page"))
        assertEquals(error, handedOn)
    }
}
