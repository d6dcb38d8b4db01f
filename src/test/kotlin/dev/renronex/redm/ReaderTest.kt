package dev.renronex.redm

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.slider.Slider
import dev.renronex.photoview.PhotoView
import dev.renronex.redm.views.SettingsElement
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.views.PageView.PageType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Writes a PDF of 60x80 pages, each filled with one colour ("r g b"). */
fun writePdf(f: File, vararg colours: String) {
    // Object numbers follow list order from 1: catalog 1, page tree 2, then page i at 3+2i with
    // its content at 4+2i. Three colours give Kids 3, 5, 7 and contents 4, 6, 8.
    val objects = mutableListOf("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Count ${colours.size}/Kids[${colours.indices.joinToString(" ") { "${3 + 2 * it} 0 R" }}]>>")
    for ((i, c) in colours.withIndex()) {
        // "r g b rg" sets the fill colour and "re f" fills a rectangle covering the whole 60x80
        // MediaBox. Length is a char count, which equals the byte count only for ASCII colours.
        val s = "$c rg 0 0 60 80 re f"
        objects += listOf("<</Type/Page/Parent 2 0 R/MediaBox[0 0 60 80]/Contents ${4 + 2 * i} 0 R>>", "<</Length ${s.length}>>stream\n$s\nendstream")
    }
    f.writeText("%PDF-1.4\n" + objects.withIndex().joinToString("") { (i, o) -> "${i + 1} 0 obj$o endobj\n" } + "trailer<</Root 1 0 R>>\n%%EOF\n")
}

