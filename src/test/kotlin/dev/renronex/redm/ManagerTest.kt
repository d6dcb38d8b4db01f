/*
 * Builds a small library on storage under filesDir/unpacked: two titles, three chapters of images,
 * a PDF chapter in not_categorized, and a folder that holds only a .downloads marker. It also
 * seeds the manager's last-id counters before MainActivity starts. The tests then drive the titles
 * and chapters screens and read back what ImprovedFolderManager lists and writes into info.json
 * after creating, editing, changing a preview, moving, deleting and reordering. A last test checks
 * the storage-space figures. Dialogs are reached through row clicks, long clicks and
 * TitlesAdapter.simulateDialogButtonClick, and waitFor polls the main looper for work the app
 * finishes later.
 */
package dev.renronex.redm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.materialswitch.MaterialSwitch
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragment
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.models.FolderStorage
import dev.renronex.redm.preferences.ApplicationSettingsManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The library on storage through ImprovedFolderManager, from the main screen (issue 4). */
@RunWith(RobolectricTestRunner::class)
class ManagerTest {
    private lateinit var activity: MainActivity
    /**
     * The app's files folder; the title folders under unpacked are made inside it.
     */
    private val data: File get() = ApplicationProvider.getApplicationContext<RMApplication>().filesDir
    /**
     * Both getters return the manager's current lists, so every check sees the latest state.
     */
    private val titles get() = ImprovedFolderManager.titles
    private val chapters get() = ImprovedFolderManager.chapters
    private fun title(n: Int) = File(data, "unpacked/title-$n")
    /**
     * Reads info.json again on each call, so it returns what is on storage now.
     */
    private fun json(dir: File) = JSONObject(File(dir, "info.json").readText())

    private fun folder(dir: File, info: String, vararg pages: String) {
        dir.mkdirs()
        File(dir, "info.json").writeText(info)
        // Names ending in .png become 4×6 RGB images; any other name is passed to writePdf.
        for (p in pages) if (p.endsWith(".png")) ImageIO.write(BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", File(dir, p))
            else writePdf(File(dir, p), "1 1 1")
    }

    /** Two titles with three chapters of images, and a PDF chapter in Uncategorized, on disk; then the app starts. */
    @Before
    fun start() {
        folder(title(0), """{"titleName":"Alpha","sortNum":1,"titleLink":"https://alpha.example"}""")
        folder(title(1), """{"titleName":"Beta","sortNum":2}""")
        folder(File(title(0), "chapter-0"), """{"chapterName":"One","sortNum":0,"lastBitmapNum":1}""", "001.png", "002.png")
        folder(File(title(0), "chapter-1"), """{"chapterName":"Two","sortNum":1,"scrollLength":100,"scrollY":50}""", "001.png")
        folder(File(title(1), "chapter-2"), """{"chapterName":"Three","sortNum":2}""", "001.png")
        folder(File(data, "unpacked/not_categorized/chapter-3"), """{"chapterName":"Four","sortNum":3}""", "four.pdf")
        // Holds only the .downloads marker and no info.json; it must not appear as a chapter and
        // must survive loading.
        File(title(0), "chapter-9").mkdirs() // a download that has only its marker yet
        File(title(0), "chapter-9/.downloads").createNewFile()
        // With title_last_id 2, the first title created in the tests lands in title-2, as
        // titleIsCreatedFromTheAddDialog checks.
        ApplicationSettingsManager.managerSettings.edit().putInt("title_last_id", 2).putInt("internal_last_id", 4).commit()
        // Cleared after the folders are written, so the activity built next lists them instead of
        // state from an earlier test.
        ImprovedFolderManager.initialized = false
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(1500) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(15) }
        // On timeout the message shows titles as name/chapter count and chapters as name/pages.
        assertTrue("titles " + titles.map { it.name + "/" + it.chapters } + " chapters " + chapters.map { it.name + "/" + it.pages }, done())
    }

    private fun screen(id: Int): Any {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
        // The activity's primary fragment hosts navigation; the primary fragment of its child
        // manager is the screen now shown.
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!
    }

