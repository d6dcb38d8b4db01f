/*
 * Shows the pages of one chapter at a time and lets the reader jump to a page, go fullscreen and
 * toggle picture filters. onCreate takes the title, chapter and starting page from saved state or
 * intent extras, loads settings once, reads the chapter's info.json for the bookmarked page and
 * scroll offset, then asks the PagesLoader for the current page and its neighbours through
 * regeneratePages. Loaded pages come back through ReaderActivityListener, which fills the shared
 * contents array and turns pages. The listener also re-enters onCreate to switch chapters, which
 * is why setupCompleted guards the one-time view, dialog and settings setup. saveBitmapNumToJSON
 * writes the page and scroll position back to info.json and records the range of chapters opened
 * in the companion's saved bundle.
 */
package dev.renronex.redm.activities.reader

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.slider.Slider
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView

import dev.renronex.redm.R
import dev.renronex.redm.activities.reader.loader.PagesLoader
import dev.renronex.redm.activities.reader.loader.PagesLoader.Request
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.models.PageContent
import dev.renronex.redm.preferences.ApplicationSettingsManager
import dev.renronex.redm.storages.TitleIconStorage
import dev.renronex.redm.views.PageView
import dev.renronex.redm.views.SettingsElement

import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.nio.channels.FileChannel
import java.nio.charset.Charset

import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.generatePathsArray
import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.helpers.getReaderDrawableIcon
import dev.renronex.redm.helpers.setProgressCompat
import dev.renronex.redm.helpers.setText

import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import dev.renronex.redm.helpers.validateHW
import dev.renronex.redm.helpers.setTextColor
import dev.renronex.redm.helpers.Util

import org.json.JSONObject

class ReaderActivity : AppCompatActivity() {
	// all activity elements
	var titleNum = 0
	/**
	 * Index into ImprovedFolderManager.chapters of the open chapter; the listener changes it when
	 * moving to the next or previous chapter.
	 */
	var chapterNum = 0
	/**
	 * Lowest chapter index opened in this session; saveBitmapNumToJSON derives chapters_opened
	 * from it.
	 */
	var beginChapterNum = 0
	/**
	 * Highest chapter index opened in this session; with begin 3 and end 5, chapters_opened is 5 -
	 * 3 + 1 = 3.
	 */
	var endChapterNum = 0
	/**
	 * Zero-based index into contents of the page shown. It counts skipped leading pages, so the
	 * number displayed is currentlyPage + 1 - skipPagesFromBegin.
	 */
	var currentlyPage = 0
	lateinit var pageView: PageView
	lateinit var fpb: LinearProgressIndicator
	lateinit var fullscreenExitFab: FloatingActionButton
	lateinit var chapterPath: File
	lateinit var json: JSONObject
	/**
	 * Scroll offset to restore once the current page arrives; onRequestCompleted applies it and
	 * then resets it to 0, so later loads of that page start at the top.
	 */
	var scrollYFromJSON = 0
	lateinit var titleName: String
	lateinit var titleOriginalName: String
	lateinit var chapterName: String
	
	// view elements
	var fpbAppears = false
	/**
	 * Set only when show_fullscreen_exit_button picks one of the four corners; the button is shown
	 * on entering fullscreen only when this is true.
	 */
	var fullscreenExitFabAppears = false
	/**
	 * Shows "visible page / visible page count", where both numbers exclude the skipped pages.
	 */
	lateinit var tvChapterNum: TextView
	lateinit var pb: LinearProgressIndicator
	lateinit var bookmarkButton: ImageView
	lateinit var chapterListSelectorView: View
	/**
	 * Jump-to-page dialog, built once; its slider works in 1-based visible page numbers.
	 */
	lateinit var chapterListSelectorCompiled: AlertDialog
	lateinit var pictureEffectsSettings: AlertDialog
	
	/**
	 * Red, green and blue of the fullscreen background, in the first three slots, parsed from a
	 * "rgb;r;g;b" setting.
	 */
	val fullscreenColors = intArrayOf(0, 0, 0, 0, 0)
	/**
	 * Assigned only from a setting whose first field is "rgb". Otherwise it keeps its initial
	 * value and fullscreenColors stays at zeros.
	 */
	var fullscreenColorsSpace = "rgb"
	/**
	 * Red, green and blue of the page text in fullscreen, parsed the same way as fullscreenColors.
	 */
	val textColors = intArrayOf(0, 0, 0, 0, 0)
	var textColorsSpace = "rgb"
	/**
	 * Text colours of the page's text view, captured before fullscreen recolours it so the back
	 * callback can restore them.
	 */
	var textColorsDefault: ColorStateList? = null
	
