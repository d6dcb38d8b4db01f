package dev.renronex.redm

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationBarView
import androidx.test.core.app.ApplicationProvider
import dev.renronex.redm.activities.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command's host part (README): Robolectric creates RMApplication from the manifest and
 * launches MainActivity with the launcher intent; the window is saved as target/screenshots/main.png
 * and the texts on screen are printed. Not part of the test suite (run with -Dtest=AppStart).
 * -Dstart.titles=A,B: the host types each name into the app's own create-title dialog first (Titles, FAB,
 * "create", name, Add), as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<RMApplication>()
        // Falls back to a bare ACTION_MAIN intent when the package has no launcher intent.
        // setClass points either one at MainActivity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent(Intent.ACTION_MAIN)
        launch.setClass(context, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs posted main-thread work so the first screen is laid out before any click.
        ShadowLooper.idleMainLooper()
        // Blank names are dropped, so "A, ,B" adds A and B, and an empty property adds nothing.
        val names = System.getProperty("start.titles", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // Switches tab only when titles are added. Otherwise the screenshot shows the start tab.
        if (names.isNotEmpty()) activity.findViewById<NavigationBarView>(R.id.nav_view).selectedItemId = R.id.nav_titles
        for (name in names) {
            ShadowLooper.idleMainLooper()
            activity.findViewById<View>(R.id.fab).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.create_title_manually_button)!!.performClick()
            // The first dialog's button opened a second dialog, and getLatestDialog now returns
            // that one.
            val create = ShadowDialog.getLatestDialog() as AlertDialog
            create.findViewById<EditText>(R.id.new_name)!!.setText(name)
            create.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // 300 rounds of 10 ms is about 3 s.
        for (i in 0 until 300) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } // background loads finish
        val root = activity.window.decorView
        // createBitmap throws if the decor view's width or height is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.png", "target/screenshots/main.png"))
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${out.absolutePath}")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // A hidden view hides its whole subtree, so no child of it is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