    private fun row(list: RecyclerView?, position: Int): View {
        // Measure and layout make the rows exist; the !! throws if the position is not laid out.
        list!!.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The titles screen, with every row bound and the two titles read. */
    private fun titlesScreen() = (screen(R.id.nav_titles) as TitlesFragment).also { row(it.ta.recyclerView, 2); waitFor { titles.drop(1).all { it.isPostCreated } } }

    private fun openAlpha(): ChaptersFragment {
        val titlesScreen = titlesScreen()
        // Row 1 is Alpha, because its sortNum 1 puts it right after the uncategorized entry.
        row(titlesScreen.ta.recyclerView, 1).performClick()
        ShadowLooper.idleMainLooper()
        waitFor { chapters.all { it.isPostCreated } }
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as ChaptersFragment
    }

    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Works on any dialog, including ones not reached through latest.
     */
    private fun field(dialog: AlertDialog, id: Int, text: String) = dialog.findViewById<EditText>(id)!!.setText(text)

    @Test
    fun titlesAndChaptersOfTheSelectedTitleAreListed() {
        assertEquals(listOf("Uncategorized", "Alpha", "Beta"), titles.map { it.name })
        // Before any title is opened, the chapter list is that of the uncategorized entry, so it
        // holds only the PDF chapter.
        assertEquals(listOf("Four"), chapters.map { it.name })
        openAlpha()
        // Alpha counts 2 chapters, because chapter-9 without info.json is not counted; Beta counts
        // 1.
        assertEquals(listOf(2, 1), titles.drop(1).map { it.chapters })
        // One of Alpha's two chapters counts as completed, from the reading data seeded in its
        // info.json.
        assertEquals(1, titles[1].chaptersCompleted)
        // Opening Alpha saves its list position under title_num.
        assertEquals(1, ApplicationSettingsManager.positionSettings.getInt("title_num", -1))
        assertEquals(listOf("One", "Two"), chapters.map { it.name })
        assertEquals(listOf(2, 1), chapters.map { it.pages })
        waitFor { titles[1].icon != null && chapters.all { it.icon != null } }
        assertTrue(File(title(0), "chapter-9/.downloads").exists())
    }

    @Test
    fun titleIsCreatedFromTheAddDialog() {
        screen(R.id.nav_titles)
        activity.binding.fab.performClick()
        latest().findViewById<View>(R.id.create_title_manually_button)!!.performClick()
        // The same dialog instance is used for both creations below.
        val dialog = activity.fManager.titleCreateDialog
        field(dialog, R.id.new_name, "Gamma"); field(dialog, R.id.title_original_name, "Ganma"); field(dialog, R.id.title_link, "https://g.example")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val saved = json(title(2))
        assertEquals(listOf("Gamma", "Ganma", "https://g.example"), listOf(saved["titleName"], saved["titleOriginalName"], saved["titleLink"]))
        assertTrue(titles.any { it.name == "Gamma" })
        // title-3 already exists, so Delta must skip it and go to title-4 instead of overwriting
        // the existing folder.
        title(3).mkdirs() // left by a creation that was cut short
        activity.binding.fab.performClick()
        latest().findViewById<View>(R.id.create_title_manually_button)!!.performClick()
        field(dialog, R.id.new_name, "Delta")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Delta", json(title(4))["titleName"])
        assertTrue(titles.any { it.name == "Delta" })
    }

    @Test
    fun titleIsEdited() {
        val titlesScreen = titlesScreen()
        // The dialog this opens is the title editor, filled with Beta's name.
        titlesScreen.ta.simulateDialogButtonClick(2, 1)
        val dialog = latest()
        assertEquals("Beta", dialog.findViewById<EditText>(R.id.new_name)!!.text.toString())
        field(dialog, R.id.new_name, "Beta 2"); field(dialog, R.id.title_link, "https://b.example")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { titles[2].name == "Beta 2" }
        // Beta's folder is title-1, so the new link must be written there.
        assertEquals("https://b.example", json(title(1))["titleLink"])
    }

    @Test
    fun titlePreviewIsAChapterPageOrAPickedImage() {
        val titlesScreen = titlesScreen()
        titlesScreen.ta.simulateDialogButtonClick(1, 2)
        val dialog = latest()
        // The entries are 1-based: chapter 1, page 2 are stored 0-based, as previewChapterNum 0
        // and previewChapterPageNum 1.
        field(dialog, R.id.title_icon_chapter, "1"); field(dialog, R.id.title_icon_page, "2")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { json(title(0)).optInt("previewChapterPageNum", -1) == 1 }
        assertEquals(0, json(title(0))["previewChapterNum"])
        titlesScreen.ta.simulateDialogButtonClick(1, 2)
        field(dialog, R.id.title_icon_chapter, "")
        dialog.findViewById<MaterialSwitch>(R.id.title_icon_custom_switch)!!.isChecked = true
        // With a custom icon switched on and no image picked yet, saving is not allowed.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        dialog.findViewById<View>(R.id.change_title_icon_button)!!.performClick()
        val picked = File(activity.cacheDir, "cover.png").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Answers the image request the dialog started with the picked file's URI.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // preview.jpg ends with the picked file's size, and the title is marked as having a custom
        // icon.
        waitFor { File(title(0), "preview.jpg").length() == picked.length() && titles[1].iconIsCustom }
    }

    /** Real decoding (native graphics) tells a picked file that is no image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedFileThatIsNoImageDoesNotEnableSaving() {
        titlesScreen().ta.simulateDialogButtonClick(1, 2)
        val dialog = latest()
        dialog.findViewById<MaterialSwitch>(R.id.title_icon_custom_switch)!!.isChecked = true
        dialog.findViewById<View>(R.id.change_title_icon_button)!!.performClick()
        val broken = File(activity.cacheDir, "broken.png").also { it.writeText("not an image") }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(broken)))
        // The broken bytes reach preview.jpg first; the extra idling afterwards gives the decoding
        // time to finish before saving is checked.
        waitFor { File(ImprovedFolderManager.lastTitlePath, "preview.jpg").length() == broken.length() }
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
    }

    @Test
    fun titlesAreDeletedAfterConfirmOrWithoutIt() {
        val titlesScreen = titlesScreen()
        titlesScreen.ta.simulateDialogButtonClick(2, 3)
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the first delete removes Beta's folder, leaving the uncategorized entry and
        // Alpha.
        waitFor { !title(1).exists() && titles.size == 2 }
        // With do_not_show_delete set, the second delete goes ahead with no confirmation to click.
        ApplicationSettingsManager.settings.edit().putBoolean("do_not_show_delete", true).commit()
        titlesScreen.ta.simulateDialogButtonClick(1, 3)
        waitFor { !title(0).exists() && titles.size == 1 }
    }

    @Test
    fun chapterIsRenamedAndMovedToAnotherTitle() {
        val list = openAlpha()
        // Long-pressing chapter One opens a choice dialog; its positive button leads to the
        // rename-and-move dialog read below.
        row(list.ca.recyclerView, 0).performLongClick()
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = latest()
        field(dialog, R.id.new_name, "One moved")
        // Spinner position 2 selects Beta as the target title.
        dialog.findViewById<Spinner>(R.id.title_select)!!.setSelection(2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The folder keeps its name chapter-0 under Beta with both pages, and the chapter leaves
        // Alpha's list.
        waitFor { File(title(1), "chapter-0/002.png").exists() && chapters.map { it.name } == listOf("Two") }
        assertFalse(File(title(0), "chapter-0").exists())
        assertEquals("One moved", json(File(title(1), "chapter-0"))["chapterName"])
    }

    @Test
    fun chapterIsDeleted() {
        val list = openAlpha()
        row(list.ca.recyclerView, 1).performLongClick()
        // On this chapter's menu the negative button leads to a confirmation, whose positive
        // button deletes.
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !File(title(0), "chapter-1").exists() && chapters.map { it.name } == listOf("One") }
    }

    @Test
    fun newSortOrderIsSavedAfterEditMode() {
        ImprovedFolderManager.enableEditMode()
        // The list is reordered in place while edit mode is on; disableEditMode must then write
        // the new order to storage.
        java.util.Collections.swap(titles, 1, 2)
        ImprovedFolderManager.disableEditMode(1, true)
        // runCatching treats an unreadable info.json as not done yet, so a file caught mid-write
        // only prolongs the wait.
        waitFor { runCatching { json(title(1)).getInt("sortNum") == 1 && json(title(0)).getInt("sortNum") == 2 }.getOrDefault(false) }
        assertFalse(ImprovedFolderManager.isInEditMode())
    }

    @Test
    fun storageSizesCountDataAndCacheOnce() {
        val storage = ImprovedFolderManager.getStorage(1, 0)
        // The figures are computed later; isStorageCalculated tells when they are ready.
        storage.recalculateSpaces()
        waitFor { storage.isStorageCalculated }
        val info = ImprovedFolderManager.StorageSpaceInfo(storage)
        val folder = FolderStorage.calculateFolderUsedSpace(File(data, "unpacked"))
        // The app-data figure must include at least the unpacked library, and used must equal
        // total minus available.
        assertTrue(info.usedByAppData >= folder && info.total > 0 && info.used == info.total - info.avail)
    }
}