	lateinit var loader: PagesLoader
	/**
	 * One slot per page of the chapter, null until the loader delivers that page. regeneratePages
	 * replaces it, and onDestroy nulls it so that late loader callbacks are dropped.
	 */
	var contents: Array<PageContent?>? = null
	/**
	 * Page last written as the bookmark. The listener compares it with currentlyPage to choose the
	 * filled or the empty bookmark icon.
	 */
	var lastSavedPage = 0
	/**
	 * Effect of turning past the last visible page: 1 finishes the activity and 2 moves to the
	 * next readable chapter. The listener ignores other values.
	 */
	var lastPageBehaviorNum = 0
	var firstPageBehaviorNum = 0
	/**
	 * Number of leading pages hidden from navigation and counts. It is zeroed when the chapter is
	 * too short, and that stays in effect for later chapters because settings are read only on
	 * first setup.
	 */
	var skipPagesFromBegin = 0
	var skipPagesFromEnd = 0
	/**
	 * Both this and upDownLongPageSwipe must be true for page turns to scroll long image or text
	 * pages by one screen height before turning.
	 */
	var upDownLongPageControllers = false
	var upDownLongPageSwipe = false
	/**
	 * Disabled until fullscreen is entered. While it is enabled, back leaves fullscreen instead of
	 * closing the activity.
	 */
	var backPressedCallback: OnBackPressedCallback? = null
	
	/**
	 * Set after the first pass through onCreate. Later calls (the listener's chapter switches)
	 * skip super.onCreate, the layout, the dialogs and the one-time settings, and only reload the
	 * chapter.
	 */
	var setupCompleted = false
	
