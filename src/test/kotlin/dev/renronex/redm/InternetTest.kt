/*
 * Runs the app against a local site server started as a python3 process on a free loopback port,
 * whose address reaches the app through the redm.sites system property. The tests search three
 * site positions, add a found title and check that its cover is shown, list and download a title's
 * chapters and open them in ReaderActivity, and log in and out with a token. One server process
 * serves the whole class. The per-test setup only resets the folder manager flag and the sessions
 * prefs. Every wait goes through waitUntil, which turns the main looper until a condition holds.
 */
package dev.renronex.redm

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.activities.settings.SettingsActivity
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.internet.hasSessionData
import dev.renronex.redm.internet.sessions
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.manager.ImprovedFolderManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Jobs against the stand-in sites (stubs/sites/server.py), started here on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class InternetTest {
    /**
     * Kept in the companion so that the server is started once and stopped once for all tests of
     * the class.
     */
    companion object {
        private lateinit var server: Process

        @BeforeClass @JvmStatic
        fun startStandIn() {
            // Port 0 lets the OS choose a free port; the socket is closed right away so that the
            // script can bind that port.
            val port = ServerSocket(0).use { it.localPort }
            // The second argument is the token that the login test treats as valid. Error output
            // is merged into standard output.
            server = ProcessBuilder("python3", "stubs/sites/server.py", "$port", "right-token").redirectErrorStream(true).start()
            // Set before any activity is built, so every app instance in this class talks to this
            // server.
            System.setProperty("redm.sites", "127.0.0.1:$port")
            val end = System.currentTimeMillis() + 10000
            // Tries a connection every 50 ms; if 10 s pass with no success, check throws
            // IllegalStateException and the class fails before any test runs.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) check(System.currentTimeMillis() < end).also { Thread.sleep(50) }
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = server.destroy()

        /**
         * Shared with every test; on failure it throws IllegalStateException("timed out") after 20
         * s.
         */
        fun waitUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            // One more idle after the condition holds, so that callbacks posted by the finished
            // work run before the caller's assertions.
            ShadowLooper.idleMainLooper()
        }
    }

    /** Each test's app has its own data folder and prefs: the folder manager and sessions are loaded anew. */
    @Before
    fun freshState() {
        ImprovedFolderManager.initialized = false
        // The top-level sessions value is pointed at this test's prefs, so no login stays from an
        // earlier test.
        sessions = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("sessions", Context.MODE_PRIVATE)
    }

    /**
     * tab is a navigation item id; clicking it and idling leaves that screen shown.
     */
    private fun startOn(tab: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(tab).performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Opens the internet search through the titles FAB. The !! throws if clicking the button did
     * not create titlesFetchDialog.
     */
    private fun openSearch(activity: MainActivity): View {
        activity.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fetch_title_from_internet_button).performClick()
        ShadowLooper.idleMainLooper()
        return activity.titlesFetchDialog!!.fetcherView as View
    }

    private fun rows(rv: RecyclerView, id: Int): List<View> {
        // Measuring with 0 (unspecified) and laying out at 1000×3000 px makes the RecyclerView
        // create and bind its rows.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        // Keeps only the children that contain the given view id, dropping any other row type.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
    }

    /**
     * site is a spinner position. Returns the result names, or an empty list when the list shows
     * no rows (as for "zebra").
     */
    private fun search(view: View, site: Int, query: String): List<String> {
        view.findViewById<Spinner>(R.id.website_select).setSelection(site)
        val input = view.findViewById<TextInputEditText>(R.id.search_bar_input)
        input.setText(query)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits for either outcome: the result list or the reload button becoming visible.
        waitUntil { view.findViewById<View>(R.id.fetch_dialog_rv).visibility == View.VISIBLE || view.findViewById<View>(R.id.fetch_dialog_reload).visibility == View.VISIBLE }
        return rows(view.findViewById(R.id.fetch_dialog_rv), R.id.internet_title_name).map { it.findViewById<TextView>(R.id.internet_title_name).text.toString() }
    }

    /** Searches site for query from the titles screen and adds the first result; returns the new title. */
    private fun addTitle(activity: MainActivity, site: Int, query: String): ImprovedTitleInfo {
        val view = openSearch(activity)
        search(view, site, query)
        rows(view.findViewById(R.id.fetch_dialog_rv), R.id.internet_title_name)[0].findViewById<View>(R.id.internet_title_download_button).performClick()
        val title = ImprovedFolderManager.titles.last()
        // Done when the title has left the download state and has an icon.
        waitUntil { !title.isInDownload && title.icon != null }
        activity.titlesFetchDialog!!.dismiss()
        ShadowLooper.idleMainLooper()
        return title
    }

    /**
     * Asks the spinner's adapter whether a site position can be chosen.
     */
    private fun selectable(view: View, site: Int) = (view.findViewById<Spinner>(R.id.website_select).adapter as BaseAdapter).isEnabled(site)

    @Test
    fun searchFindsTitlesOnEachSite() {
        val view = openSearch(startOn(R.id.nav_titles))
        // Position 1 is disabled while no session is stored; the login test shows it enabled
        // afterwards.
        assertFalse(selectable(view, 1))
        assertEquals(listOf("Blue Harbor"), search(view, 0, "harbor"))
        assertEquals(listOf("Silver Fox"), search(view, 1, "лис"))
        assertEquals(listOf("Deep River"), search(view, 2, "river"))
        assertEquals(listOf<String>(), search(view, 0, "zebra"))
        // A one-letter query still leaves the previous results visible, and the end icon of the
        // search field stays hidden.
        view.findViewById<TextInputEditText>(R.id.search_bar_input).apply { setText("h"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fetch_dialog_rv).visibility)
        assertFalse(view.findViewById<TextInputLayout>(R.id.search_bar_layout).isEndIconVisible)
    }

    /** Each added title's row shows its downloaded cover, at once and after the app starts anew. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addingAFoundTitleMakesItWithItsCover() {
        var activity = startOn(R.id.nav_titles)
        val titles = listOf(addTitle(activity, 2, "river"), addTitle(activity, 0, "harbor"))
        assertEquals(listOf("Deep River", "Blue Harbor"), titles.map { it.name })
        // The first pixel of each downloaded preview.jpg. The two must differ, so that a row
        // showing the other title's cover would fail the check.
        val covers = titles.map { BitmapFactory.decodeFile(File(it.paths[0]!!.path, "preview.jpg").path).getPixel(0, 0) }
        assertNotEquals(covers[0], covers[1])
        // For each title, finds its row by name and takes the centre pixel of the row's icon
        // bitmap, or null while the row or its bitmap is missing.
        val shown = { titles.map { t -> rows(activity.findViewById(R.id.titles_rv), R.id.title_name).firstOrNull { it.findViewById<TextView>(R.id.title_name).text == t.name }
            ?.findViewById<ImageView>(R.id.title_icon)?.drawable?.let { (it as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } } } }
        waitUntil { shown() == covers }
        // Clearing the flag and building a new activity makes the rows load the covers again from
        // storage, not from this activity's state.
        ImprovedFolderManager.initialized = false
        activity = startOn(R.id.nav_titles)
        waitUntil { shown() == covers }
    }

    @Test
    fun chaptersAreListedAndDownloaded() {
        val activity = startOn(R.id.nav_titles)
        addTitle(activity, 0, "harbor")
        // Opening Blue Harbor selects it and shows its chapters screen, where the FAB offers the
        // internet download.
        rows(activity.findViewById(R.id.titles_rv), R.id.title_name).first { it.findViewById<TextView>(R.id.title_name).text == "Blue Harbor" }.performClick()
        ShadowLooper.idleMainLooper()
        activity.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.download_from_internet_button).performClick()
        val view = activity.downloadDialog!!.contentView
        waitUntil { view.findViewById<View>(R.id.download_dialog_rv).visibility == View.VISIBLE }
        // The language spinner starts on English without any choice made by the test.
        assertEquals("English", view.findViewById<Spinner>(R.id.language_select).selectedView.findViewById<TextView>(R.id.language_name_tv).text)
        val list = view.findViewById<RecyclerView>(R.id.download_dialog_rv)
        assertEquals(listOf("Chapter 1", "Chapter 2", "Chapter 3"), rows(list, R.id.internet_chapter_name).map { it.findViewById<TextView>(R.id.internet_chapter_name).text.toString() }.sorted())
        // Binding the new chapters keeps the highest id as the latest one seen, also when a row binds again.
        list.adapter!!.notifyItemChanged(0); rows(list, R.id.internet_chapter_name)
        val site = ImprovedFolderManager.selectedTitleObject.run { savedSites[selectedSavedSites]!! }
        assertEquals((list.adapter as InternetChaptersAdapter).downloader.chapters.maxOf { it.id.toInt() }.toString(), site.latestId)
        for (name in listOf("Chapter 1", "Chapter 2", "Chapter 3")) {
            rows(list, R.id.internet_chapter_name).first { it.findViewById<TextView>(R.id.internet_chapter_name).text == name }.findViewById<View>(R.id.internet_chapter_download_button).performClick()
            ShadowLooper.idleMainLooper()
        }
        // Done when no local chapter is still downloading and the adapter's global set of running
        // downloads is empty.
        waitUntil { ImprovedFolderManager.chapters.none { it.isInDownload } && InternetChaptersAdapter.internetChaptersInDownload.isEmpty() }
        val failed = rows(list, R.id.internet_chapter_name).first { it.findViewById<TextView>(R.id.internet_chapter_name).text == "Chapter 3" }
        // Chapter 3's download button is visible again after the wait, so that chapter did not
        // finish downloading.
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.internet_chapter_download_button).visibility)
        activity.downloadDialog!!.let { it.fullscreenDialog.dismiss() }
        ShadowLooper.idleMainLooper()
        for (name in listOf("Chapter 1", "Chapter 2")) {
            rows(activity.findViewById(R.id.chapters_rv), R.id.chapter_name).first { it.findViewById<TextView>(R.id.chapter_name).text == name }.performClick()
            // Each chapter click starts ReaderActivity; the started intent is used to build it,
            // and its page counter must read "1/3".
            val reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            ShadowLooper.idleMainLooper()
            assertEquals("1/3", reader.findViewById<TextView>(R.id.list_num)!!.text.toString())
        }
    }

    @Test
    fun loginChecksTheTokenWithTheSite() {
        // The test builds the settings screen from the intent action it expects and opens its tab
        // at index 4.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent().setAction("jump.from.menu")).setup().get()
        activity.findViewById<TabLayout>(R.id.tabs_layout).let { it.selectTab(it.getTabAt(4)) }
        ShadowLooper.idleMainLooper()
        // Opens the login dialog, enters token, confirms and waits until the progress view hides.
        // It returns the dialog so that the caller can check whether it stayed open.
        val login = { token: String ->
            activity.findViewById<View>(R.id.lib_social_login_button).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<TextInputEditText>(R.id.account_token)!!.setText(token)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { dialog.findViewById<View>(R.id.login_progress)!!.visibility != View.VISIBLE }
            dialog
        }
        // A wrong token keeps the dialog open and stores no session data for the site.
        assertTrue(login("wrong-token").isShowing)
        assertFalse(hasSessionData("mangalib.me"))
        // With the token the server was started with, the dialog closes and the token is saved in
        // the sessions prefs.
        assertFalse(login("right-token").isShowing)
        assertEquals("right-token", sessions!!.getString("mangalib_token", ""))
        // A new main activity now offers site position 1 in the search.
        assertTrue(selectable(openSearch(startOn(R.id.nav_titles)), 1))
        activity.findViewById<View>(R.id.lib_social_login_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).run {
            // Logging out is done by ticking the checkbox in the same login dialog and confirming.
            findViewById<MaterialCheckBox>(R.id.logout_from_lib_social_checkbox)!!.isChecked = true
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        ShadowLooper.idleMainLooper()
        assertFalse(hasSessionData("mangalib.me"))
    }
}