/**
 * NATIVE graphics makes bitmaps hold real pixels, which the getPixel checks need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReaderTest {
    private val app get() = ApplicationProvider.getApplicationContext<RMApplication>()
    private val title get() = File(app.filesDir, "unpacked/moon")
    private lateinit var main: ActivityController<MainActivity>

    /** Lays out a title "Moon" as the app writes it (an image chapter and a text chapter), starts the app and opens the title. */
    private fun start(vararg settings: Pair<String, Any>, c2: (File) -> Unit = {}) {
        ApplicationSettingsManager.getSettings().edit().apply {
            // Only Int and Boolean values are handled; any other type throws ClassCastException at
            // the cast.
            settings.forEach { (k, v) -> if (v is Int) putInt(k, v) else putBoolean(k, v as Boolean) }
        }.commit()
        File(title, "info.json").apply { parentFile!!.mkdirs() }.writeText("""{"titleName":"Moon","sortNum":1}""")
        // The bookmark is page index 2 of 4, shown as "3/4". With skip_pages_begin 1 the same
        // index shows as "2/3".
        chapter("c1", 1, 2, "One") { for (i in 1..4) png(File(it, "$i.png")) }
        chapter("c2", 2, 0, "Two") { File(it, "1.txt").writeText("Once upon a time"); c2(it) }
        // Cleared so that setup() below does not start from a manager state left by an earlier
        // test.
        ImprovedFolderManager.initialized = false
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // indexOfFirst gives -1 if "Moon" was not listed.
        main.get().openTitle(ImprovedFolderManager.titles.indexOfFirst { it.name == "Moon" })
        idle()
    }

    private fun chapter(dir: String, sort: Int, page: Int, name: String, pages: (File) -> Unit) {
        val d = File(title, dir).apply { mkdirs() }
        File(d, "info.json").writeText("""{"chapterName":"$name","sortNum":$sort,"lastBitmapNum":$page,"scrollY":0}""")
        pages(d)
    }

    private fun png(f: File) = f.outputStream().use {
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    private fun rows() = main.get().findViewById<RecyclerView>(R.id.chapters_rv)!!

    /** Taps the row of the chapters list and starts the reader with the intent it sent. */
    private fun open(row: Int): ActivityController<ReaderActivity> {
        rows().findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // nextStartedActivity returns the intent the row click started and removes it from the
        // queue.
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        // Waits until a page is shown and the loader queue is empty, so the asserts see the final
        // page rather than one still loading.
        await { reader.get().pageView.page != null && reader.get().loader.requests.isEmpty() }
        idle()
        return reader
    }

    /**
     * Advances the paused main looper by 500 ms, running posted and delayed work such as
     * animations.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun await(cond: () -> Boolean) {
        // Page loading runs off the main thread, so polling uses a wall-clock deadline of 10 s.
        // The final assert turns a timeout into a failure instead of a hang.
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
        assertTrue(cond())
    }

    private fun ReaderActivity.counter() = findViewById<TextView>(R.id.list_num)!!.text.toString()
    private fun ReaderActivity.saved() = JSONObject(File(chapterPath, "info.json").readText()).getInt("lastBitmapNum")

    /**
     * DOWN and UP share one down time and position, so they form an instant tap and not a drag.
     */
    private fun touch(v: View, action: Int, x: Float, down: Long, y: Float = 1300f) =
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    private fun tap(r: ReaderActivity, x: Float) {
        val v = r.pageView.currentlyActiveView
        val t = SystemClock.uptimeMillis()
        touch(v, MotionEvent.ACTION_DOWN, x, t); touch(v, MotionEvent.ACTION_UP, x, t); idle()
    }

    private fun swipe(r: ReaderActivity, from: Float, to: Float) {
        val v = r.pageView.currentlyActiveView
        val t = SystemClock.uptimeMillis()
        // A single MOVE jumps the whole distance, 600 px when going from 300 to 900.
        touch(v, MotionEvent.ACTION_DOWN, from, t); touch(v, MotionEvent.ACTION_MOVE, to, t); touch(v, MotionEvent.ACTION_UP, to, t); idle()
    }

    private fun pinch(v: View) {
        val t = SystemClock.uptimeMillis()
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Two fingers sit either side of x=616, each d px from it. The spread grows from 200 px to
        // 1200 px, six times the start.
        fun ev(action: Int, n: Int, d: Float) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, n, props,
            Array(n) { MotionEvent.PointerCoords().apply { x = 616f + if (it == 0) -d else d; y = 1300f; pressure = 1f; size = 1f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 100f))
        // The second finger's index (1) goes into the action's pointer-index bits.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100f))
        for (d in 150..600 step 50) v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 2, d.toFloat()))
    }

    private fun menu(r: ReaderActivity, id: Int) { r.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(id, 0); idle() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun opensChaptersAtTheirBookmarkHonouringSkippedPages() {
        // c3 bookmarks page index 1 of 3 PDF pages. With one page skipped the counter shows "1/2"
        // and the page shown is the blue one.
        start("skip_pages_begin" to 1) { chapter("c3", 3, 1, "Three") { writePdf(File(it, "1.pdf"), "1 0 0", "0 0 1", "0 1 0") } }
        val images = open(0).get()
        assertEquals(2, images.currentlyPage)
        assertEquals(PageType.IMAGE, images.pageView.mode)
        assertEquals("2/3", images.counter())
        val text = open(1).get()
        assertEquals(PageType.TEXT, text.pageView.mode)
        assertEquals("Once upon a time", text.findViewById<TextView>(R.id.internal_text_view)!!.text.toString())
        val pdf = open(2).get()
        assertEquals(PageType.IMAGE, pdf.pageView.mode)
        assertEquals("1/2", pdf.counter())
        assertEquals(Color.BLUE, pdf.pageView.page!!.bitmap!!.getPixel(5, 5))
    }

    @Test
    fun tapAndSwipeTurnPagesAndAutoSave() {
        start("swipe_controllers" to true)
        val r = open(0).get()
        tap(r, 900f)
        assertEquals("4/4", r.counter())
        // The progress bar holds the zero-based page index, 3 for "4/4".
        assertEquals(3, r.pb.progress)
        assertEquals(3, r.saved())
        swipe(r, 300f, 900f)
        assertEquals("3/4", r.counter())
        assertEquals(2, r.saved())
    }

    @Test
    fun withoutAutoSaveTheBookmarkButtonSaves() {
        start("auto_save_pages" to false)
        val r = open(0).get()
        // Without auto save the file keeps the old index 2 until the bookmark button is pressed.
        tap(r, 300f)
        assertEquals(1, r.currentlyPage)
        assertEquals(2, r.saved())
        r.bookmarkButton.performClick()
        assertEquals(1, r.saved())
    }

    @Test
    fun turningPastTheEndOpensTheNextChapterAndBeforeTheStartFinishes() {
        start("first_page_behavior" to 1)
        val r = open(0).get()
        // The first tap reaches the last page (index 3); the second goes past it into chapter Two.
        tap(r, 900f); tap(r, 900f)
        await { r.chapterNum == 1 && r.pageView.mode == PageType.TEXT }
        assertEquals("Two", r.findViewById<TextView>(R.id.chapter_name)!!.text.toString())
        tap(r, 300f)
        assertTrue(r.isFinishing)
    }

    @Test
    fun turningBeforeTheStartOpensThePreviousChapter() {
        start()
        val r = open(1).get()
        tap(r, 300f)
        await { r.chapterNum == 0 && r.pageView.mode == PageType.IMAGE }
        assertEquals("One", r.findViewById<TextView>(R.id.chapter_name)!!.text.toString())
    }

    @Test
    fun theStartWithOnlyDownloadingChaptersBeforeFinishes() {
        // c2 is the lambda's folder, so this marks c1 as downloading and leaves no chapter before
        // Two to open.
        start { File(it.parentFile, "c1/.downloads").createNewFile() }
        val r = open(1).get()
        tap(r, 300f)
        assertTrue(r.isFinishing)
        assertEquals(1, r.chapterNum)
    }

    @Test
    fun theEndWithOnlyDownloadingChaptersLeftFinishes() {
        start { File(it, ".downloads").createNewFile() }
        val r = open(0).get()
        tap(r, 900f); tap(r, 900f)
        assertTrue(r.isFinishing)
        assertEquals(0, r.chapterNum)
    }

    @Test
    fun jumpFullscreenFiltersAndEffects() {
        start("show_fullscreen_exit_button" to 4)
        val r = open(0).get()
        menu(r, R.id.action_jump_to_page)
        // The slider is one-based: value 1 is contents[0], shown as "1/4".
        dialog().findViewById<Slider>(R.id.new_list_slider)!!.value = 1f
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { r.pageView.page === r.contents!![0] }
        assertEquals("1/4", r.counter())
        menu(r, R.id.action_fullscreen)
        assertEquals(View.GONE, r.findViewById<View>(R.id.toolbar)!!.visibility)
        assertEquals(View.VISIBLE, r.fullscreenExitFab.visibility)
        r.fullscreenExitFab.performClick(); idle()
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.toolbar)!!.visibility)
        menu(r, R.id.action_make_pictures_inverted)
        assertTrue(ApplicationSettingsManager.settings.getBoolean("apply_filter_invert", false))
        // The pages are white, so inverting them makes the sampled pixel black.
        await { r.pageView.page?.bitmap?.getPixel(5, 5) == Color.BLACK }
        menu(r, R.id.action_settings_for_effects)
        dialog().findViewById<SettingsElement>(R.id.settings_effects_dark_effect_strength)!!.sliderValue = 30f
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(30, ApplicationSettingsManager.settings.getInt("apply_filter_dark_intensity", 0))
        // The stored value 30 reaches the loader as 30/100 = 0.3.
        assertEquals(0.3, r.loader.darkFilterIntensity, 1e-9)
    }

    @Test
    fun pinchZoomsOnlyWhenZoomIsOn() {
        start()
        val on = open(0).get().findViewById<PhotoView>(R.id.page_image_view)!!
        pinch(on)
        assertTrue(on.scale > 1.5f)
        ApplicationSettingsManager.settings.edit().putBoolean("enable_zoom", false).commit()
        // A second reader is opened so that it starts with zoom turned off.
        val off = open(0).get().findViewById<PhotoView>(R.id.page_image_view)!!
        pinch(off)
        assertEquals(1f, off.scale, 0.01f)
    }

    @Test
    fun holdingAFingerZoomsWithTheLegacyZoom() {
        start("switch_to_old_zoom" to true)
        val r = open(0).get()
        val v = r.findViewById<PhotoView>(R.id.page_image_view)!!
        touch(v, MotionEvent.ACTION_DOWN, 616f, SystemClock.uptimeMillis())
        // The finger stays down for 3 s of looper time, with no UP sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(r.pageView.scaleF > 1.5f)
        assertTrue(v.scale > 1.5f)
    }

    @Test
    fun leavingSavesThePlaceAndTheChaptersListShowsIt() {
        start()
        val reader = open(0)
        tap(reader.get(), 900f)
        // Destroying the reader fills ReaderActivity.saved. The main activity's resume reads it
        // and sets it back to null.
        reader.pause().stop().destroy()
        assertEquals(0, ReaderActivity.saved!!.getInt("first_chapter_opened"))
        main.pause().resume()
        assertNull(ReaderActivity.saved)
        val progress = { rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.chapter_progress)!!.text.toString() }
        await { progress() == "4/4" }
        assertEquals(0, ApplicationSettingsManager.positionSettings.getInt("last_chapter_num", -1))
        assertEquals(ImprovedFolderManager.getSelectedTitleIndex(), ApplicationSettingsManager.positionSettings.getInt("last_title_num", -1))
    }
}
