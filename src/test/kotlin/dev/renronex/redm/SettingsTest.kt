/*
 * Walks through each tab of SettingsActivity under Robolectric and checks that switches, dialogs
 * and pickers write the expected preferences and that other screens then use them. openSettings
 * launches MainActivity, picks its settings menu item and builds SettingsActivity from the started
 * intent. It keeps the main controller in main so tests can recreate it or open the reader from it
 * later. Clicks go through click, which idles the main looper with a 50 ms clock step so posted
 * work such as page changes lands before the next assertion, while slower work is polled with
 * waitFor. Tabs are reached by index, in the order MainFragment, ReaderFragment, ZoomFragment,
 * StorageFragment, NetworkFragment, AboutFragment. Files a test needs, such as a title, cache data
 * or bug reports, are written before openSettings so they already exist when the activities start.
 */
package dev.renronex.redm

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.activities.settings.SettingsActivity
import dev.renronex.redm.adapters.BugsAdapter
import dev.renronex.redm.internet.hasSessionData
import dev.renronex.redm.internet.sessions
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.views.SettingsElement
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: RMApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * The getter reads the manager's current settings object on every access and caches nothing.
     */
    private val settings get() = ApplicationSettingsManager.settings
    /**
     * Assigned in openSettings, so any test that touches main must call openSettings first or
     * lateinit will throw.
     */
    private lateinit var main: ActivityController<MainActivity>

    /** MainActivity, its toolbar menu "settings", then SettingsActivity built from the started intent. */
    private fun openSettings(): ActivityController<SettingsActivity> {
        // Cleared before MainActivity is built, so the initialized flag left by an earlier test
        // does not carry into this launch.
        ImprovedFolderManager.initialized = false
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Calls the menu handler directly with a fake item instead of inflating the toolbar menu,
        // and the activity it started is read from the shadow.
        main.get().onOptionsItemSelected(RoboMenuItem(R.id.action_settings))
        val c = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        idle()
        return c
    }

    /**
     * Runs main-looper tasks and moves its clock 50 ms forward, so short delayed posts run as
     * well.
     */
    private fun idle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    private fun waitFor(what: () -> Boolean) {
        // Checks before idling, so a condition that is already true returns at once. Otherwise
        // each of up to 2000 rounds sleeps 10 ms and steps the looper 50 ms.
        for (i in 0 until 2000) { if (what()) return; Thread.sleep(10); idle() }
        assertTrue("timed out", what())
    }

    private fun tab(a: SettingsActivity, i: Int) {
        // Clicks the tab's view the way a user tap would, rather than selecting the tab in code.
        click(a.binding.tabsLayout.getTabAt(i)!!.view)
    }

    /**
     * T comes from the call site, for example a.v<SettingsElement>(id), so a wrong type only fails
     * where the value is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * The cast fails if no dialog has been shown or if the newest one is not an AppCompat
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * The !! makes a missing view fail the test at once, and idling afterwards lets the work
     * posted by listeners finish.
     */
    private fun click(view: View?) { view!!.performClick(); idle() }
    /**
     * Clicks the switch inside the element, not the element itself.
     */
    private fun toggle(e: SettingsElement) = click(e.findViewById(R.id.settings_switch))
    private fun desc(e: SettingsElement) = e.findViewById<TextView>(R.id.settings_desc).text.toString()

    @Test
    fun tabsSwitchPagesAndTabIsKept() {
        val c = openSettings(); var a = c.get()
        assertEquals(R.id.MainFragment, a.navController.currentDestination!!.id)
        val pages = intArrayOf(R.id.MainFragment, R.id.ReaderFragment, R.id.ZoomFragment, R.id.StorageFragment, R.id.NetworkFragment, R.id.AboutFragment)
        // pages[i] is the destination that tab i must open, and index 0 is covered by the check
        // above.
        for (i in 1..5) { tab(a, i); assertEquals(pages[i], a.navController.currentDestination!!.id) }
        tab(a, 2)
        // The activity is recreated while on tab 2, and both the destination and the selected tab
        // must survive. a is read again because recreate makes a new activity.
        c.recreate(); idle(); a = c.get()
        assertEquals(R.id.ZoomFragment, a.navController.currentDestination!!.id)
        assertEquals(2, a.binding.tabsLayout.selectedTabPosition)
        // Back from ZoomFragment returns to MainFragment and also moves the tab selection to 0.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(R.id.MainFragment, a.navController.currentDestination!!.id)
        assertEquals(0, a.binding.tabsLayout.selectedTabPosition)
        // The first ImageButton among the toolbar's children is taken as its navigation button,
        // and clicking it must finish the activity.
        click((0 until a.binding.toolbar.childCount).map { a.binding.toolbar.getChildAt(it) }.first { it is ImageButton })
        assertTrue(a.isFinishing)
    }

    @Test
    fun mainPageKeepsItsSwitchesAndAdFilterWords() {
        val a = openSettings().get()
        // Before any change, the main screen uses bottom navigation.
        assertTrue(main.get().v<View>(R.id.nav_view) is BottomNavigationView)
        // This switch is checked below as interface_type 1.
        toggle(a.v(R.id.interface_type_button))
        toggle(a.v(R.id.do_not_show_delete_button))
        click(a.v(R.id.ad_filter_button))
        // Types a word, adds it and confirms. The stored value is split on semicolons, so the word
        // must appear as one whole entry.
        dialog().findViewById<TextInputEditText>(R.id.ad_filter_new)!!.setText("[spam.site]")
        click(dialog().findViewById(R.id.ad_filter_add))
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertTrue(settings.getString("ad_filter_words", "")!!.split(";").contains("[spam.site]"))
        // Leaving the page and coming back shows it again, so both switches must show state that
        // has been read back.
        tab(a, 1); tab(a, 0)
        assertTrue(a.v<SettingsElement>(R.id.interface_type_button).isChecked)
        assertTrue(a.v<SettingsElement>(R.id.do_not_show_delete_button).isChecked)
        assertEquals(1, settings.getInt("interface_type", 0))
        assertTrue(settings.getBoolean("do_not_show_delete", false))
        a.onBackPressedDispatcher.onBackPressed(); idle()
        // After leaving settings, a recreated MainActivity must pick up interface type 1 and use a
        // navigation rail.
        main.recreate(); idle()
        assertTrue(main.get().v<View>(R.id.nav_view) is NavigationRailView)
    }

    @Test
    fun settingsXmlExportThenImportRestoresAChangedValue() {
        val a = openSettings().get()
        // 3.5 is the value that gets exported. It is overwritten with 1 before the import, so the
        // last poll can only pass if the import restored it.
        settings.edit().putFloat("zoom_power", 3.5f).commit()
        val file = File(app.filesDir, "rm-config.xml")
        click(a.v(R.id.export_settings_button))
        val export = shadowOf(a).nextStartedActivityForResult
        // The export picker is started with request code 2 and the import picker with 3. The test
        // answers both with the same plain file path instead of a picked document.
        assertEquals(2, export.requestCode)
        shadowOf(a).receiveResult(export.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(file.path)))
        // Polled, because the export file may be written after the click returns.
        waitFor { file.exists() && file.readText().contains("zoom_power") }
        settings.edit().putFloat("zoom_power", 1f).commit()
        click(a.v(R.id.import_settings_button))
        val import = shadowOf(a).nextStartedActivityForResult
        assertEquals(3, import.requestCode)
        shadowOf(a).receiveResult(import.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(file.path)))
        waitFor { settings.getFloat("zoom_power", 0f) == 3.5f }
    }

    @Test
    fun readerPageKeepsSwitchBehaviourAndColourAndTheReaderUsesIt() {
        // Builds a library with one title and one chapter: the title folder holds info.json with
        // the name Moon, and chapter c1 holds its own info.json and one text page.
        val c1 = File(app.filesDir, "unpacked/moon/c1").apply { mkdirs() }
        File(c1.parentFile, "info.json").writeText("""{"titleName":"Moon","sortNum":1}""")
        File(c1, "info.json").writeText("""{"chapterName":"One","sortNum":1,"lastBitmapNum":0,"scrollY":0}""")
        File(c1, "1.txt").writeText("Once")
        val a = openSettings().get()
        tab(a, 1)
        // This switch is checked further down through the auto_save_pages key, which must read
        // false against a default of true, so the switch starts on.
        toggle(a.v(R.id.auto_add_bookmark_button))
        click(a.v(R.id.last_page_behavior_button))
        // Choosing the close option must store last_page_behavior 1, while 2 is only the default
        // passed to getInt.
        dialog().findViewById<RadioGroup>(R.id.last_page_behavior_radio_group)!!.check(R.id.last_page_behavior_close)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(1, settings.getInt("last_page_behavior", 2))
        click(a.v(R.id.fullscreen_background_color_button))
        // Only red is moved to 40 and green and blue stay at 0, giving the stored string
        // rgb;40;0;0.
        dialog().findViewById<Slider>(R.id.color_picker_slider_red)!!.value = 40f
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        tab(a, 0)
        assertEquals("rgb;40;0;0", settings.getString("fullscreen_background_color", ""))
        assertFalse(settings.getBoolean("auto_save_pages", true))
        tab(a, 1)
        assertFalse(a.v<SettingsElement>(R.id.auto_add_bookmark_button).isChecked)
        // Opens the Moon title from MainActivity, taps its first chapter and builds ReaderActivity
        // from the started intent.
        main.get().openTitle(ImprovedFolderManager.titles.indexOfFirst { it.name == "Moon" }); idle()
        click(main.get().v<RecyclerView>(R.id.chapters_rv).findViewHolderForAdapterPosition(0)!!.itemView)
        val r = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        idle()
        // In fullscreen the bg view must be painted Color.rgb(40, 0, 0), the colour stored above.
        r.v<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_fullscreen, 0); idle()
        assertEquals(Color.rgb(40, 0, 0), (r.v<View>(R.id.bg).background as ColorDrawable).color)
    }

    @Test
    fun zoomPageKeepsItsSettings() {
        val a = openSettings().get()
        tab(a, 2)
        // Zoom starts enabled.
        assertTrue(a.v<SettingsElement>(R.id.enable_zoom_button).isChecked)
        toggle(a.v(R.id.switch_to_old_zoom_button))
        // Turning on the old zoom must reveal the animation speed option.
        assertEquals(View.VISIBLE, a.v<View>(R.id.animation_speed_button).visibility)
        tab(a, 0)
        assertTrue(settings.getBoolean("switch_to_old_zoom", false))
        tab(a, 2)
        assertTrue(a.v<SettingsElement>(R.id.switch_to_old_zoom_button).isChecked)
    }

    @Test
    fun storageBarsAreFilledAndClearCacheEmptiesTheCache() {
        // Writes a 3 MiB file (3 × 1048576 bytes) into the cache, and the cache bar is expected to
        // show 3 for it.
        File(app.cacheDir, "pages").apply { mkdirs() }.resolve("big.bin").writeBytes(ByteArray(3 * 1048576))
        val a = openSettings().get()
        tab(a, 3)
        val bar = a.v<View>(R.id.storage_usage_internal)
        val cacheBar = bar.findViewById<LinearProgressIndicator>(R.id.storage_bar_cache)
        // Both bars stay indeterminate until their sizes are known, so polling until neither is
        // means the numbers are in.
        waitFor { !cacheBar.isIndeterminate && bar.findViewById<LinearProgressIndicator>(R.id.storage_bar_used).let { !it.isIndeterminate } }
        assertEquals(3, cacheBar.progress)
        assertFalse(bar.findViewById<TextView>(R.id.storage_app_usage).text.contains("Calculating"))
        // Clearing goes through a dialog with a checkbox. Afterwards the bar must fall to 0 and
        // the cache directory must hold no files.
        click(a.v(R.id.clear_cache))
        click(dialog().findViewById<MaterialCheckBox>(R.id.clear_cache_checkbox))
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        waitFor { cacheBar.progress == 0 }
        assertTrue(app.cacheDir.listFiles().isNullOrEmpty())
        // Leaving and reopening the storage tab must not add a second listener. A count of 1 for
        // the storage returned for (1, 0) shows that the earlier page's listener was removed.
        tab(a, 0); tab(a, 3)
        assertEquals(1, ImprovedFolderManager.getStorage(1, 0).listeners.size)
    }

    @Test
    fun networkPageSetsUserAgentAndLogsInAndOut() {
        val a = openSettings().get()
        tab(a, 4)
        click(a.v(R.id.settings_user_agent))
        val group = dialog().findViewById<RadioGroup>(R.id.settings_user_agent_group)!!
        // Picks the second radio button, so UA_LIST[1] must become the default agent.
        group.check(group.getChildAt(1).id)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(1, settings.getInt("network_user_agent_index", 0))
        assertEquals(ApplicationSettingsManager.UA_LIST[1], HTTPRequestManager.defaultUserAgent)
        val old = HTTPRequestManager.httpClient
        // Every request is answered with 200 and the body {} by an interceptor, so login needs no
        // network. The earlier client is put back in finally so other tests do not inherit the
        // stub.
        HTTPRequestManager.httpClient = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("{}".toResponseBody()).build()
        }.build()
        try {
            val login = a.v<SettingsElement>(R.id.lib_social_login_button)
            click(login)
            dialog().findViewById<TextInputEditText>(R.id.account_token)!!.setText("tok")
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
            // Polled, because the session is saved after the login request completes.
            waitFor { hasSessionData("mangalib.me") }
            assertEquals("tok", sessions!!.getString("mangalib_token", ""))
            click(login)
            val logout = dialog()
            // The logout confirm button stays disabled until its checkbox is ticked.
            assertFalse(logout.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
            click(logout.findViewById<MaterialCheckBox>(R.id.logout_from_lib_social_checkbox))
            click(logout.getButton(AlertDialog.BUTTON_POSITIVE))
            // The session is gone as soon as logout is confirmed, but the row's description may
            // update later, hence the poll.
            assertFalse(hasSessionData("mangalib.me"))
            waitFor { desc(login) == app.getString(R.string.desc_lib_social_account_login) }
        } finally { HTTPRequestManager.httpClient = old }
    }

    @Test
    fun aboutPageShowsVersionAndUnlocksPictureSwitch() {
        val a = openSettings().get()
        tab(a, 5)
        // The version row shows the name followed by the code in parentheses.
        assertEquals(RMApplication.versionName + " (" + RMApplication.versionCode + ")", desc(a.v(R.id.app_version_button)))
        assertEquals(RMApplication.codeName, desc(a.v(R.id.app_code_name_button)))
        // Ten taps on the version row must make the hidden picture switch visible.
        repeat(10) { click(a.v(R.id.app_version_button)) }
        val picture = a.v<SettingsElement>(R.id.show_picture_button)
        assertEquals(View.VISIBLE, picture.visibility)
        toggle(picture)
        tab(a, 0)
        assertTrue(settings.getBoolean("show_title_picture", false))
    }

    @Test
    fun developerPageListsBugReportsAndDeletesOne() {
        val bugs = File(app.filesDir, "bugs").apply { mkdirs() }
        // Twelve reports named bug-100 to bug-1200, each holding a one-frame stack trace, so the
        // list must show 12 rows.
        for (t in 1..12) File(bugs, "bug-${t * 100}-unreported.txt").writeText("java.lang.IllegalStateException: $t\n\tat x.y(Z.java:1)")
        val a = openSettings().get()
        tab(a, 5)
        // A long press on the code name row opens the developer page.
        a.v<View>(R.id.app_code_name_button).performLongClick(); idle()
        assertEquals(R.id.DeveloperFragment, a.navController.currentDestination!!.id)
        click(a.v(R.id.open_bucket_with_bugs))
        val rv = dialog().findViewById<RecyclerView>(R.id.bugs_rv)!!
        // Lays out a 1000 × 300 area by hand so the RecyclerView creates holders. Only the first
        // rows fit, which the scroll loop below depends on.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 300)
        assertEquals(12, rv.adapter!!.itemCount)
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        // The selected row scrolls away and back onto a recycled, unticked row: still one selected.
        for (p in listOf(11, 0)) { rv.scrollToPosition(p); rv.measure(0, 0); rv.layout(0, 0, 1000, 300) }
        // selectedItems is held on BugsAdapter itself, so it is read there rather than from any
        // row.
        assertEquals(1, BugsAdapter.selectedItems.size)
        // Deleting removes both the row and its file, leaving 11 of each.
        click(dialog().findViewById(R.id.delete_bugs_button))
        assertEquals(11, rv.adapter!!.itemCount)
        assertEquals(11, bugs.listFiles { f -> f.name.startsWith("bug-") }!!.size)
    }
}
