package dev.renronex.redm

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.internet.TitlesFetcher
import dev.renronex.redm.manager.ImprovedFolderManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Jobs against the stand-in sites (stubs/sites/server.py), started here on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class InternetTest {
    companion object {
        private lateinit var server: Process

        @BeforeClass @JvmStatic
        fun startStandIn() {
            val port = ServerSocket(0).use { it.localPort }
            server = ProcessBuilder("python3", "stubs/sites/server.py", "$port", "right-token").redirectErrorStream(true).start()
            System.setProperty("redm.sites", "127.0.0.1:$port")
            val end = System.currentTimeMillis() + 10000
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) check(System.currentTimeMillis() < end).also { Thread.sleep(50) }
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = server.destroy()

        fun waitUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 20000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            ShadowLooper.idleMainLooper()
        }
    }

    private fun startOn(tab: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(tab).performClick()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun openSearch(activity: MainActivity): View {
        activity.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fetch_title_from_internet_button).performClick()
        ShadowLooper.idleMainLooper()
        return activity.titlesFetchDialog!!.fetcherView as View
    }

    private fun search(view: View, site: Int, query: String): List<String> {
        view.findViewById<Spinner>(R.id.website_select).setSelection(site)
        val input = view.findViewById<TextInputEditText>(R.id.search_bar_input)
        input.setText(query)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { view.findViewById<View>(R.id.fetch_dialog_rv).visibility == View.VISIBLE || view.findViewById<View>(R.id.fetch_dialog_reload).visibility == View.VISIBLE }
        val rv = view.findViewById<RecyclerView>(R.id.fetch_dialog_rv)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.internet_title_name).text.toString() }
    }

    @Test
    fun searchFindsTitlesOnEachSite() {
        val view = openSearch(startOn(R.id.nav_titles))
        assertEquals(listOf("Blue Harbor"), search(view, 0, "harbor"))
        assertEquals(listOf("Silver Fox"), search(view, 1, "лис"))
        assertEquals(listOf("Deep River"), search(view, 2, "river"))
        assertEquals(listOf<String>(), search(view, 0, "zebra"))
    }
}
