/*
 * Drives MainActivity the way a user does, on a 411×891 dp xxhdpi screen: navigation, the home
 * card, opening titles and chapters, swipes, edit-mode deletion and the add dialogs. Titles are
 * created through the real create dialog. Chapters are written straight to storage as a folder
 * with info.json and PNG pages. Screens are checked through the texts of the visible views and
 * through the manager's lists. Each test resets the folder manager flag and UpdateState.manager
 * before building a fresh activity, then idles until the first layout has run.
 */
package dev.renronex.redm

import android.content.Intent
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationBarView
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.adapters.ChaptersAdapter
import dev.renronex.redm.adapters.TitlesAdapter
import dev.renronex.redm.helpers.UpdateState
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.preferences.ApplicationSettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File

/** Issue 6: the main screen's jobs, driven from the app's start the way a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainScreenTest {
    /**
     * The activity under test; startShowsNavigationHomeAndBugNotice replaces it with a second
     * instance.
     */
    private lateinit var a: MainActivity

    @Before fun start() {
        ImprovedFolderManager.initialized = false
        // Reset through the class, so no value set by an earlier test in the same JVM carries
        // over.
        UpdateState.manager = null
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition is always true, so this is exactly one idle of the main looper.
        waitFor { true }
    }

    private fun waitFor(what: () -> Boolean) {
        // Idles before each check, so the looper turns at least once even when the condition
        // already holds; gives up after 2000 rounds of 10 ms.
        for (i in 0 until 2000) { ShadowLooper.idleMainLooper(); if (what()) return; Thread.sleep(10) }
        assertTrue("timed out", what())
    }

    /**
     * Hidden views and their whole subtrees are skipped, so only text a user could see counts; it
     * defaults to the whole window.
     */
    private fun texts(v: View = a.window.decorView): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Selects a bottom navigation item and waits until the navigation controller has reached that
     * destination.
     */
    private fun go(id: Int) { a.findViewById<NavigationBarView>(R.id.nav_view).selectedItemId = id; waitFor { a.navigationController.currentDestination!!.id == id } }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Returns the RecyclerView with this id, looked up again on every call because a screen change
     * replaces its views.
     */
    private fun rows(id: Int) = a.findViewById<RecyclerView>(id)

    /**
     * Waits until the new name is visible, so the title has been added to the list before the
     * caller goes on.
     */
    private fun createTitle(name: String) {
        go(R.id.nav_titles)
        a.findViewById<View>(R.id.fab).performClick()
        dialog().findViewById<View>(R.id.create_title_manually_button)!!.performClick()
        dialog().findViewById<EditText>(R.id.new_name)!!.setText(name)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { name in texts() }
    }

    /**
     * title indexes ImprovedFolderManager.titles, where index 0 is the uncategorized entry in
     * these tests. The folder is named after sort, so two chapters with the same sort share a
     * folder.
     */
    private fun layChapter(title: Int, name: String, sort: Int = 1, pages: Int = 1): File {
        val dir = File(ImprovedFolderManager.titles[title].paths[0]!!.path, "chapter-$sort").apply { mkdirs() }
        File(dir, "info.json").writeText("{\"chapterName\":\"$name\",\"sortNum\":$sort}")
        // A blank 8×8 ARGB page; extra pages are copies, for example pages = 3 gives 001.png,
        // 002.png and 003.png, and pages = 1 gives an empty range.
        File(dir, "001.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        for (page in 2..pages) File(dir, "001.png").copyTo(File(dir, "%03d.png".format(page)))
        return dir
    }

    @Test fun startShowsNavigationHomeAndBugNotice() {
        // An unreported trace must be on storage before the second activity starts, because the
        // notice is expected on that start.
        File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs").mkdirs()
        File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs/.unreported").writeText("trace")
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { a.getString(R.string.err_has_bugs) in texts() }
        assertEquals(3, a.findViewById<NavigationBarView>(R.id.nav_view).menu.size())
        assertEquals(R.id.nav_home, a.navigationController.currentDestination!!.id)
        // The report button's label is compared in upper case because that is how the button text
        // shows up on screen.
        assertTrue(a.getString(R.string.btn_report).uppercase() in texts())
    }

    @Test fun homeContinueCardOpensLastTitle() {
        createTitle("Dune")
        layChapter(1, "Prologue") // one page, never scrolled: its length and position are both 0
        // last_title_num 1 points at Dune, the first created title after the uncategorized entry,
        // and last_chapter_num 0 points at its only chapter.
        ApplicationSettingsManager.positionSettings.edit().putInt("last_title_num", 1).putInt("last_chapter_num", 0).commit()
        go(R.id.nav_home)
        waitFor { "Dune" in texts() && "Prologue" in texts() && "0%" in texts() }
        // Tapping the card selects the last title and opens its chapters screen.
        a.findViewById<View>(R.id.last_title).performClick()
        waitFor { a.navigationController.currentDestination!!.id == R.id.nav_chapters }
        assertEquals("Dune", ImprovedFolderManager.selectedTitleObject.name)
    }

    @Test fun titlesListAndOpenTitle() {
        createTitle("Alpha")
        createTitle("Beta")
        // Three rows: the uncategorized entry, Alpha and Beta, so adapter position 2 is Beta.
        assertEquals(3, rows(R.id.titles_rv).adapter!!.itemCount)
        rows(R.id.titles_rv).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { a.navigationController.currentDestination!!.id == R.id.nav_chapters }
        assertEquals("Beta", ImprovedFolderManager.selectedTitleObject.name)
    }

    @Test fun swipeTitleShowsPreviewAndEdit() {
        createTitle("Gamma")
        val rv = rows(R.id.titles_rv)
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
        // All events share one down time and the vertical centre of Gamma's row, so the
        // RecyclerView sees a single horizontal gesture.
        val t = SystemClock.uptimeMillis(); val y = row.top + row.height / 2f
        fun touch(action: Int, x: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // Moves right from x = 10 in 30 px steps up to the list width, idling after each move so
        // that the swipe can take effect.
        for (x in 30..rv.width step 30) { touch(MotionEvent.ACTION_MOVE, x.toFloat()); ShadowLooper.idleMainLooper() }
        touch(MotionEvent.ACTION_UP, rv.width.toFloat())
        // The preview card named Gamma appears once the swipe is complete; the card is looked up
        // again on every poll because it may not exist yet.
        waitFor { a.findViewById<TextView>(R.id.titles_card_name)?.text == "Gamma" }
        a.findViewById<View>(R.id.titles_card_panel_edit).performClick()
        assertEquals("Gamma", dialog().findViewById<EditText>(R.id.new_name)!!.text.toString())
    }

    @Test fun chaptersListOpensReader() {
        createTitle("Delta")
        layChapter(1, "First steps")
        rows(R.id.titles_rv).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { a.findViewById<RecyclerView>(R.id.chapters_rv)?.findViewHolderForAdapterPosition(0) != null && "First steps" in texts() }
        rows(R.id.chapters_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, started.component!!.className)
        // Title 1, chapter 0 and page 0 are expected; the default −1 makes a missing extra fail
        // the check.
        assertEquals(listOf(1, 0, 0), listOf("Title num", "Chapter num", "Bitmap num").map { started.getIntExtra(it, -1) })
    }

    /** Names on the rows that the list shows, top to bottom. */
    private fun shown(list: Int, name: Int) = rows(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { it.top }.map { it.findViewById<TextView>(name).text.toString() } }

    /**
     * Turns edit mode on from the menu and waits until row 1 shows its checkbox. It then ticks the
     * row named which, checks that exactly one item is selected and deletes.
     */
    private fun tickAndDelete(list: Int, name: Int, box: Int, which: String, selected: List<*>) {
        shadowOf(a).clickMenuItem(R.id.action_edit_mode)
        waitFor { rows(list).findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(box)?.isShown == true }
        val rv = rows(list)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(name).text == which }.findViewById<View>(box).performClick()
        assertEquals(1, selected.size)
        shadowOf(a).clickMenuItem(R.id.action_delete)
    }

    @Test fun editModeDeletesSelectedAndBackLeaves() {
        for (name in listOf("Mushishi", "Vagabond", "Kingdom")) createTitle(name)
        // Titles[1] is Mushishi here; its folder path is kept so that the test can check
        // afterwards that it is gone.
        val path = ImprovedFolderManager.titles[1].paths[0]!!.path
        // 600 pages (001.png to 600.png) give the deletion a large folder to remove.
        layChapter(1, "Ch A", pages = 600)
        tickAndDelete(R.id.titles_rv, R.id.title_name, R.id.title_checkbox, "Mushishi", TitlesAdapter.selectedItems)
        // Done only when the folder is gone, the selection is cleared and the list shows the
        // remaining titles in order.
        waitFor { !path.exists() && TitlesAdapter.selectedItems.isEmpty() && shown(R.id.titles_rv, R.id.title_name) == listOf(a.getString(R.string.uncategorized), "Vagabond", "Kingdom") }
        // The folders on storage, hidden ones too, are those of the titles listed, and stay so.
        val folders = { Thread.sleep(200); ShadowLooper.idleMainLooper(); assertEquals(ImprovedFolderManager.titles.map { it.paths[0]!!.path.name }.sorted(), path.parentFile!!.list()!!.sorted()) }
        folders()
        // Mushishi is gone, so index 1 is now Vagabond; Ch B gets sort 1 and Ch C sort 2, which
        // sets their order in the list.
        val chapter = layChapter(1, "Ch B"); layChapter(1, "Ch C", 2)
        rows(R.id.titles_rv).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { shown(R.id.chapters_rv, R.id.chapter_name) == listOf("Ch B", "Ch C") }
        tickAndDelete(R.id.chapters_rv, R.id.chapter_name, R.id.chapter_checkbox, "Ch B", ChaptersAdapter.selectedItems)
        waitFor { !chapter.exists() && ImprovedFolderManager.chapters.map { it.name } == listOf("Ch C") && shown(R.id.chapters_rv, R.id.chapter_name) == listOf("Ch C") }
        folders()
        shadowOf(a).clickMenuItem(R.id.action_edit_mode)
        assertTrue(ImprovedFolderManager.isInEditMode())
        // With edit mode on, Back only leaves edit mode; the activity must not finish.
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(ImprovedFolderManager.isInEditMode())
        assertFalse(a.isFinishing)
    }

    @Test fun fabOpensAddDialogs() {
        createTitle("Zeta")
        a.findViewById<View>(R.id.fab).performClick()
        dialog().findViewById<View>(R.id.fetch_title_from_internet_button)!!.performClick()
        // Done when an added fragment's view shows the download dialog title.
        waitFor { a.supportFragmentManager.fragments.any { it.isAdded && a.getString(R.string.ttl_titles_download_dialog) in texts(it.requireView()) } }
        rows(R.id.titles_rv).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { a.navigationController.currentDestination!!.id == R.id.nav_chapters }
        a.findViewById<View>(R.id.fab).performClick()
        dialog().findViewById<View>(R.id.select_in_file_picker_button)!!.performClick()
        // From the chapters screen the file picker is started as a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivityForResult.intent.action)
    }
}
