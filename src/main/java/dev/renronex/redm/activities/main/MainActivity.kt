/*
 * Runs the main screen of the app. It builds one of three navigation layouts, depending on which
 * navigation view the inflated layout contains: a navigation rail, a large side navigation view,
 * or a bottom bar. It then moves the floating action button to fit that layout and keeps
 * system-bar insets applied to the bars, lists and snackbars. The options menu and the back button
 * switch an edit mode that is kept in ImprovedFolderManager. turnUiOff and turnUiOn swap the menu
 * items, slide the navigation view out or back in, and attach or detach a selection listener on
 * the current list's adapter. At startup it shows at most one of three snackbars: a bug report, a
 * new-year greeting or a translation request. It also drives in-app updates and mirrors a few
 * settings. Most snackbars are stored in the shared snackbar field and are followed by
 * updateOnApplyInsetsForSnackbar. Both turnUiOff and turnUiOn need optionsMenu, which exists only
 * after onCreateOptionsMenu.
 */
package dev.renronex.redm.activities.main

import dev.renronex.redm.helpers.UiHelper.makeWithIcon
import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.helpers.getStatusDrawableIcon
import dev.renronex.redm.helpers.validateHW
import dev.renronex.redm.helpers.Util
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import dev.renronex.redm.R
import dev.renronex.redm.RMApplication
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragment
import dev.renronex.redm.activities.main.ui.ChaptersDownloadDialog
import dev.renronex.redm.activities.main.ui.TitlesFetchDialog
import dev.renronex.redm.activities.reader.ReaderActivity
import dev.renronex.redm.activities.settings.SettingsActivity
import dev.renronex.redm.adapters.ChaptersAdapter
import dev.renronex.redm.compats.ApplicationCompat
import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.adapters.InternetChaptersAdapter
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.adapters.TitlesAdapter
import dev.renronex.redm.databinding.ActivityMainBinding
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.helpers.UpdateState
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.preferences.ApplicationSettingsManager
import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Locale

