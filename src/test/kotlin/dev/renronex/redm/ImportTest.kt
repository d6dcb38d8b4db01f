/*
 * Adds chapters from picked files under Robolectric. It writes archives, a PDF and a text file
 * named like a zip into the cache, then answers the chapters screen's picker request with their
 * URIs in one ClipData. The unpack dialog then comes up once per file in pick order: unpackAs
 * checks the name it was filled with, types a new one and confirms. Afterwards the tests check the
 * manager's chapter list, its query and the folders written on storage. The checks poll the main
 * looper because page counts arrive only after later looper turns.
 */
package dev.renronex.redm

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.manager.ImprovedFolderManager
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** Chapters added from picked files through the chapters screen's add button (issue 5). */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    /**
     * Built fresh in start before every test; the getters below read it, so they work only after
     * setup.
     */
    private lateinit var activity: MainActivity
    /**
     * Each read makes a new File under this activity's cache and creates the folder, so the
     * helpers never write into a missing directory.
     */
    private val dir get() = File(activity.cacheDir, "picked").apply { mkdirs() }
    /**
     * Read from fManager on every access, so the tests follow whichever unpack dialog the manager
     * holds now; all five files go through this same property.
     */
    private val dialog get() = activity.fManager.chapterUnpackDialog
    /**
     * The !! throws if the dialog has no new_name field, for example before its view has been
     * created.
     */
    private val nameField get() = dialog.findViewById<TextInputEditText>(R.id.new_name)!!

    @Before
    fun start() {
        // Cleared before the activity is built, so the manager's global state from an earlier test
        // in the same JVM is not taken as already set up.
        ImprovedFolderManager.initialized = false
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Checks first and returns at the first true; otherwise it idles and sleeps 15 ms, at most
     * 1500 times (about 22 s of sleep in all).
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(1500) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(15) }
        // The message lists each chapter as name/pages, for example "chapters [First/2,
        // Second/0]", so a timeout shows which chapter never got its pages.
        assertTrue("chapters " + ImprovedFolderManager.chapters.map { it.name + "/" + it.pages }, done())
    }

    /**
     * A 4×6 RGB image made fresh on each call; a new BufferedImage starts with every pixel black.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * Entries are written in the given order. Each putNextEntry closes the entry before it, and
     * use closes the stream, which ends the archive.
     */
    private fun zip(name: String, vararg entries: Pair<String, ByteArray>) = File(dir, name).also { f ->
        ZipOutputStream(f.outputStream()).use { z -> for ((n, b) in entries) { z.putNextEntry(ZipEntry(n)); z.write(b) } }
    }

    /**
     * page.png is written into the picked folder and stays there, but only the .7z is handed to
     * the picker; inside the archive the page is named 001.png.
     */
    private fun sevenZ(name: String) = File(dir, name).also { f ->
        val page = File(dir, "page.png").apply { writeBytes(png()) }
        SevenZOutputFile(f).use { it.putArchiveEntry(it.createArchiveEntry(page, "001.png")); it.write(page.readBytes()); it.closeArchiveEntry() }
    }

    private fun pdf(name: String) = File(dir, name).apply { writePdf(this, "1 1 1") }

    /** Chapters screen, add button, "from files", and the picker answering request 1 with the files. */
    private fun pick(vararg files: File) {
        // The chapters tab must be current so that the FAB opens the chapter add dialog rather
        // than the title one.
        activity.findViewById<View>(R.id.nav_chapters).performClick()
        ShadowLooper.idleMainLooper()
        activity.binding.fab.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.select_in_file_picker_button)!!.performClick()
        // Takes the intent the activity started for a result. Request code 1 is checked so that
        // the answer below is routed to the handler that opens the unpack dialog.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, request.requestCode)
        // The first file starts the ClipData and the others are appended as items, so the order of
        // the dialogs equals the order of the arguments to pick.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        // The result carries only clipData and no data URI, so the app has to read the multi-item
        // path.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        ShadowLooper.idleMainLooper()
        // A showing dialog means the first picked file is waiting for its name.
        assertTrue(dialog.isShowing)
    }

    private fun unpackAs(prefilled: String, name: String) {
        // Fails early if the name the app suggested differs from the expected one, before the test
        // overwrites it.
        assertEquals(prefilled, nameField.text.toString())
        nameField.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog move on to the next queued file, or close after the last.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Collects the text of every TextView in the tree, including hidden ones; leaves that are not
     * TextViews add nothing.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun pickedArchivesPdfBecomeChaptersAndTextIsRefused() {
        val page = png()
        pick(zip("[mangalib.me]Series 1.zip", "001.png" to page, "002.png" to page),
            zip("b.cbz", "ComicInfo.xml" to "<ComicInfo><Title>Comic Title</Title></ComicInfo>".toByteArray(), "001.png" to page),
            sevenZ("Uncategorized 3.7z"), pdf("four.pdf"), File(dir, "notes.zip").apply { writeText("just some text") })
        // The suggested names, in pick order: a bracketed prefix and the extension are dropped
        // ("Series 1"), the cbz takes the Title from ComicInfo.xml, "Uncategorized 3.7z" keeps
        // only "3", the PDF gives "four", and the text file gives "notes".
        unpackAs("Series 1", "First")
        unpackAs("Comic Title", "Second")
        unpackAs("3", "Third")
        unpackAs("four", "Fourth")
        unpackAs("notes", "Refused")
        // notes.zip holds plain text, so after confirming it the window must show the
        // err_chapter_skip message.
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.err_chapter_skip)))
        val title = File(ImprovedFolderManager.getApplicationDataFolder(1), "unpacked/not_categorized")
        // Exactly four chapters with at least one page each means the refused file added nothing
        // and every other file was unpacked.
        waitFor { ImprovedFolderManager.chapters.size == 4 && ImprovedFolderManager.chapters.all { it.pages > 0 } }
        assertEquals(listOf("First", "Second", "Third", "Fourth"), ImprovedFolderManager.chapters.map { it.name })
        // Sorted by folder name; the indexes checked below assume that this order matches the pick
        // order.
        val folders = title.listFiles { f: File -> f.isDirectory }!!.sortedBy { it.name }
        assertEquals(4, folders.size)
        // The two zip pages keep their names, and the app adds info.json beside them.
        assertEquals(listOf("001.png", "002.png", "info.json"), folders[0].list()!!.sorted())
        // The PDF is kept as a single file under its own name instead of being turned into pages.
        assertTrue(File(folders[3], "four.pdf").exists())
        // The stored chapterName is the name typed in the dialog, not the one it was filled with.
        assertTrue(File(folders[1], "info.json").readText().contains("\"chapterName\":\"Second\""))
    }

    @Test
    fun skipAllLeavesTheRestUnadded() {
        pick(zip("a.zip", "001.png" to png()), zip("b.zip", "001.png" to png()))
        // With the checkbox ticked, a single Skip applies to both queued files.
        dialog.findViewById<MaterialCheckBox>(R.id.do_for_all_button)!!.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog is closed and chapterQuery is empty, so no file is left waiting.
        assertTrue(!dialog.isShowing && activity.fManager.chapterQuery.isEmpty())
        assertEquals(0, ImprovedFolderManager.chapters.size)
        // No chapter folder at all may appear in the uncategorized title's folder.
        assertEquals(0, File(ImprovedFolderManager.getApplicationDataFolder(1), "unpacked/not_categorized").listFiles { f: File -> f.isDirectory }!!.size)
    }
}