	public override fun onCreate(savedInstanceState: Bundle?) {
		// do a setup of view elements
		if (!setupCompleted) {
			// The platform requires window features to be requested before any content is set, so
			// this precedes setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE)
			super.onCreate(savedInstanceState)
			enableEdgeToEdge()
			setContentView(R.layout.activity_reader)
			
			// this must be configured at first
			val toolbar = findViewById<Toolbar>(R.id.toolbar)
			setSupportActionBar(toolbar)
			pageView = findViewById(R.id.page_container)
			// Captured here, before fullscreen can recolour the text view.
			textColorsDefault =
				pageView.findViewById<MaterialTextView>(R.id.internal_text_view).textColors
			// Page turns go to their own ReaderActivityListener instance, separate from
			// loaderListener; both act on this activity.
			pageView.pageTurnListener = ReaderActivityListener(this)
			
			// configure the toolbar
			ViewCompat.setOnApplyWindowInsetsListener(toolbar) { _, windowInsets ->
				WindowInsetsCompat.Builder(windowInsets)
					.setInsets(
						WindowInsetsCompat.Type.statusBars(),
						windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).run { Insets.of(this.left, 0, this.right, this.bottom) })
					.build()
			}
			// The toolbar's own listener zeroes the status-bar top inset, so the toolbar's top
			// padding comes only from the listener below. The page is padded by the toolbar's
			// height so that it starts beneath it.
			pageView.setOnApplyWindowInsetsListenerOnSpecifiedView(2) { view, windowInsets ->
				// the page starts below the toolbar
				view.setPadding(view.paddingLeft, toolbar.height, view.paddingRight, view.paddingBottom)
				windowInsets
			}
			pageView.setOnApplyWindowInsetsListenerOnSpecifiedView(1) { _, windowInsets ->
				// the toolbar is moved below the status bar
				toolbar.setPadding(
					toolbar.paddingLeft,
					windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
					toolbar.paddingRight,
					toolbar.paddingBottom
				)
				windowInsets
			}
			
			// Non-null once setSupportActionBar has been called above.
			val actionBar = supportActionBar!!
			actionBar.setDisplayShowTitleEnabled(false)
			
			val bundle = intent.extras
			// Saved state takes priority over intent extras, so a recreated activity keeps the
			// session's chapter range and page. If neither is present, the activity is finished.
			when {
				savedInstanceState != null -> {
					chapterNum = savedInstanceState.getInt("chapterNum")
					beginChapterNum = savedInstanceState.getInt("beginChapterNum")
					endChapterNum = savedInstanceState.getInt("endChapterNum")
					currentlyPage = savedInstanceState.getInt("currentlyPage")
					titleNum = savedInstanceState.getInt("titleNum")
					scrollYFromJSON = savedInstanceState.getInt("scrollY")
				}
				
				bundle != null -> {
					// Page 0 means no explicit page, which makes the bookmark from info.json be
					// used further down.
					currentlyPage = bundle.getInt("Bitmap num")
					titleNum = bundle.getInt("Title num")
					chapterNum = bundle.getInt("Chapter num")
					beginChapterNum = chapterNum
					endChapterNum = chapterNum
				}
				
				else -> {
					finish()
				}
			}
			
			// compile dialogs
			chapterListSelectorView =
				layoutInflater.inflate(R.layout.dialog_reader_select_list, null as ViewGroup?)
			
			val chapterListSelectorBuilder = MaterialAlertDialogBuilder(
				this@ReaderActivity,
				R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
			)
			chapterListSelectorBuilder.setIcon(
				getReaderDrawableIcon(
					this@ReaderActivity,
					R.drawable.jump_to_page_icon
				)
			)
			chapterListSelectorBuilder.setTitle(R.string.ttl_new_list_dialog)
			chapterListSelectorBuilder.setView(chapterListSelectorView)
			// The slider value is a 1-based visible page number. It is turned into an index by
			// subtracting 1 and adding the skipped leading pages; with 2 pages skipped, slider 1
			// gives index 2.
			chapterListSelectorBuilder.setPositiveButton(R.string.btn_jump) { _, _ ->
				// if clicked - search the page
				currentlyPage = (chapterListSelectorView.findViewById<Slider>(R.id.new_list_slider).value
					.toInt() - 1) + skipPagesFromBegin
				
				// currentlyPage min is 0 and contents size limited to (contents.size()-1)
				var i = if (currentlyPage > 0 && currentlyPage < contents!!.size - 1) {
					currentlyPage - 1
				} else if (currentlyPage == 0) {
					currentlyPage
				} else {
					currentlyPage - 1
				}
				
				val f = if (currentlyPage > 0 && currentlyPage < contents!!.size - 1) {
					currentlyPage + 1
				} else if (currentlyPage == 0) {
					currentlyPage + 1
				} else {
					currentlyPage
				}
				
				// Requests pages i through f inclusive, which are the chosen page and its
				// neighbours clipped at the chapter ends. In a 10-page chapter, index 9 requests 8
				// and 9, index 0 requests 0 and 1, and index 4 requests 3 to 5. The page is shown
				// when onRequestCompleted sees it matches currentlyPage.
				while (i < f + 1) {
					loader.addRequest(Request(i, false))
					i++
				}
				
				// A jump is written to info.json at once, whether or not auto-save is on.
				saveBitmapNumToJSON()
				setText(
					tvChapterNum,
					getString(
						R.string.msg_progress_title,
						currentlyPage + 1 - skipPagesFromBegin,
						contents!!.size - (skipPagesFromBegin + skipPagesFromEnd)
					)
				)
				setProgressForPBs(currentlyPage - skipPagesFromBegin)
			}
			chapterListSelectorBuilder.setNegativeButton(R.string.btn_close, null)
			chapterListSelectorCompiled = chapterListSelectorBuilder.create()
			
			val effectsSettingsBuilder = MaterialAlertDialogBuilder(
				this@ReaderActivity,
				R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered
			)
			effectsSettingsBuilder.setIcon(
				getReaderDrawableIcon(
					this@ReaderActivity,
					R.drawable.picture_effects_settings_icon
				)
			)
			effectsSettingsBuilder.setTitle(R.string.ttl_dialog_picture_effects_settings)
			effectsSettingsBuilder.setView(R.layout.dialog_reader_pictures_effects)
			// The dialog can be closed only by its buttons.
			effectsSettingsBuilder.setCancelable(false)
			// The slider holds 0–100. It is stored as that integer and handed to the loader as a
			// fraction, so 40 becomes 0.4. regeneratePages then re-requests the visible window so
			// the new strength takes effect.
			effectsSettingsBuilder.setPositiveButton(R.string.btn_apply) { _, _ ->
				loader.darkFilterIntensity =
					pictureEffectsSettings.findViewById<SettingsElement>(R.id.settings_effects_dark_effect_strength)!!.sliderValue
						.toDouble() / 100.0
				ApplicationSettingsManager.settings.edit()
					.putInt(
						"apply_filter_dark_intensity",
						pictureEffectsSettings.findViewById<SettingsElement>(R.id.settings_effects_dark_effect_strength)!!.sliderValue
							.toInt()
					).apply()
				
				regeneratePages(false)
			}
			effectsSettingsBuilder.setNegativeButton(R.string.btn_cancel, null)
			pictureEffectsSettings = effectsSettingsBuilder.create()
			
			// Status-bar icons are drawn in their light form.
			WindowCompat.getInsetsController(window, window.decorView)
				.isAppearanceLightStatusBars = false
		}
		
		// After a process restart the folder manager may be empty. In that case it is initialised
		// and the title is selected again from the restored titleNum.
		if (!ImprovedFolderManager.initialized) {
			ImprovedFolderManager.init(this)
			ImprovedFolderManager.selectTitle(titleNum)
		}
		// chapterNum must be a valid index into chapters. This runs on every entry, so a chapter
		// switch picks up the new name and path.
		chapterName = ImprovedFolderManager.chapters[chapterNum].name
		val selectedTitle = ImprovedFolderManager.selectedTitleObject
		titleName = selectedTitle.name
		titleOriginalName = selectedTitle.originalName
		chapterPath = ImprovedFolderManager.chapters[chapterNum].path
		
		// initialize views
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		bookmarkButton = toolbar.findViewById(R.id.add_bookmark_button)
		// The manual bookmark button saves the current page and scroll position.
		bookmarkButton.setOnClickListener { saveBitmapNumToJSON() }
		fpb = findViewById(R.id.chapter_progress_bar_fs)
		fullscreenExitFab = findViewById(R.id.fullscreen_exit_button)
		// Goes through the back dispatcher, so while fullscreen is active the enabled back
		// callback leaves fullscreen.
		fullscreenExitFab.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
		
