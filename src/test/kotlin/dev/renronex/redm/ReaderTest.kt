package dev.renronex.redm

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.views.PageView.PageType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReaderTest {
    private val app get() = ApplicationProvider.getApplicationContext<RMApplication>()
    private val title get() = File(app.filesDir, "unpacked/moon")
    private lateinit var main: MainActivity

    /** Lays out a title "Moon" as the app writes it: image chapter, text chapter, PDF chapter. */
    private fun start(vararg settings: Pair<String, Any>) {
        ApplicationSettingsManager.getSettings().edit().apply {
            settings.forEach { (k, v) -> if (v is Int) putInt(k, v) else putBoolean(k, v as Boolean) }
        }.commit()
        File(title, "info.json").apply { parentFile!!.mkdirs() }.writeText("""{"titleName":"Moon","sortNum":1}""")
        chapter("c1", 1, 1, "One") { for (i in 1..4) png(File(it, "$i.png"), Color.WHITE) }
        chapter("c2", 2, 0, "Two") { File(it, "1.txt").writeText("Once upon a time") }
        chapter("c3", 3, 0, "Three") { File(it, "1.pdf").writeBytes(pdf) }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openTitle(ImprovedFolderManager.titles.indexOfFirst { it.name == "Moon" })
        ShadowLooper.idleMainLooper()
    }

    private fun chapter(dir: String, sort: Int, page: Int, name: String, pages: (File) -> Unit) {
        val d = File(title, dir).apply { mkdirs() }
        File(d, "info.json").writeText("""{"chapterName":"$name","sortNum":$sort,"lastBitmapNum":$page,"scrollY":0}""")
        pages(d)
    }

    private fun png(f: File, color: Int) = f.outputStream().use {
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    private val pdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n" +
            "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 60 80]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()

    /** Taps the row of the chapters list, as the user does, and starts the reader with the intent it sent. */
    private fun open(row: Int): ReaderActivity {
        val rv = main.findViewById<RecyclerView>(R.id.chapters_rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1233, 2000)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        await { reader.contents?.get(reader.currentlyPage) != null && reader.pageView.page != null }
        return reader
    }

    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        assertTrue(cond())
    }

    private fun ReaderActivity.counter() = findViewById<TextView>(R.id.list_num).text.toString()

    @Test
    fun opensImageChapterAtBookmarkAndTextChapter() {
        start()
        val reader = open(0)
        assertEquals(1, reader.currentlyPage)
        assertEquals(PageType.IMAGE, reader.pageView.mode)
        assertEquals("2/4", reader.counter())
        val text = open(1)
        assertEquals(PageType.TEXT, text.pageView.mode)
        assertEquals("Once upon a time", text.findViewById<TextView>(R.id.internal_text_view).text.toString())
    }
}