/**
 * Every view lookup below goes through binding or findViewById, so onCreate must inflate binding
 * before any other method here touches the views.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Created in onCreate and handed to ApplicationTask when archives come back from request code
     * 1.
     */
    lateinit var fManager: ImprovedFolderManager
    lateinit var binding: ActivityMainBinding
    /**
     * The snackbar that was built most recently; updateOnApplyInsetsForSnackbar positions only
     * this one, and the edit-mode selection listener dismisses it and sets it back to null.
     */
    var snackbar: Snackbar? = null
    /**
     * Created in onCreate; its chapterCallback and its adapter's callback are given one shared
     * ChapterProgressListener.
     */
    var downloadDialog: ChaptersDownloadDialog? = null
    /**
     * True for the navigation rail and for the large navigation view, false for the bottom bar; it
     * decides insets, FAB margins, the slide direction in turnUiOff and the snackbar offset.
     */
    @JvmField
    var isBigInterface = false
    /**
     * Set only when the layout has big_nav_view; openTitle uses it to choose which menu to
     * navigate through.
     */
    @JvmField
    var isDesktopInterface = false
    /**
     * Written to the saved instance state so that, after the activity is recreated, the
     * translation snackbar is not shown again.
     */
    var translationHelpRequestShowed = false
    /**
     * Holds [skip_pages_begin, skip_pages_end]; it is filled in onCreate and kept current by the
     * preference listener.
     */
    val lastSavedSkipPages = intArrayOf(0, 0)
    /**
     * Mirrors the remove_chapters_icons setting; the preference listener updates it.
     */
    var lastSavedPicturesMode = false
    /**
     * Kept in a field so that onDestroy can unregister the same instance it registered; a new
     * instance would not match.
     */
    var sharedPreferenceChangeListener: OnSharedPreferenceChangeListener? = null
    /**
     * Null until onCreateOptionsMenu runs; turnUiOff and turnUiOn dereference it with !!, so
     * calling them earlier throws.
     */
    var optionsMenu: Menu? = null
    /**
     * Built in onCreate from the three top-level destinations and reused by onSupportNavigateUp.
     */
    var mAppBarConfiguration: AppBarConfiguration? = null
    /**
     * Set to the rail or the bottom bar; it stays null when the large navigation view is used.
     */
    var navigationBarView: NavigationBarView? = null
    /**
     * Set only when the layout contains big_nav_view; otherwise it stays null.
     */
    var bigNavigationView: NavigationView? = null
    lateinit var navigationController: NavController
    /**
     * The launcher is registered as a field so it exists before the activity starts; a cancelled
     * or failed update shows an error snackbar, an accepted one follows its download.
     */
    val updateLauncher = registerForActivityResult(
        StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) {
            showExternallySnackbar(R.string.msg_error_cant_update, R.drawable.error_icon_filled)
        } else MainActivityCallback(this, 0).onActivityResult(result)
    }
    /**
     * Always enabled: outside edit mode it calls finish() itself instead of passing the press on.
     */
    var backPressedCallback: OnBackPressedCallback? = null
    var chapterUnpackMode = 1
    var chapterUnpackSkip = false
    var titlesFetchDialog: TitlesFetchDialog? = null
    var oldNavVisibility = -1

    /**
     * Changes nothing outside API 21 to 27. On those versions the insets come from
     * Util.fixSystemBarInsets rather than from an inset listener. It reads binding, so it must run
     * after the binding is inflated, and it runs again on every configuration change.
     */
    fun fixPaddingsForPreP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val insets = Util.fixSystemBarInsets(
                this, Insets.NONE
            )
            val leftInset = insets.left
            val topInset = insets.top
            val rightInset = insets.right
            val bottomInset = insets.bottom
            // The bottom bar gets no top padding because it sits at the bottom of the screen; the
            // rail fills the full height, so it also gets the top inset.
            if (binding.drawerLayout.findViewById<View?>(R.id.nav_view) != null) {
                if (!isBigInterface) {
                    binding.drawerLayout.findViewById<View>(R.id.nav_view).setPadding(
                        leftInset, 0, rightInset, bottomInset
                    )
                } else {
                    binding.drawerLayout.findViewById<View>(R.id.nav_view).setPadding(
                        leftInset, topInset, rightInset, bottomInset
                    )
                }
            } else if (bigNavigationView != null) {
                val bigNavigationView = bigNavigationView!!
                bigNavigationView.getHeaderView(0).setPadding(
                    leftInset, topInset, rightInset, 0
                )
            }
            // The content area takes only the side insets; the app bar handles the top and the
            // navigation view handles the bottom.
            binding.contentMainLayout.root.setPadding(
                leftInset, 0, rightInset, 0
            )

            // Only in bottom-bar mode does the FAB stay in the main view. If 15 dp converts to 30
            // px and the right inset is 48 px, the right margin becomes 78 px.
            if (!isBigInterface) {
                val layoutParams = binding.fab.layoutParams as MarginLayoutParams
                layoutParams.leftMargin = leftInset
                layoutParams.rightMargin = Util.convertDPToPixels(this, 15f).toInt() + rightInset
                binding.fab.layoutParams = layoutParams
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 returns the chapter archives picked for the selected title; they are
        // queued for unpacking on the UI thread, since the unpack dialog shows from there.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ApplicationCompat.ApplicationTask(fManager, MainOperationsListener(this, 3), data, 5).run()
        }
        // For request code 3, the returned Uri goes to a CompatTask on AsyncExecutor; the Uri is
        // null if no data came back.
        if (requestCode == 3 && resultCode == RESULT_OK) AsyncExecutor.execute(CompatTask(this, 0, data?.data))
    }

    /**
     * The order of steps matters. Edge-to-edge is turned on before the content is set. The binding
     * is inflated before fixPaddingsForPreP. setContentView must come before findNavController,
     * which looks up the nav host in the view tree.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        if (RMApplication.buildVariant != "universal") {
            // Self-updating is disabled for the "universal" build variant
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Disable self updating on older android versions
                // The update manager is shared in UpdateState.manager and is created only once, on
                // first use.
                if (UpdateState.manager == null) UpdateState.manager = AppUpdateManagerFactory.create(this)
                // The update check is asynchronous. A flexible update flow starts, reporting to
                // updateLauncher, only if an update is available and the flexible type is allowed.
                UpdateState.manager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        UpdateState.manager!!.startUpdateFlowForResult(
                            appUpdateInfo, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                        )
                    }
                }
            }
        }

        fManager = ImprovedFolderManager(this)

        // Preload titles cache
        AsyncExecutor.execute({ ImprovedFolderManager.getAllLocalTitles(this) })

        // The dialog is created before the binding. Its adapter is cast to InternetTitlesAdapter,
        // and that cast throws if the adapter is of any other type.
        titlesFetchDialog = TitlesFetchDialog(this)
        (titlesFetchDialog!!.titlesAdapter as InternetTitlesAdapter).callback = InternetTitleListener(0, this)

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setSupportActionBar(binding.toolbar)
        setContentView(view)
        fixPaddingsForPreP()
        // Moves the app bar below the status bar by setting its top margin, and clears the padding
        // the system might add. The insets are returned unconsumed so that other views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarAppbarLayout,  { v, insets ->
            val appBarParams = v.layoutParams as MarginLayoutParams
            appBarParams.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            v.setLayoutParams(appBarParams)
            v.setPadding(0, 0, 0, 0)
            insets
        })

        // recycler_view is looked up on each inset pass because it belongs to the current fragment
        // and may not exist yet.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentMainLayout.root,  { view1: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left
            view1.findViewById<View?>(R.id.recycler_view)?.setPadding(0, 0, insets, 0)
            windowInsets
        })

        // Clears any inset padding on the FAB so its icon stays centred; the insets are passed on
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.fab,  { v, insets ->
            v.setPadding(0, 0, 0, 0)
            insets
        })

        // On API 29 and above, turns off the contrast scrim behind the navigation bar so the
        // edge-to-edge content shows through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) window.isNavigationBarContrastEnforced = false
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val topLevels = intArrayOf(R.id.nav_home, R.id.nav_titles, R.id.nav_chapters)
        // The Up arrow is hidden on these destinations because they are treated as top level.
        val topLevelIds = HashSet<Int>()

        for (i in topLevels.indices)
            topLevelIds.add(topLevels[i])

        mAppBarConfiguration = AppBarConfiguration(topLevelIds)
        navigationController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
        NavigationUI.setupActionBarWithNavController(this, navigationController, mAppBarConfiguration!!)
        // The branch taken depends on which navigation view the inflated layout holds, so the
        // layout resources alone decide between rail, large view and bottom bar.
        if (binding.drawerLayout.findViewById<View>(R.id.nav_view) is NavigationRailView) { // Standard NavigationRail
            navigationBarView = binding.drawerLayout.findViewById<NavigationBarView>(R.id.nav_view)

            // The FAB must be removed from its parent before it is added as the rail header,
            // because a view with a parent cannot be added to another one.
            val fab = binding.mainActivityView.findViewById<View>(R.id.fab)
            (binding.mainActivityView).removeView(fab)
            (navigationBarView as NavigationRailView).addHeaderView(fab)

            NavigationUI.setupWithNavController(binding.drawerLayout.findViewById<NavigationBarView>(R.id.nav_view), navigationController)

            isBigInterface = true
        } else if (binding.drawerLayout.findViewById<View?>(R.id.big_nav_view) != null) { // Big custom NavigationView
            bigNavigationView = binding.drawerLayout.findViewById(R.id.big_nav_view)
            val fab = binding.mainActivityView.findViewById<View>(R.id.fab)
            (binding.mainActivityView).removeView(fab)
            // In the large-view layout, the FAB moves into a coordinator layout inside the
            // inflated drawer header.
            val headerView = bigNavigationView!!.inflateHeaderView(R.layout.nav_header_main)
            val toolbarCL = headerView.findViewById<CoordinatorLayout>(R.id.nav_bar_header_toolbar)
            toolbarCL.addView(fab)

            NavigationUI.setupWithNavController(bigNavigationView!!, navigationController)

            isBigInterface = true
            isDesktopInterface = true
        } else { // BottomNavigationView
            navigationBarView = binding.drawerLayout.findViewById(R.id.nav_view)
            NavigationUI.setupWithNavController(binding.drawerLayout.findViewById<NavigationBarView>(R.id.nav_view), navigationController)

            isBigInterface = false

            // Global layout listeners run on every layout pass, so they follow changes in the
            // bottom bar's height.
            navigationBarView!!.getViewTreeObserver().addOnGlobalLayoutListener(MainActivityGlobalLayoutListener(this))
            navigationBarView!!.getViewTreeObserver().addOnGlobalLayoutListener({
                // Pads the management panel, if it is present, by the bar's height so the bar does
                // not cover it.
                findViewById<View?>(R.id.titles_card_management_panel)?.setPadding(
                    0, 0, 0, navigationBarView!!.getHeight()
                )
                val params = binding.fab.layoutParams as MarginLayoutParams
                // Set only on a change: a new layout pass comes back here.
                if (params.bottomMargin != navigationBarView!!.getHeight()) {
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, navigationBarView!!.getHeight())
                binding.fab.layoutParams = params
                }
            })
        }

        downloadDialog = ChaptersDownloadDialog(this)
        // A single listener serves both the dialog and its adapter, so both report to the same
        // place.
        val chapterDownloadCallback = ChapterProgressListener(1, this)
        downloadDialog!!.chapterCallback = chapterDownloadCallback
        downloadDialog!!.chaptersAdapter?.callback = chapterDownloadCallback

        // The rail or bottom bar avoids display cutouts at top and bottom. The large view's header
        // is padded by the system bars instead. The else branch expects bigNavigationView to be
        // set whenever nav_view is missing.
        if (binding.drawerLayout.findViewById<View?>(R.id.nav_view) != null) ViewCompat.setOnApplyWindowInsetsListener((binding.drawerLayout.findViewById(R.id.nav_view)),  { v, insets ->
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top, 0, insets.getInsets(WindowInsetsCompat.Type.displayCutout()).bottom)
            insets
        })
        else ViewCompat.setOnApplyWindowInsetsListener((bigNavigationView!!.getHeaderView(0)),  { v, insets ->
            // Navigation drawer
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        })

        binding.toolbarAppbarLayout.addOnOffsetChangedListener(MainActivityOffsetListener(this))
        // When the app bar is fully expanded (offset 0), the fast scroller sits at y 0. Otherwise
        // it is pinned to the list's bottom: with a 1200 px list and a 200 px scroller, y becomes
        // 1000.
        binding.toolbarAppbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _: AppBarLayout, verticalOffset: Int ->
            val isVisible = verticalOffset == 0
            val fastScroller = findViewById<View?>(R.id.fast_scroller)
            val recyclerView = findViewById<View?>(R.id.recycler_view)

            if (fastScroller != null && recyclerView != null) fastScroller.setY(
                if (isVisible) 0f
                else (recyclerView.height - fastScroller.height).toFloat()
            )
        })

        navigationController.addOnDestinationChangedListener(MainActivityDestinationListener(this, 0))
        // On each destination change the snackbar offset is recomputed, because it depends on the
        // navigation bar's visibility.
        navigationController.addOnDestinationChangedListener { _: NavController, dest: androidx.navigation.NavDestination, _: Bundle? ->
            updateOnApplyInsetsForSnackbar()

            if (dest.id == R.id.nav_chapters) showFAB(true)
            if (dest.id == R.id.nav_home) (binding.collapsingLayout).setTitle(getString(R.string.app_name))
        }

        // One listener is shared by the app bar and the toolbar; a tap on either expands a
        // collapsed app bar.
        val listener = View.OnClickListener { _: View? ->
            binding.toolbarAppbarLayout.setExpanded(true)
        }

        binding.toolbarAppbarLayout.setOnClickListener(listener)
        binding.toolbar.setOnClickListener(listener)

        validateHW(navigationBarView)
        validateHW(bigNavigationView)

        binding.fab.setOnClickListener(MainActivityClickListener(this, 1))

        // In edit mode, back acts like the close-without-saving menu action. It redraws only the
        // changed rows, from minFromOfChanged to maxToOfChanged inclusive, so 3 to 7 gives 5
        // items. Then it clears the selection and restores the normal UI.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (ImprovedFolderManager.isInEditMode()) { // If in edit mode
                    if (navigationController.currentDestination!!.id == R.id.nav_chapters) {
                        // A value of -1 means no row changed, so no redraw is requested.
                        if (ChaptersFragment.minFromOfChanged != -1) {
                            findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRangeChanged(
                                ChaptersFragment.minFromOfChanged, ChaptersFragment.maxToOfChanged - ChaptersFragment.minFromOfChanged + 1
                            )
                        }

                        ChaptersAdapter.selectedItems.clear()
                    } else if (navigationController.currentDestination!!.id == R.id.nav_titles) {
                        if (TitlesFragment.minFromOfChanged != -1) {
                            findViewById<RecyclerView>(R.id.titles_rv).adapter!!.notifyItemRangeChanged(
                                TitlesFragment.minFromOfChanged, TitlesFragment.maxToOfChanged - TitlesFragment.minFromOfChanged + 1
                            )
                        }

                        TitlesAdapter.selectedItems.clear()
                    }

                    ImprovedFolderManager.disableEditMode(0, false)
                    turnUiOn()
                } else finish()
            }
        }

        // Bound to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback!!)

        // A pending bug file takes priority. Otherwise the new-year greeting is shown, otherwise
        // the translation request. At most one of these appears.
        if (File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs/.unreported").exists()) { // Unreported bug info exists
            snackbar = makeWithIcon(this, findViewById<View>(R.id.main_activity_view), R.string.err_has_bugs, Snackbar.LENGTH_LONG, R.drawable.sad_face_icon_filled)
            updateOnApplyInsetsForSnackbar()

            // The whole file is read through a read-only memory map and decoded with the
            // platform's default charset. If reading fails, the text stays empty.
            var bugReport = ""
            val reportFile = File(ImprovedFolderManager.getApplicationDataFolder(4), "bugs/.unreported")
            try {
                FileInputStream(reportFile).use { fis ->
                    val fc = fis.channel
                    val bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())
                    bugReport = Charset.defaultCharset().decode(bb).toString()
                }
            } catch (k: Exception) {
                Log.e("BugHunter", "Error when try to open unreported info", k)
            }

            // An empty or unreadable report leaves the snackbar without a Report action.
            if (!bugReport.isEmpty()) {
                val reportText = bugReport
                // The action offers the report text as plain text through the system share
                // chooser.
                snackbar?.setAction(
                    getString(R.string.btn_report).uppercase(Locale.getDefault())
                ) { _: View? ->
                    startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, reportText), null
                        )
                    )
                }
            }

            snackbar?.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {})

            snackbar?.show()
        } else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 && Calendar.getInstance().get(Calendar.MONTH) == Calendar.JANUARY || Calendar.getInstance().get(
                Calendar.DAY_OF_MONTH
            ) == 31 && Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
        ) { // New year
            // Reached on 1 January or on 31 December: because && binds tighter than ||, the
            // condition reads as one of those two dates.
            snackbar = makeWithIcon(this, findViewById<View>(R.id.main_activity_view), R.string.msg_happy_new_year, Snackbar.LENGTH_SHORT, R.drawable.celebration_icon_filled)
            updateOnApplyInsetsForSnackbar()
            snackbar?.show()
        } else {
            // For these four languages the request is skipped and the flag stays false.
            when (Locale.getDefault().language) {
                "be", "en", "ru", "uk" -> translationHelpRequestShowed = false
                else -> {
                    // Snackbar: request translation help
                    if (savedInstanceState == null || !savedInstanceState.getBoolean("translationHelpRequestShowed")) {
                        snackbar = makeWithIcon(this, findViewById<View>(R.id.main_activity_view), R.string.msg_translation_help, Snackbar.LENGTH_LONG, R.drawable.translation_icon)
                        updateOnApplyInsetsForSnackbar()
                        snackbar?.setAction(getString(R.string.btn_more).uppercase(Locale.getDefault())) { _: View? ->
                            MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered)
                                .setIcon(getDrawableIcon(this, R.drawable.translation_icon))
                                .setTitle(R.string.ttl_translation_request)
                                .setMessage(R.string.msg_translation_help)
                                .setPositiveButton(R.string.btn_ok, null).show()
                        }

                        snackbar?.show()
                    }
                    translationHelpRequestShowed = true
                }
            }
        }

        // Storage permission request
        if (!ApplicationSettingsManager.settings.getBoolean("permissions_accepted", false) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Shown only below KitKat and only until accepted. The dialog cannot be cancelled, so
            // the Accept button is the only way to dismiss it and store the flag.
            MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered).setIcon(getDrawableIcon(this, R.drawable.folder_manage_icon))
                .setTitle(R.string.ttl_storage_permission_dialog)
                .setMessage(R.string.desc_storage_permission_dialog).setCancelable(false).setPositiveButton(R.string.btn_accept) { _, _ ->
                    ApplicationSettingsManager.settings.edit().putBoolean("permissions_accepted", true).apply()
                }.show()
        }

        lastSavedPicturesMode = ApplicationSettingsManager.settings.getBoolean("remove_chapters_icons", false)

        // The array reference is fixed; arraycopy overwrites its two entries, [begin, end], in
        // place.
        System.arraycopy(
            intArrayOf(
                ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0),
                ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)
            ), 0, lastSavedSkipPages, 0, 2
        )

        // Register SharedPreferenceChangeListener
        sharedPreferenceChangeListener = OnSharedPreferenceChangeListener { p: SharedPreferences, k: String? ->
            when (k) {
                "interface_type" -> recreate()
                "remove_chapters_icons" -> {
                    // Make snackbar for force refreshing chapters list
                    Handler().postDelayed({
                        // Built 300 ms after the setting changes, so it does not collide with
                        // another snackbar's animation. The Refresh action only marks the cached
                        // image list as invalid.
                        snackbar = makeWithIcon(this, findViewById<View>(R.id.main_activity_view), R.string.msg_force_refresh_chapters_list, Snackbar.LENGTH_INDEFINITE, R.drawable.refresh_icon_filled)
                        updateOnApplyInsetsForSnackbar()
                        snackbar?.setAction(getString(R.string.btn_refresh).uppercase(Locale.getDefault())) { _: View? -> ImprovedFolderManager.markCachedImageListAsInvalidated() }

                        snackbar?.show()
                    }, 300) // With snackbar animation

                    // The mirrored value updates at once, without waiting for the delayed
                    // snackbar.
                    lastSavedPicturesMode = p.getBoolean(k, false)
                }

                "skip_pages_begin" -> {
                    // Each change to either skip value also marks the cached image list as
                    // invalid.
                    lastSavedSkipPages[0] = p.getInt(k, 0)
                    ImprovedFolderManager.markCachedImageListAsInvalidated()
                }

                "skip_pages_end" -> {
                    lastSavedSkipPages[1] = p.getInt(k, 0)
                    ImprovedFolderManager.markCachedImageListAsInvalidated()
                }
            }
        }

        // onDestroy unregisters this same instance.
        ApplicationSettingsManager.settings.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)

        // After any configuration change the pre-P paddings and the snackbar margin are applied
        // again.
        addOnConfigurationChangedListener {
            fixPaddingsForPreP()
            updateOnApplyInsetsForSnackbar()
        }
    }

    /**
     * Turning on optional icons in MenuBuilder makes icons appear in the overflow menu as well.
     * The settings title is tinted over its whole length, from 0 to its length.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu is MenuBuilder) menu.setOptionalIconsVisible(true)
        menuInflater.inflate(R.menu.menu_main_toolbar, menu)

        val settingsTitle = SpannableString(getString(R.string.action_settings))
        settingsTitle.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources, R.color.snackbar_text_color,  /* theme= */null
                )
            ), 0, settingsTitle.length,  /* flags= */0
        )
        menu!!.findItem(R.id.action_settings).setTitle(settingsTitle)
        menu.findItem(R.id.action_settings).setIcon(
            colorizeDrawable(this, R.drawable.settings_icon, R.color.snackbar_text_color)
        )

        // Stored for turnUiOff and turnUiOn, which need it to swap items and icons.
        optionsMenu = menu

        // The edit item is made visible only on the chapters and titles screens; elsewhere it
        // stays as inflated.
        if (navigationController.currentDestination!!.id == R.id.nav_chapters || navigationController.currentDestination!!.id == R.id.nav_titles) optionsMenu!!.findItem(
            R.id.action_edit_mode
        ).setVisible(true)

        optionsMenu!!.findItem(R.id.action_delete).setIcon(getStatusDrawableIcon(this, R.drawable.delete_icon))
        optionsMenu!!.findItem(R.id.action_close_edit_mode).setIcon(
            getStatusDrawableIcon(this, R.drawable.close_icon)
        )
        optionsMenu!!.findItem(R.id.action_edit_mode).setIcon(getStatusDrawableIcon(this, R.drawable.edit_pen_icon))

        // If edit mode is still on when the menu is rebuilt, as after recreation, the edit UI is
        // applied again with an empty selection.
        if (ImprovedFolderManager.isInEditMode()) {
            turnUiOff()
            TitlesAdapter.selectedItems.clear()
            ChaptersAdapter.selectedItems.clear()
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in onCreate, so a destroyed activity gets no more
        // preference callbacks.
        ApplicationSettingsManager.settings.unregisterOnSharedPreferenceChangeListener(
            sharedPreferenceChangeListener
        )
    }

    /**
     * The selection check looks at the current screen's adapter. Delete is handled only when at
     * least one item is selected; otherwise it falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var itemsHasSelected = false

        if (navigationController.currentDestination!!.id == R.id.nav_chapters) {
            itemsHasSelected = !ChaptersAdapter.selectedItems.isEmpty()
        } else if (navigationController.currentDestination!!.id == R.id.nav_titles) {
            itemsHasSelected = !TitlesAdapter.selectedItems.isEmpty()
        }

        if (item.getItemId() == R.id.action_settings) {
            startActivity(
                Intent(this, SettingsActivity::class.java).setAction("jump.from.menu")
            )

            return true
        } else if (item.getItemId() == R.id.action_edit_mode) { // "Edit" action
            // The first press enters edit mode. A second press leaves it with code 2 for chapters
            // or 1 for titles and true, unlike the 0 and false used by the close action.
            if (!ImprovedFolderManager.isInEditMode()) { // Edit mode has disabled
                ImprovedFolderManager.enableEditMode()

                turnUiOff()

                return true
            }
            // Enabled (needs to disable)
            if (navigationController.currentDestination!!.id == R.id.nav_chapters) ImprovedFolderManager.disableEditMode(
                2, true
            )
            else if (navigationController.currentDestination!!.id == R.id.nav_titles) ImprovedFolderManager.disableEditMode(
                1, true
            )

            turnUiOn()

            return true
        } else if (item.getItemId() == R.id.action_close_edit_mode) { // "Close edit mode without saving changes" action
            // Leaves edit mode first, then redraws only the changed range and clears the
            // selection, as the back callback does.
            ImprovedFolderManager.disableEditMode(0, false)

            // Handle adapters
            if (navigationController.currentDestination!!.id == R.id.nav_chapters) {
                if (ChaptersFragment.minFromOfChanged != -1) {
                    findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRangeChanged(
                        ChaptersFragment.minFromOfChanged,
                        ChaptersFragment.maxToOfChanged - ChaptersFragment.minFromOfChanged + 1
                    )
                }

                ChaptersAdapter.selectedItems.clear()
            } else if (navigationController.currentDestination!!.id == R.id.nav_titles) {
                if (TitlesFragment.minFromOfChanged != -1) {
                    findViewById<RecyclerView>(R.id.titles_rv).adapter!!.notifyItemRangeChanged(
                        TitlesFragment.minFromOfChanged,
                        TitlesFragment.maxToOfChanged - TitlesFragment.minFromOfChanged + 1
                    )
                }

                TitlesAdapter.selectedItems.clear()
            }

            turnUiOn()

            return true
        } else if (item.getItemId() == R.id.action_delete && itemsHasSelected) { // "Delete" action
            if (navigationController.currentDestination!!.id == R.id.nav_chapters) {
                // Deletion runs on AsyncExecutor, and the cached lists are invalidated on the UI
                // thread after deleteItems returns. Edit mode is left at once, without waiting for
                // the deletion to finish.
                val selectedItems = ChaptersAdapter.selectedItems
                AsyncExecutor.execute {
                    ImprovedFolderManager.deleteItems(selectedItems)
                    runOnUiThread { ImprovedFolderManager.markCachedItemListsAsInvalidated() }
                }
            } else if (navigationController.currentDestination!!.id == R.id.nav_titles) {
                val selectedItems = TitlesAdapter.selectedItems
                AsyncExecutor.execute {
                    ImprovedFolderManager.deleteItems(selectedItems)
                    runOnUiThread { ImprovedFolderManager.markCachedItemListsAsInvalidated() }
                }
            }

            if (navigationController.currentDestination!!.id == R.id.nav_chapters) ImprovedFolderManager.disableEditMode(
                2, true
            )
            else if (navigationController.currentDestination!!.id == R.id.nav_titles) ImprovedFolderManager.disableEditMode(
                1, true
            )

            turnUiOn()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Each resume restarts an update flow that the app itself triggered earlier. A downloaded
     * update gets an indefinite snackbar whose action calls completeUpdate.
     */
    override fun onResume() {
        super.onResume()

        // Self-updater
        if (UpdateState.manager == null) UpdateState.manager = AppUpdateManagerFactory.create(this)
        UpdateState.manager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                UpdateState.manager!!.startUpdateFlowForResult(
                    appUpdateInfo, updateLauncher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                )
            }
        }

        if (UpdateState.updateDownloaded) {
            // This snackbar is local and is not stored in the snackbar field, so
            // updateOnApplyInsetsForSnackbar does not position it.
            val updateSnackbar = makeWithIcon(this, findViewById<View>(R.id.main_activity_view), R.string.msg_update_downloaded, Snackbar.LENGTH_INDEFINITE, R.drawable.update_downloading_icon)!!
            updateSnackbar.setAction(updateSnackbar.context.getText(R.string.act_update_install)) { _: View? ->
                UpdateState.manager!!.completeUpdate()
            }
            updateSnackbar.show()
        }

        // ReaderActivity.saved is read once and then cleared before use, so the same saved bundle never
        // triggers a second adapter refresh on a later resume.
        val saved = ReaderActivity.saved
        ReaderActivity.saved = null
        if (saved != null) {
            val firstChapterOpened =
                saved.getInt("first_chapter_opened", -1)

            // -1 means no chapter was opened. With a first chapter of 4 and a count of 3, rows 4,
            // 5 and 6 are redrawn, and only while the chapters screen is showing.
            if (firstChapterOpened != -1) { // Notify adapter that chapters were opened
                val openedChaptersCount =
                    saved.getInt("chapters_opened", 0)

                if (navigationController.currentDestination!!.id == R.id.nav_chapters) {
                    findViewById<RecyclerView>(R.id.chapters_rv).adapter!!.notifyItemRangeChanged(
                        firstChapterOpened, openedChaptersCount
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is written before super so it is part of the same saved state that onCreate
        // reads.
        outState.putBoolean("translationHelpRequestShowed", translationHelpRequestShowed)

        super.onSaveInstanceState(outState)
    }

    /**
     * Top-level destinations have no Up target, so in that case the call falls back to super.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)

        return NavigationUI.navigateUp(navController, mAppBarConfiguration!!)
                || super.onSupportNavigateUp()
    }

    /**
     * The reader gets the selected title's index, the chosen chapter and a Bitmap num that is
     * always 0.
     */
    fun openChapter(chapterNum: Int) { // Handle opening the chapter
        startActivity(
            Intent(this, ReaderActivity::class.java).setAction("jump.from.menu").putExtra("Title num", ImprovedFolderManager.getSelectedTitleIndex()).putExtra("Chapter num", chapterNum).putExtra("Bitmap num", 0)
        )
    }

    /**
     * The title is selected before navigating, so the chapters screen opens on it. Navigating
     * through the menu item keeps the bar's selected item in step with the destination.
     */
    fun openTitle(titleNum: Int) { // Handle opening the title
                    ImprovedFolderManager.selectTitle(titleNum)

                    if (!isDesktopInterface)
                    NavigationUI.onNavDestinationSelected(navigationBarView!!.getMenu().findItem(R.id.nav_chapters), Navigation.findNavController(this, R.id.nav_host_fragment_content_main))
                    else NavigationUI.onNavDestinationSelected(bigNavigationView!!.menu.findItem(R.id.nav_chapters),
                    Navigation.findNavController(this, R.id.nav_host_fragment_content_main))
    }

    /**
     * Replaces the shared snackbar and positions it; updateLauncher calls this when an update is
     * cancelled or fails.
     */
    fun showExternallySnackbar(resourceText: Int, resourceIcon: Int) {
        snackbar = makeWithIcon(this, findViewById<View?>(R.id.main_activity_view), getString(resourceText), Snackbar.LENGTH_SHORT, ContextCompat.getDrawable(this, resourceIcon)!!)
        updateOnApplyInsetsForSnackbar()
        snackbar?.show()
    }

    /**
     * In bottom-bar mode the management panel's right margin is 60 dp while the FAB is shown and
     * 10 dp while it is hidden.
     */
    fun showFAB(shouldShow: Boolean) {
        if (!isBigInterface) {
            val managementPanel = findViewById<View?>(R.id.titles_card_management_panel)
            if (managementPanel != null) {
                val params = managementPanel.layoutParams as MarginLayoutParams
                params.setMargins(params.leftMargin, params.topMargin, Util.convertDPToPixels(this, if (shouldShow) 60f else 10f).toInt(), params.bottomMargin)
                managementPanel.layoutParams = params
            }
        }
        if (shouldShow) binding.fab.show()
        else binding.fab.hide()
    }

    /**
     * Enters the edit UI and needs optionsMenu. The delete icon is dimmed to alpha 130 out of 255.
     * The edit icon becomes a save icon, settings is hidden, and the close and delete items
     * appear.
     */
    fun turnUiOff() {
        val trashDrawable = getStatusDrawableIcon(this, R.drawable.delete_icon)
        trashDrawable.setAlpha(130)
        optionsMenu!!.findItem(
            R.id.action_delete
        ).setIcon(trashDrawable)
        optionsMenu!!.findItem(R.id.action_settings).setVisible(false)
        optionsMenu!!.findItem(R.id.action_edit_mode).setIcon(getStatusDrawableIcon(this, R.drawable.save_icon))
        optionsMenu!!.findItem(R.id.action_close_edit_mode).setVisible(true)
        optionsMenu!!.findItem(R.id.action_delete).setVisible(true)

        (navigationBarView ?: bigNavigationView)!!.animate().setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).translationX(if (!isBigInterface) 0f else -1f * (navigationBarView ?: bigNavigationView)!!.getWidth()).translationY(if (!isBigInterface) (navigationBarView ?: bigNavigationView)!!.getHeight().toFloat() else 0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                (navigationBarView ?: bigNavigationView)!!.isVisible = false
            }
        })

        if (navigationController.currentDestination!!.id == R.id.nav_chapters || navigationController.currentDestination!!.id == R.id.nav_titles) {
            showFAB(false)
            if (navigationController.currentDestination!!.id == R.id.nav_chapters) (binding.collapsingLayout).setTitle(
                getString(R.string.ttl_edit_chapter_list)
            )
            else if (navigationController.currentDestination!!.id == R.id.nav_titles) (binding.collapsingLayout).setTitle(
                getString(R.string.ttl_edit_title_list)
            )
        }

        // While editing, the adapter's listener dismisses the shared snackbar and clears it once
        // the selection becomes empty.
        if (navigationController.currentDestination!!.id == R.id.nav_chapters) (findViewById<RecyclerView>(R.id.chapters_rv).adapter!! as ChaptersAdapter).itemsChangedListener = {
            runOnUiThread {
                if (ChaptersAdapter.selectedItems.isEmpty()) {
                    if (snackbar != null) {
                        snackbar?.dismiss()
                        snackbar = null
                    }
                }
            }
        }
        else if (navigationController.currentDestination!!.id == R.id.nav_titles) (findViewById<RecyclerView>(R.id.titles_rv).adapter!! as TitlesAdapter).itemsChangedListener = {
            runOnUiThread {
                if (TitlesAdapter.selectedItems.isEmpty()) {
                    if (snackbar != null) {
                        snackbar?.dismiss()
                        snackbar = null
                    }
                }
            }
        }

        // The sorting hint replaces whatever snackbar was stored before it.
        snackbar = makeWithIcon(
            this,
            findViewById(R.id.main_activity_view),
            getString(R.string.msg_how_to_sort_items),
            Snackbar.LENGTH_LONG,
            ContextCompat.getDrawable(this, R.drawable.note_icon_filled)!!
        )
        updateOnApplyInsetsForSnackbar()
        snackbar?.show()
    }

    /**
     * Reverses turnUiOff: full alpha, settings shown again, the close and delete items hidden, and
     * the selection listener removed.
     */
    fun turnUiOn() {
        val trashDrawable = getStatusDrawableIcon(this, R.drawable.delete_icon)
        trashDrawable.setAlpha(255)
        optionsMenu!!.findItem(
            R.id.action_delete
        ).setIcon(trashDrawable)
        optionsMenu!!.findItem(R.id.action_settings).setVisible(true)
        optionsMenu!!.findItem(R.id.action_edit_mode).setIcon(getStatusDrawableIcon(this, R.drawable.edit_pen_icon))
        optionsMenu!!.findItem(R.id.action_close_edit_mode).setVisible(false)
        optionsMenu!!.findItem(R.id.action_delete).setVisible(false)

        (navigationBarView ?: bigNavigationView)!!.animate().setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong()).translationX(0f).translationY(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                (navigationBarView ?: bigNavigationView)!!.visibility = View.VISIBLE
            }
        })

        if (navigationController.currentDestination!!.id == R.id.nav_chapters) {
            showFAB(true)
            (binding.collapsingLayout).setTitle(
                ImprovedFolderManager.selectedTitleObject.name
            )
        } else if (navigationController.currentDestination!!.id == R.id.nav_titles) {
            // On the titles screen the FAB icon is reset to the add-title icon.
            showFAB(true)
            binding.fab.setImageDrawable(
                ResourcesCompat.getDrawable(
                    this.resources, R.drawable.add_title_icon,
                    theme
                )
            )
            (binding.collapsingLayout).setTitle(getString(R.string.menu_titles))
        }

        if (navigationController.currentDestination!!.id == R.id.nav_chapters) (findViewById<RecyclerView>(R.id.chapters_rv).adapter!! as ChaptersAdapter).itemsChangedListener = null
        else if (navigationController.currentDestination!!.id == R.id.nav_titles) (findViewById<RecyclerView>(R.id.titles_rv).adapter!! as TitlesAdapter).itemsChangedListener = null
    }

    /**
     * The navigation bar's visibility is passed only in bottom-bar mode. Otherwise 0, the value of
     * View.VISIBLE, is passed, so no inset is added.
     */
    fun updateOnApplyInsetsForSnackbar() {
        updateOnApplyInsetsForSnackbar(if (navigationBarView != null && !isBigInterface) navigationBarView!!.visibility else 0)
    }

    /**
     * Does nothing if there is no snackbar. Below P, the bottom margin is set once from
     * Util.fixSystemBarInsets and no listener is attached. The margin is 10 dp, plus the bottom
     * system-bar inset only when the navigation bar is GONE, as it is after turnUiOff.
     */
    fun updateOnApplyInsetsForSnackbar(navVisibility: Int) {
        if (snackbar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                val insets = Util.fixSystemBarInsets(
                    this, Insets.NONE
                )
                val newLayoutParams = snackbar!!.view.layoutParams as MarginLayoutParams
                newLayoutParams.bottomMargin = Util.convertDPToPixels(this, 10f).toInt() + (if (navVisibility == View.GONE) insets.bottom else 0)
                snackbar!!.view.layoutParams = newLayoutParams
                return
            }
            // navVisibility is captured when the listener is attached. Calling again installs a
            // new listener with the current value.
            ViewCompat.setOnApplyWindowInsetsListener(
                snackbar!!.view,  { v, insets: WindowInsetsCompat ->
                    // Keep the snackbar above the system bar when the navigation bar is hidden
                    val mlp = v.layoutParams as MarginLayoutParams
                    mlp.bottomMargin = Util.convertDPToPixels(this, 10f).toInt() + (if (navVisibility == View.GONE) insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom else 0)
                    v.layoutParams = mlp
                    insets
                })
            // Requests a fresh inset pass so the new listener runs at once rather than waiting for
            // the next inset change.
            ViewCompat.requestApplyInsets(snackbar!!.view)
        }
    }

}