		// these settings loads only once at activity instance creation
		if (!setupCompleted) {
			// settings loads here
			lastPageBehaviorNum = ApplicationSettingsManager.settings.getInt("last_page_behavior", 2)
			firstPageBehaviorNum = ApplicationSettingsManager.settings.getInt("first_page_behavior", 2)
			skipPagesFromBegin = ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0)
			skipPagesFromEnd = ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)
			
			// The format is "space;r;g;b", for example "rgb;0;0;0". Non-numeric channel fields
			// throw during parsing.
			val fullscreenColorsArr = ApplicationSettingsManager.settings.getString("fullscreen_background_color", "rgb;0;0;0")!!.split(";")
			if (fullscreenColorsArr[0] == "rgb") {
				fullscreenColorsSpace = fullscreenColorsArr[0]
				fullscreenColors[0] = fullscreenColorsArr[1].toInt()
				fullscreenColors[1] = fullscreenColorsArr[2].toInt()
				fullscreenColors[2] = fullscreenColorsArr[3].toInt()
			}
			
			val textColorsArr = ApplicationSettingsManager.settings.getString("fullscreen_text_color", "rgb;255;255;255")!!.split(";")
			if (textColorsArr[0] == "rgb") {
				textColorsSpace = textColorsArr[0]
				textColors[0] = textColorsArr[1].toInt()
				textColors[1] = textColorsArr[2].toInt()
				textColors[2] = textColorsArr[3].toInt()
			}
			
			// With auto-save on (the default), the manual bookmark button is hidden. The button's
			// visibility is then used here and in the listener as the auto-save flag.
			if (!ApplicationSettingsManager.settings.getBoolean("auto_save_pages", true)) {
				bookmarkButton.visibility = View.VISIBLE
			} else {
				bookmarkButton.visibility = View.GONE
			}
			upDownLongPageControllers =
				ApplicationSettingsManager.settings.getBoolean("alternative_page_controllers", false)
			upDownLongPageSwipe = ApplicationSettingsManager.settings.getBoolean("touch_swipe_long_pages", false)
			// 1 pins the fullscreen progress bar to the top and 2 to the bottom; any other value
			// never shows it. In every case the bar stays hidden until fullscreen.
			when (ApplicationSettingsManager.settings.getInt("show_pb_in_fullscreen", 0)) {
				1 -> { // top pb adjusting
					fpbAppears = true
					(fpb.layoutParams as ConstraintLayout.LayoutParams).topToTop =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fpb.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
						ConstraintLayout.LayoutParams.UNSET
					fpb.requestLayout()
					fpb.visibility = View.GONE
				}
				
				2 -> { // bottom pb adjusting
					fpbAppears = true
					(fpb.layoutParams as ConstraintLayout.LayoutParams).topToTop =
						ConstraintLayout.LayoutParams.UNSET
					(fpb.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
						ConstraintLayout.LayoutParams.PARENT_ID
					fpb.requestLayout()
					fpb.visibility = View.GONE
				}
				
				else -> {
					fpbAppears = false
					fpb.visibility = View.GONE
				}
			}
			
			// 1 to 4 place the exit button in the top-start, top-end, bottom-start or bottom-end
			// corner. Other values leave fullscreenExitFabAppears false.
			when (ApplicationSettingsManager.settings.getInt("show_fullscreen_exit_button", 0)) {
				1 -> {
					fullscreenExitFabAppears = true
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).topToTop =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).startToStart =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).endToEnd =
						ConstraintLayout.LayoutParams.UNSET
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
						ConstraintLayout.LayoutParams.UNSET
					fullscreenExitFab.requestLayout()
				}
				
				2 -> {
					fullscreenExitFabAppears = true
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).topToTop =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).startToStart =
						ConstraintLayout.LayoutParams.UNSET
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).endToEnd =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
						ConstraintLayout.LayoutParams.UNSET
					fullscreenExitFab.requestLayout()
				}
				
				3 -> {
					fullscreenExitFabAppears = true
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).topToTop =
						ConstraintLayout.LayoutParams.UNSET
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).startToStart =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).endToEnd =
						ConstraintLayout.LayoutParams.UNSET
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
						ConstraintLayout.LayoutParams.PARENT_ID
					fullscreenExitFab.requestLayout()
				}
				
				4 -> {
					fullscreenExitFabAppears = true
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).topToTop =
						ConstraintLayout.LayoutParams.UNSET
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).startToStart =
						ConstraintLayout.LayoutParams.UNSET
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).endToEnd =
						ConstraintLayout.LayoutParams.PARENT_ID
					(fullscreenExitFab.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
						ConstraintLayout.LayoutParams.PARENT_ID
					fullscreenExitFab.requestLayout()
				}
			}
			
			// The loader is created once per activity instance. loaderListener is a property
			// initialised during construction, so it already exists here.
			loader = PagesLoader(this)
			loader.listener = loaderListener
			
			setupCompleted = true
		}
		
		// the chapter header opens the page selector
		findViewById<ConstraintLayout>(R.id.chapter_header_button).setOnClickListener {
			// The selector opens only for chapters with more than 2 pages, the same threshold
			// onPrepareOptionsMenu uses. The slider is preset to the current visible page number.
			if (contents!!.size > 2) {
				chapterListSelectorView.findViewById<Slider>(R.id.new_list_slider).value =
					(currentlyPage + 1 - skipPagesFromBegin).toFloat()
				chapterListSelectorCompiled.show()
			}
		}
		
		// loading last viewed page bitmap number
		try {
			// info.json is memory-mapped and decoded with the platform default charset. A read
			// failure is logged and leaves jsonText null; the outer catch logs any parse failure.
			var jsonText: String? = null
			val dataInput = FileInputStream(File(chapterPath, "info.json"))
			try {
				val fileChannel = dataInput.channel
				val mappedByteBuffer =
					fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size())
				val charset = Charset.defaultCharset()
				jsonText = charset.decode(mappedByteBuffer).toString()
			} catch (e: Exception) {
				Log.e("Reader activity", "Error when opening JSON", e)
			} finally {
				dataInput.close()
			}
			json = JSONObject(jsonText)
			// A page of 0 (none given, or a chapter switch) opens the bookmarked page and marks
			// the bookmark icon as filled.
			if (currentlyPage == 0) {
				currentlyPage = json.getInt("lastBitmapNum")
				bookmarkButton.setImageDrawable(getDrawableIcon(this, R.drawable.bookmark_icon_filled))
			}
			// The scroll offset from info.json replaces any value restored from saved state.
			scrollYFromJSON = json.getInt("scrollY")
			Log.d("Reader activity", "Saved: $scrollYFromJSON")
		} catch (e: Exception) {
			Log.e("Reader activity", "Error when opening JSON", e)
		}
		
		setText(
			toolbar.findViewById<TextView>(R.id.title_name),
			titleName
		)
		
		setText(
			toolbar.findViewById<TextView>(R.id.chapter_name),
			chapterName
		)
		tvChapterNum = toolbar.findViewById(R.id.list_num)
		
		findViewById<View>(R.id.page_container).minimumHeight =
			Util.getDisplayHeight(this) - toolbar.height
		pb = findViewById(R.id.progress)
		validateHW(fpb)
		validateHW(pb)
		
		// start loading by the loader
		if (!loader.openChapter(chapterNum, generatePathsArray(chapterPath))) {
			finish()
		}
		// Clamps the start page into the visible range only when the chapter has more pages than
		// are skipped. With 20 pages and skips of 2 and 3, index 0 becomes 2 and index 19 becomes
		// 16. Otherwise both skips are zeroed and a warning is shown.
		if (loader.chapterLength - 1 > skipPagesFromBegin + skipPagesFromEnd) {
			if (skipPagesFromBegin > currentlyPage) {
				currentlyPage = skipPagesFromBegin
			}
			if (skipPagesFromEnd > loader.chapterLength - 1 - currentlyPage) {
				currentlyPage = (loader.chapterLength - 1) - skipPagesFromEnd
			}
		} else {
			skipPagesFromBegin = 0
			skipPagesFromEnd = 0
			
			makeWithIcon(
				this, findViewById(R.id.bg), R.string.err_chapter_very_short,
				Snackbar.LENGTH_LONG, R.drawable.note_icon_filled
			).show()
		}
		// The starting page counts as saved, so the bookmark icon stays filled until the page
		// changes.
		lastSavedPage = currentlyPage
		// Must run before the contents!!.size reads below, because it creates contents sized to
		// the chapter length.
		regeneratePages(false)
		// The slider range covers the visible pages; 20 pages with skips of 2 and 3 give 1 to 15.
		chapterListSelectorView.findViewById<Slider>(R.id.new_list_slider).valueFrom = 1F
		chapterListSelectorView.findViewById<Slider>(R.id.new_list_slider).valueTo =
			(contents!!.size - (skipPagesFromBegin + skipPagesFromEnd)).toFloat()
		setText(
			tvChapterNum,
			"${currentlyPage + 1 - skipPagesFromBegin}/${contents!!.size - (skipPagesFromBegin + skipPagesFromEnd)}"
		)
		// The maximum is the visible count minus one, so progress currentlyPage -
		// skipPagesFromBegin runs from 0 to 14 in the same example.
		pb.max = contents!!.size - 1 - (skipPagesFromBegin + skipPagesFromEnd)
		fpb.max = contents!!.size - 1 - (skipPagesFromBegin + skipPagesFromEnd)
		setProgressForPBs(currentlyPage - skipPagesFromBegin)
		
		// The title picture is fetched off the main thread and set on the toolbar on the UI
		// thread, only if one was found.
		if (ApplicationSettingsManager.settings.getBoolean("show_title_picture", false)) {
			// the title picture is loaded in the background and then put into the toolbar
			AsyncExecutor.execute {
				val icon = TitleIconStorage.getIcon(this, titleName)
				runOnUiThread {
					if (icon != null) toolbar.logo = icon
				}
			}
		}
		
		// back press callback (to cancel fullscreen)
		backPressedCallback = object : OnBackPressedCallback(false) {
			override fun handleOnBackPressed() {
				WindowCompat.getInsetsController(window, window.decorView)
					.show(WindowInsetsCompat.Type.systemBars())
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
				findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
				pageView.findViewById<MaterialTextView>(R.id.internal_text_view).setTextColor(textColorsDefault)
				fpb.hide()
				fullscreenExitFab.hide()
				isEnabled = false
			}
		}
		onBackPressedDispatcher.addCallback(this, backPressedCallback!!)
	}
	
	/**
	 * Inflates the toolbar menu, shows optional icons, tints each item's text and icon with
	 * snackbar_text_color, and checks the three filter items from their stored settings.
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_reader_toolbar, menu)
		if (menu is MenuBuilder) menu.setOptionalIconsVisible(true)
		// Group dividers are set through AppCompat's MenuBuilder, or through the platform menu on
		// API 28 and above.
		if (menu is MenuBuilder) {
			menu.setGroupDividerEnabled(true)
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			menu.setGroupDividerEnabled(true)
		}
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.action_fullscreen)
		)
		menu.findItem(R.id.action_fullscreen).icon =
			colorizeDrawable(
				this@ReaderActivity,
				R.drawable.fullscreen_mode_icon, R.color.snackbar_text_color
			)
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.action_jump_to_page)
		)
		menu.findItem(R.id.action_jump_to_page).icon =
			colorizeDrawable(this@ReaderActivity, R.drawable.jump_to_page_icon, R.color.snackbar_text_color)
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.submenu_effects)
		)
		menu.findItem(R.id.submenu_effects).icon =
			colorizeDrawable(this@ReaderActivity, R.drawable.picture_effects_icon, R.color.snackbar_text_color)
		menu.findItem(R.id.action_make_pictures_more_dark).setChecked(
			ApplicationSettingsManager.settings.getBoolean(
				"apply_filter_dark",
				false
			)
		)
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.action_make_pictures_more_dark)
		)
		menu.findItem(R.id.action_make_pictures_more_dark).icon =
			colorizeDrawable(this@ReaderActivity, R.drawable.dark_effect_icon, R.color.snackbar_text_color)
		menu.findItem(R.id.action_make_pictures_inverted).setChecked(
			ApplicationSettingsManager.settings.getBoolean(
				"apply_filter_invert",
				false
			)
		)
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.action_make_pictures_inverted)
		)
		menu.findItem(R.id.action_make_pictures_inverted).icon =
			colorizeDrawable(this@ReaderActivity, R.drawable.invert_effect_icon, R.color.snackbar_text_color)
		menu.findItem(R.id.action_make_pictures_grayscale).setChecked(
			ApplicationSettingsManager.settings.getBoolean(
				"apply_filter_grayscale",
				false
			)
		)
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.action_make_pictures_grayscale)
		)
		menu.findItem(R.id.action_make_pictures_grayscale).icon = colorizeDrawable(
			this@ReaderActivity, R.drawable.grayscale_filter_icon,
			R.color.snackbar_text_color
		)
		setTextColor(
			ResourcesCompat.getColor(
				resources,
				R.color.snackbar_text_color, null
			),
			menu.findItem(R.id.action_settings_for_effects)
		)
		menu.findItem(R.id.action_settings_for_effects).icon =
			colorizeDrawable(
				this@ReaderActivity, R.drawable.picture_effects_settings_icon,
				R.color.snackbar_text_color
			)
		return true
	}
	
	/**
	 * With auto-save on, the position is saved first, because saveBitmapNumToJSON reads contents,
	 * which is nulled just after.
	 */
	public override fun onDestroy() {
		if (bookmarkButton.visibility != View.VISIBLE) {
			saveBitmapNumToJSON()
		}
		// Nulling contents before stopping the loader makes any late onRequestCompleted or
		// onRequestFailed calls do nothing.
		contents = null
		loader.clearQueueAndStopLoading()
		ImprovedFolderManager.titles[titleNum].update()
		// Records the last title and chapter read.
		ApplicationSettingsManager.positionSettings.edit()
			.putInt("last_title_num", titleNum)
			.putInt("last_chapter_num", chapterNum)
			.apply()
		super.onDestroy()
	}
	
	override fun onLowMemory() {
		super.onLowMemory()
		// Replaces contents with a fresh array and re-requests only the current window with the
		// regenerate flag, dropping every other loaded page.
		regeneratePages(true)
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.action_fullscreen) {
			// API 30 and above hide the status and navigation bars through the insets controller
			// and let a swipe show them briefly. Older versions use the fullscreen window flag and
			// system UI visibility flags.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				val windowInsetsController = window.insetsController
				windowInsetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
				
				windowInsetsController?.systemBarsBehavior =
					WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
			} else {
				window.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
				)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					val uiOptions =
						View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					window.decorView.systemUiVisibility = uiOptions
				} else {
					window.decorView.systemUiVisibility =
						View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				}
			}
			// Chooses short-edges cutout mode, which is replaced by the always mode on API 30 and
			// above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // for devices with notch in display
				val layoutParams = window.attributes
				layoutParams.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					layoutParams.layoutInDisplayCutoutMode =
						WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
				}
			}
			
			// From now on back leaves fullscreen instead of closing the activity.
			backPressedCallback?.isEnabled = true
			
			makeWithIcon(
				this, findViewById(R.id.bg), R.string.msg_how_to_exit_fullscreen,
				Snackbar.LENGTH_LONG, R.drawable.note_icon_filled
			).show()
			
			// Applies the background and text colours parsed from settings; if the colour space is
			// not "rgb", black background and white text are used.
			if (fullscreenColorsSpace != "rgb") {
				findViewById<View>(R.id.bg).setBackgroundColor(Color.rgb(0, 0, 0))
			} else {
				findViewById<View>(R.id.bg).setBackgroundColor(
					Color.rgb(fullscreenColors[0], fullscreenColors[1], fullscreenColors[2])
				)
			}
			if (textColorsSpace != "rgb") {
				pageView.findViewById<MaterialTextView>(R.id.internal_text_view).setTextColor(Color.rgb(255, 255, 255))
			} else {
				pageView.findViewById<MaterialTextView>(R.id.internal_text_view).setTextColor(
					Color.rgb(textColors[0], textColors[1], textColors[2])
				)
			}
			findViewById<View>(R.id.toolbar).visibility = View.GONE
			// The progress bar and exit button appear only if settings gave them a position.
			if (fpbAppears) fpb.show()
			if (fullscreenExitFabAppears) fullscreenExitFab.show()
			return true
		}
		if (item.itemId == R.id.action_jump_to_page) {
			// The dialog is shown first, because an AlertDialog's content views are installed when
			// it is shown; findViewById would find nothing before that.
			chapterListSelectorCompiled.show()
			val slider = chapterListSelectorCompiled.findViewById<Slider>(R.id.new_list_slider)!!
			slider.value = (currentlyPage + 1 - skipPagesFromBegin).toFloat()
			return true
		}
		// Flips the tapped filter, copies it to the loader, stores all three filter flags, and
		// rebuilds the visible window so the change takes effect.
		if (item.itemId == R.id.action_make_pictures_more_dark
			|| item.itemId == R.id.action_make_pictures_inverted
			|| item.itemId == R.id.action_make_pictures_grayscale) {
			item.setChecked(!item.isChecked)
			when {
				item.itemId == R.id.action_make_pictures_more_dark -> {
					loader.applyDarkFilter = item.isChecked
				}
				item.itemId == R.id.action_make_pictures_inverted -> {
					loader.applySmartInvertFilter = item.isChecked
				}
				item.itemId == R.id.action_make_pictures_grayscale -> {
					loader.applyGrayscaleFilter = item.isChecked
				}
			}
			ApplicationSettingsManager.settings.edit()
				.putBoolean("apply_filter_dark", loader.applyDarkFilter)
				.putBoolean("apply_filter_invert", loader.applySmartInvertFilter)
				.putBoolean("apply_filter_grayscale", loader.applyGrayscaleFilter)
				.apply()
			
			regeneratePages(false)
			
			return true
		}
		if (item.itemId == R.id.action_settings_for_effects) {
			// Shown first so its views exist. The slider is then filled from the loader's
			// fraction, so 0.4 shows as 40.
			pictureEffectsSettings.show()
			val darkStrengthElement = pictureEffectsSettings.findViewById<SettingsElement>(R.id.settings_effects_dark_effect_strength)!!
			darkStrengthElement.sliderValue = (loader.darkFilterIntensity * 100.0).toFloat()
			return true
		}
		
		return super.onOptionsItemSelected(item)
	}
	
	/**
	 * Enables the jump item only for chapters with more than 2 pages; otherwise its title colour
	 * gets half alpha and its icon alpha 128.
	 */
	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		val menuItem = menu.findItem(R.id.action_jump_to_page)
		val color = ResourcesCompat.getColor(resources, R.color.snackbar_text_color, null)
		val active = contents!!.size > 2
		val alpha = floatArrayOf(
			if (active) 1f else 0.5f
		)
		val newTitle = menuItem.title as SpannableString
		// Splits the packed ARGB colour into channels. An inactive item with colour 0xFFEEEEEE
		// becomes argb(127, 0xEE, 0xEE, 0xEE), since 0.5 × 255 truncates to 127.
		val red: Int = color shr 16 and 0xFF
		val green: Int = color shr 8 and 0xFF
		val blue: Int = color and 0xFF
		val span =
			ForegroundColorSpan(Color.argb((alpha[0] * 255).toInt(), red, green, blue))
		newTitle.setSpan(span, 0, newTitle.length, 0)
		menuItem.title = newTitle
		menuItem.setEnabled(active)
		val drawable = menuItem.icon!!
		drawable.alpha = if (active.not()) 128 else 255
		return super.onPrepareOptionsMenu(menu)
	}
	
	override fun onResume() {
		super.onResume()
		// Brings both progress bars in line with the current page on return.
		setProgressForPBs(currentlyPage - skipPagesFromBegin)
	}
	
	/**
	 * Stores the keys that onCreate reads back when savedInstanceState is non-null; the scroll
	 * offset is taken live from the page view.
	 */
	public override fun onSaveInstanceState(outState: Bundle) {
		outState.putInt("chapterNum", chapterNum)
		outState.putInt("beginChapterNum", beginChapterNum)
		outState.putInt("endChapterNum", endChapterNum)
		outState.putInt("scrollY", pageView.pageScrollY)
		outState.putInt("currentlyPage", currentlyPage)
		outState.putInt("titleNum", titleNum)
		super.onSaveInstanceState(outState)
	}
	
	/**
	 * Replaces contents with a fresh array and requests the current page and its neighbours,
	 * clipped at the chapter ends. The regenerate flag is passed to every request.
	 */
	fun regeneratePages(regenerate: Boolean) {
		contents = arrayOfNulls(loader.chapterLength)
		
		// A local copy serves as the loop counter, so the activity's currentlyPage is not changed.
		var currentlyPage = currentlyPage
		val length = loader.chapterLength
		val i: Int
		val f: Int
		when {
			// Middle page: with length 10 and page 5 it requests 4, 5 and 6. A 1-page chapter
			// falls to the last branch and requests only page 0.
			currentlyPage > 0 && currentlyPage < length - 1 -> {
				i = currentlyPage - 1
				currentlyPage += 1
				f = currentlyPage
				currentlyPage = i
			}
			
			currentlyPage == 0 && currentlyPage < length - 1 -> {
				f = currentlyPage + 1
			}
			
			// Last page: with length 10 and page 9 it requests 8 and 9.
			currentlyPage > 0 && currentlyPage == length - 1 -> {
				i = currentlyPage - 1
				f = currentlyPage
				currentlyPage = i
			}
			
			else -> {
				f = currentlyPage
			}
		}
		
		while (currentlyPage < f + 1) {
			loader.addRequest(Request(currentlyPage, regenerate))
			currentlyPage++
		}
	}
	
	/**
	 * Publishes the session's chapter range in the companion's saved bundle, then writes the page,
	 * scroll offset and scrollable length to info.json. The bundle is set even if the write fails.
	 */
	fun saveBitmapNumToJSON() {
		val lastReadStories = Bundle()
		lastReadStories.putInt("first_chapter_opened", beginChapterNum)
		lastReadStories.putInt("chapters_opened", endChapterNum - beginChapterNum + 1)
		saved = lastReadStories
		
		try {
			json.put("lastBitmapNum", currentlyPage)
			
			// On the last visible page the real last index is stored as the bookmark. With 20
			// pages, 3 skipped at the end and page 16, lastBitmapNum is 19 and lastSavedPage is
			// 16.
			if (skipPagesFromEnd > 0) {
				if (currentlyPage == contents!!.size - 1 - skipPagesFromEnd || -1 == contents!!.size - 1 - skipPagesFromEnd) {
					json.put("lastBitmapNum", contents!!.size - 1)
					lastSavedPage = contents!!.size - 1 - skipPagesFromEnd
				} else {
					lastSavedPage = currentlyPage
				}
			} else {
				lastSavedPage = currentlyPage
			}
			json.put("scrollY", pageView.pageScrollY)
			// Scrollable length is the page height minus the display height; a 5000 px page on a
			// 2000 px display gives 3000.
			json.put("scrollLength", pageView.pageHeight - Util.getDisplayHeight(this))
			
			// FileWriter replaces the file's contents with the updated JSON.
			val writer = FileWriter(File(chapterPath, "info.json"))
			writer.append(json.toString())
			writer.flush()
			writer.close()
			// Refreshes the chapter's entry after the write, then marks the bookmark icon as
			// filled.
			ImprovedFolderManager.chapters[chapterNum].update()
			bookmarkButton.setImageDrawable(getDrawableIcon(this, R.drawable.bookmark_icon_filled))
		} catch (e: Exception) {
			Log.e("Reader activity", "JSON-saver throws exception", e)
		}
	}
	
	/**
	 * Initialised when the activity is constructed, before onCreate hands it to the loader.
	 */
	val loaderListener = ReaderActivityListener(this)
	
	companion object {
		/** Chapters opened in the last reader session, read and cleared by MainActivity to refresh those rows. */
		@JvmField
		var saved: Bundle? = null
	}
	
	/**
	 * Both the toolbar bar and the fullscreen bar get the same progress, measured from the first
	 * visible page.
	 */
	fun setProgressForPBs(progress: Int) {
		setProgressCompat(pb, progress, true)
		setProgressCompat(fpb, progress, true)
	}
}
