/*
 * Drives a fullscreen dialog that searches titles on a chosen website and lists the results, and
 * also carries static tint and drawable helpers. Its six fields are typed Any. The MainActivity
 * constructor fills them with the activity, a TitlesFetcher, the inflated layout, a
 * FullscreenDialog, an InternetTitlesAdapter and an array of SupportedWebsite, while the
 * no-argument constructor fills them with drawable resource id arrays for
 * getTintListForDrawableRes. The search icon, the keyboard search action and the reload button all
 * call searchTitles, which clears the fetcher's previous results, sets LOADING and sends a signed
 * HTTP request whose callback wraps this dialog. SearchTitlesRunnable later sets LOADED and
 * refreshes the adapter, or sets FAILED, and setLoadStatus shows or hides the list, controls,
 * reload view and progress to match.
 */
package dev.renronex.redm.activities.main.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff.Mode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatDrawableManager.getPorterDuffColorFilter
import androidx.appcompat.widget.DrawableUtils.canSafelyMutateDrawable
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.ThemeUtils.getDisabledThemeAttrColor
import androidx.appcompat.widget.ThemeUtils.getThemeAttrColor
import androidx.appcompat.widget.ThemeUtils.getThemeAttrColorStateList
import androidx.core.content.ContextCompat.getColorStateList
import androidx.core.graphics.ColorUtils.compositeColors
import androidx.core.graphics.createBitmap
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.divider.MaterialDivider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

import dev.renronex.fullscreendialog.FullscreenDialog
import dev.renronex.photoview.PhotoViewAttacherCallback
import dev.renronex.redm.R
import dev.renronex.redm.activities.main.MainActivity
import dev.renronex.redm.adapters.InternetTitlesAdapter
import dev.renronex.redm.internet.GeneralInternetHelper
import dev.renronex.redm.internet.SupportedWebsite
import dev.renronex.redm.internet.TitlesFetcher
import dev.renronex.redm.internet.TitlesSearchRequestCallback
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.manager.FolderSelectAdapter
import dev.renronex.redm.storages.TitleIconStorage
import dev.renronex.redm.views.SettingsElement
import dev.renronex.redm.views.storagebars.StorageBar

import dev.renronex.redm.internet.GeneralInternetHelper.buildLink
import dev.renronex.redm.helpers.colorizeDrawable

@SuppressLint("RestrictedApi")
class TitlesFetchDialog {
    /**
     * States that setLoadStatus maps onto the dialog's views; NONE is set once at construction,
     * LOADING by searchTitles, and LOADED or FAILED by SearchTitlesRunnable.
     */
    enum class LoadStatus {
        NONE,
        LOADING,
        LOADED,
        FAILED
    }

    companion object {
        /**
         * A negative attribute id in a state set matches when that state is absent, so this set
         * matches any view that is not enabled.
         */
        private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
        private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
        private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
        /**
         * An empty state set matches every state, so it has to be the last entry of a
         * ColorStateList or the entries after it would never be reached.
         */
        private val EMPTY_STATE_SET = IntArray(0)

        // =========
        // FUNCTIONS
        // =========
        @JvmStatic
        fun arrayContains(haystack: IntArray, needle: Int): Boolean {
            // Linear scan that stops at the first equal value; an empty haystack returns false.
            for (i in haystack) {
                if (i == needle) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun createButtonColorStateList(context: Context, baseColor: Int): ColorStateList {
            // states and colors are parallel arrays, and ColorStateList returns the color of the
            // first state set that matches, so a disabled view that is also pressed gets the
            // disabled color because index 0 is checked before index 1.
            val states = arrayOfNulls<IntArray>(4)
            val colors = IntArray(4)
            val colorControlHighlight =
                getThemeAttrColor(context, androidx.appcompat.R.attr.colorControlHighlight)
            // Disabled state
            states[0] = DISABLED_STATE_SET
            colors[0] = getDisabledThemeAttrColor(
                context,
                androidx.appcompat.R.attr.colorButtonNormal
            )

            // Pressed state: mix pressed color
            states[1] = PRESSED_STATE_SET
            // compositeColors lays the theme highlight over the base color, so pressed and focused
            // show the base tinted by the highlight; with a base of 0 the result is the highlight
            // over transparent.
            colors[1] = compositeColors(colorControlHighlight, baseColor)

            // Focused state: mix focused color
            states[2] = FOCUSED_STATE_SET
            colors[2] = compositeColors(colorControlHighlight, baseColor)

            // Default enabled state
            states[3] = EMPTY_STATE_SET
            colors[3] = baseColor

            return ColorStateList(states, colors)
        }

        @JvmStatic
        @SuppressLint("PrivateResource")
        fun getRatingBarLayerDrawable(
            resourceManager: ResourceManagerInternal,
            context: Context,
            dimenResId: Int
        ): LayerDrawable {
            // Both star layers are drawn at this pixel size, so the tiled progress layer repeats
            // in steps of exactly one star width.
            val dimen = context.resources.getDimensionPixelSize(dimenResId)
            val starDrawable: Drawable? =
                resourceManager.getDrawable(context, R.drawable.abc_star_black_48dp)
            val starSecondaryDrawable: Drawable? =
                resourceManager.getDrawable(context, R.drawable.abc_star_half_black_48dp)

            val starBaseDrawable: Drawable?
            val starTiledDrawable: Drawable

            // A bitmap star already at the target size is used as is; anything else is rasterized
            // into a new bitmap below. Both star drawables must resolve, since a null reaches the
            // else branch and the non-null assertion there throws.
            if (starDrawable is BitmapDrawable
                && starDrawable.intrinsicWidth == dimen
                && starDrawable.intrinsicHeight == dimen
            ) {
                starBaseDrawable = starDrawable
                // A second BitmapDrawable around the same bitmap has its own tile mode, so setting
                // REPEAT on it leaves the background layer drawn as a single star.
                starTiledDrawable = BitmapDrawable(starDrawable.bitmap)
            } else {
                val bitmap = createBitmap(dimen, dimen)
                val canvas = Canvas(bitmap)
                starDrawable!!.setBounds(0, 0, dimen, dimen)
                starDrawable.draw(canvas)

                starBaseDrawable = BitmapDrawable(bitmap)

                starTiledDrawable = BitmapDrawable(bitmap)
            }

            // Repeating horizontally lets one star bitmap fill the whole width of the progress
            // layer as a row of stars.
            starTiledDrawable.setTileModeX(Shader.TileMode.REPEAT)

            val starSecondaryBaseDrawable: Drawable?
            if (starSecondaryDrawable is BitmapDrawable
                && starSecondaryDrawable.intrinsicWidth == dimen
                && starSecondaryDrawable.intrinsicHeight == dimen
            ) {
                starSecondaryBaseDrawable = starSecondaryDrawable
            } else {
                val bitmap = createBitmap(dimen, dimen)
                val canvas = Canvas(bitmap)
                starSecondaryDrawable!!.setBounds(0, 0, dimen, dimen)
                starSecondaryDrawable.draw(canvas)
                starSecondaryBaseDrawable = BitmapDrawable(bitmap)
            }

            // Layer order is background, secondary progress, progress, with the tiled star on top
            // so the filled part draws over the other two.
            val ratingBarLayerDrawable: LayerDrawable =
                LayerDrawable(arrayOf(starBaseDrawable, starSecondaryBaseDrawable, starTiledDrawable))

            // A ProgressBar or RatingBar finds its layers by these ids, not by index, so the ids
            // must match the layer roles set above.
            ratingBarLayerDrawable.setId(0, android.R.id.background)
            ratingBarLayerDrawable.setId(1, android.R.id.secondaryProgress)
            ratingBarLayerDrawable.setId(2, android.R.id.progress)

            return ratingBarLayerDrawable
        }

        @JvmStatic
        @SuppressLint("RestrictedApi")
        fun setPorterDuffColorFilter(drawable: Drawable, color: Int, mode: Mode?) {
            // The drawable is mutated only when that is allowed, so the filter stays off other
            // drawables sharing its state; otherwise the filter goes onto the drawable as given. A
            // null mode falls back to SRC_IN.
            val originalDrawable = if (canSafelyMutateDrawable(drawable)) { drawable.mutate() } else drawable
            originalDrawable.colorFilter = getPorterDuffColorFilter(color, mode ?: Mode.SRC_IN)
        }
    }

    // Drawable resource id groups used for tint lookups
    constructor() {
        // On this instance getTintListForDrawableRes reads fetcher, titlesAdapter and
        // supportedWebsites back as IntArray, so those three arrays decide which drawables get the
        // grouped tints.
        this.context = intArrayOf(2131230836, 2131230834, 2131230760)
        // Ids in this group get the theme's colorControlNormal tint list.
        this.fetcher = intArrayOf(
            2131230784,
            R.drawable.abc_seekbar_tick_mark_material,
            R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
            R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha,
            R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        )
        this.fetcherView = intArrayOf(
            2131230833,
            2131230835,
            2131230777,
            R.drawable.abc_text_cursor_material,
            2131230830,
            2131230831,
            2131230832
        )
        this.fetcherFullscreenDialog =
            intArrayOf(2131230809, R.drawable.abc_cab_background_internal_bg, 2131230808)
        // Ids in this group get the abc_tint_default color list.
        this.titlesAdapter =
            intArrayOf(R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material)
        // Ids in this group get the abc_tint_btn_checkable color list.
        this.supportedWebsites = intArrayOf(
            R.drawable.abc_btn_check_material,
            R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim,
            R.drawable.abc_btn_radio_material_anim
        )
    }

    constructor(
        context: NestedScrollView,
        fetcher: SettingsElement,
        fetcherView: SettingsElement,
        fetcherFullscreenDialog: SettingsElement,
        titlesAdapter: MaterialTextView,
        supportedWebsites: MaterialDivider,
        bar: StorageBar
    ) {
        this.context = context
        this.fetcher = fetcher
        this.fetcherView = fetcherView
        this.fetcherFullscreenDialog = fetcherFullscreenDialog
        this.titlesAdapter = titlesAdapter
        this.supportedWebsites = supportedWebsites
    }

    /**
     * The dialog form: fetcher is the TitlesFetcher that runs requests, fetcherView the inflated
     * layout, fetcherFullscreenDialog the FullscreenDialog, titlesAdapter the result adapter and
     * supportedWebsites the site list.
     */
    constructor(activity: MainActivity) {
        // Kept as Any and cast back to MainActivity when the empty search bar needs a new
        // placeholder.
        this.context = activity
        // The same TitlesFetcher is shared by the adapter, the search request and its callback, so
        // all of them see one result list and one current site.
        this.fetcher = TitlesFetcher(activity)

        val dialogView: View =
            LayoutInflater.from(activity).inflate(R.layout.dialog_main_titles_fetch, null)

        // Every later view lookup, including those in setLoadStatus and searchTitles, starts from
        // this root.
        this.fetcherView = dialogView

        // The builder's dialog, built from the same view, is created and then discarded; only the
        // FullscreenDialog returned by run is kept, with dialogView as its content.
        this.fetcherFullscreenDialog =
            MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered).apply {
                setTitle(R.string.ttl_titles_download_dialog)
                setIcon(
                    colorizeDrawable(
                        activity,
                        R.drawable.download_chapter_icon,
                        R.color.icons_color
                    )
                )
                setView(dialogView)
                setCancelable(false)
                setNegativeButton(R.string.btn_close, null)
            }.create().run {
                // setLoadStatus drives this dialog's progress indicator, and dismiss casts this
                // field back to FullscreenDialog.
                FullscreenDialog().apply {
                    setTitleRes(R.string.ttl_titles_download_dialog)
                    contentView = dialogView
                }
            }

        // The adapter is given the same TitlesFetcher the searches run on, so it can read the results
        // that fetcher collects.
        this.titlesAdapter = InternetTitlesAdapter(activity, this.fetcher as TitlesFetcher)

        // searchTitles indexes this array with the spinner's selected position, so its order has
        // to match the spinner's entries; position 1 picks the second entry's site. Entry 0's site
        // is the one preset on the fetcher below.
        supportedWebsites = arrayOf(
            SupportedWebsite("MangaFire", false, "mangafire.to"),
            SupportedWebsite("MangaLib", true, "mangalib.me"),
            SupportedWebsite("Com-x.Life", false, "com-x.life")
        )

        val searchBarLayout = dialogView.findViewById<TextInputLayout>(R.id.search_bar_layout).apply {
            // The search icon stays hidden until the text watcher sees more than one character.
            isEndIconVisible = false
            placeholderText = activity.getString(
                R.string.plh_title_fetch_dialog_search_bar, TitleIconStorage.getRandomName()
            )

            setEndIconOnClickListener { searchTitles() }
        }

        dialogView.findViewById<Button>(R.id.fetch_dialog_reload_button).apply {
            setOnClickListener { searchTitles() }
        }

        dialogView.findViewById<TextInputEditText>(R.id.search_bar_input).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // The text is read again through fetcherView on each change. The icon shows at two
                // or more characters, the same minimum the keyboard search enforces: "a" hides it
                // and "ab" shows it. Clearing the field draws a fresh random name into the
                // placeholder.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val inputLayout =
                        (fetcherView as View).findViewById<TextInputLayout>(R.id.search_bar_layout)

                    inputLayout.isEndIconVisible =
                        ((fetcherView as View).findViewById<TextInputEditText>(R.id.search_bar_input).text!!.length > 1)

                    if ((fetcherView as View).findViewById<TextInputEditText>(R.id.search_bar_input).text!!.isEmpty()) {
                        searchBarLayout.placeholderText =
                            (context as MainActivity).getString(
                                R.string.plh_title_fetch_dialog_search_bar,
                                TitleIconStorage.getRandomName()
                            )
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            // Returning false for other actions, and for a search under two characters, leaves the
            // key to the editor's default handling instead of starting a search.
            setOnEditorActionListener searchKeyboard@{ v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if ((fetcherView as View).findViewById<TextInputEditText>(R.id.search_bar_input).text!!.length < 2) {
                        return@searchKeyboard false
                    }

                    searchTitles()
                    return@searchKeyboard true
                }

                return@searchKeyboard false
            }
        }

        // Pads the bottom of the result list by the system bar inset so the last rows can scroll
        // clear of it; the insets are returned unconsumed for other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(
            dialogView.findViewById(R.id.fetch_dialog_rv)) { v, insets -> v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom); insets }

        (this.fetcher as TitlesFetcher).changeCurrentlyWebsite("mangafire.to")

        (dialogView.findViewById<RecyclerView>(R.id.fetch_dialog_rv)
                ?: null)?.adapter = this.titlesAdapter as RecyclerView.Adapter<*>

        dialogView.findViewById<RecyclerView>(R.id.fetch_dialog_rv)?.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // Starts with the list and reload view hidden and the search controls enabled.
        this.setLoadStatus(LoadStatus.NONE)

        (dialogView.findViewById<Spinner>(R.id.website_select) ?: null)?.adapter = FolderSelectAdapter(2, this)

        (dialogView.findViewById<Spinner>(R.id.website_select) ?: null)?.setSelection(0, true)
    }

    /**
     * Only an instance from the MainActivity constructor holds a FullscreenDialog here; any other
     * instance fails this cast.
     */
    fun dismiss() = (fetcherFullscreenDialog as FullscreenDialog).dismiss()

    // ==========
    // PROPERTIES
    // ==========
    val context: Any
    /**
     * Each field is Any because the no-argument constructor stores IntArray values and the
     * MainActivity constructor stores dialog objects; every reader casts to the type it expects,
     * and the cast fails with ClassCastException on an instance from the other constructor.
     */
    val fetcher: Any
    val fetcherView: Any
    val fetcherFullscreenDialog: Any
    val titlesAdapter: Any
    val supportedWebsites: Any

    // =================
    // FUNCTIONS - OTHER
    // =================
    fun searchTitles() {
        val fetcherView = this.fetcherView as View
        // The selected position is used directly as an index into supportedWebsites below; the
        // non-null assertion there requires the website spinner to be in the layout.
        val selectedWebsite: Int? = (fetcherView.findViewById<Spinner>(R.id.website_select) ?: null)?.selectedItemPosition
        val website = ((supportedWebsites as Array<*>)[selectedWebsite!!] as SupportedWebsite).site

        val fetcher = this.fetcher as TitlesFetcher
        // The site is switched before settings is read below, and that read supplies both the link
        // and the site passed to the callback.
        fetcher.changeCurrentlyWebsite(website)

        val searchable = fetcherView.findViewById<TextInputEditText>(R.id.search_bar_input).text!!.toString()
        val callback = PhotoViewAttacherCallback(18, this)

        val settings = fetcher.settings as Bundle
        val currentlyWebsite = settings.getString("site", "")

        // Bundle's copy constructor gives a separate mapping, so adding the query here leaves the
        // fetcher's own settings without a "searchable" entry.
        val searchSettings = Bundle(settings)
        searchSettings.putString("searchable", searchable)

        (fetcher.foundTitles as ArrayList<*>).clear()
        setLoadStatus(LoadStatus.LOADING)

        val link = buildLink(
            settings.getString("site", ""),
            settings.getString("site", ""),
            GeneralInternetHelper.LinkType.TITLES,
            searchSettings
        )
        // signRequest works on the builder before build(), so whatever it adds is part of the
        // request that is sent.
        val request = HTTPRequestManager.Request.Builder(link)
        request.callback = TitlesSearchRequestCallback(callback, currentlyWebsite, fetcher)
        TitlesFetcher.signRequest(request, settings)
        HTTPRequestManager.request(request.build())
    }

    /**
     * Each state sets all four views and the progress indicator, so the dialog never keeps a mix
     * of two states. Only LOADING disables the search bar and website picker and runs the
     * indeterminate progress; only LOADED shows the list; only FAILED shows the reload view. The
     * casts require an instance from the MainActivity constructor.
     */
    fun setLoadStatus(loadStatus: LoadStatus) {
        val fullscreenDialog = fetcherFullscreenDialog as FullscreenDialog
        val dialogLayout = fetcherView as View
        when (loadStatus) {
            LoadStatus.LOADED -> {
                fullscreenDialog.setProgressIndeterminate(false)

                dialogLayout.findViewById<View>(R.id.fetch_dialog_rv).visibility = View.VISIBLE
                dialogLayout.findViewById<View>(R.id.search_bar_layout).isEnabled = true
                dialogLayout.findViewById<View>(R.id.website_layout).isEnabled = true
                dialogLayout.findViewById<View>(R.id.fetch_dialog_reload).visibility = View.GONE
            }

            LoadStatus.LOADING -> {
                fullscreenDialog.setProgressIndeterminate(true)

                dialogLayout.findViewById<View>(R.id.fetch_dialog_rv).visibility = View.GONE
                dialogLayout.findViewById<View>(R.id.search_bar_layout).isEnabled = false
                dialogLayout.findViewById<View>(R.id.website_layout).isEnabled = false
                dialogLayout.findViewById<View>(R.id.fetch_dialog_reload).visibility = View.GONE
            }

            LoadStatus.FAILED -> {
                fullscreenDialog.setProgressIndeterminate(false)

                dialogLayout.findViewById<View>(R.id.fetch_dialog_rv).visibility = View.GONE
                dialogLayout.findViewById<View>(R.id.search_bar_layout).isEnabled = true
                dialogLayout.findViewById<View>(R.id.website_layout).isEnabled = true
                dialogLayout.findViewById<View>(R.id.fetch_dialog_reload).visibility = View.VISIBLE
            }

            LoadStatus.NONE -> {
                fullscreenDialog.setProgressIndeterminate(false)

                dialogLayout.findViewById<View>(R.id.fetch_dialog_rv).visibility = View.GONE
                dialogLayout.findViewById<View>(R.id.search_bar_layout).isEnabled = true
                dialogLayout.findViewById<View>(R.id.website_layout).isEnabled = true
                dialogLayout.findViewById<View>(R.id.fetch_dialog_reload).visibility = View.GONE
            }
        }
    }

    /**
     * Checks the id against single ids first and then the three id groups, in order, and the first
     * match wins; an unmatched id returns null. A null context returns null for an unmatched id
     * but throws at the non-null assertion once an id matches. The group lookups require an
     * instance from the no-argument constructor.
     */
    fun getTintListForDrawableRes(context: Context?, resId: Int): ColorStateList? {
        var tintList: ColorStateList? = null

        if (resId == R.drawable.abc_edit_text_material) {
            tintList = getColorStateList(context!!, R.color.abc_tint_edittext)
        } else if (resId == 2131230826) {
            tintList = getColorStateList(context!!, R.color.abc_tint_switch_track)
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val switchThumbColor = getThemeAttrColorStateList(context!!, R.attr.colorSwitchThumbNormal)
            // A stateful theme thumb list supplies its own disabled and default colors; only the
            // checked color comes from colorControlActivated.
            if (switchThumbColor != null && switchThumbColor.isStateful) {
                states[0] = DISABLED_STATE_SET
                colors[0] = switchThumbColor.getColorForState(states[0], 0)
                states[1] = CHECKED_STATE_SET
                colors[1] = getThemeAttrColor(context, R.attr.colorControlActivated)
                states[2] = EMPTY_STATE_SET
                colors[2] = switchThumbColor.defaultColor
            } else {
                // Use the normal thumb color and the disabled (not activated)
                // alpha value to set the different states
                states[0] = DISABLED_STATE_SET
                colors[0] = getDisabledThemeAttrColor(context!!, R.attr.colorSwitchThumbNormal)
                states[1] = CHECKED_STATE_SET
                colors[1] = getThemeAttrColor(context, R.attr.colorControlActivated)
                states[2] = EMPTY_STATE_SET
                colors[2] = getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            }
            // The entries run disabled, checked, then default, so a disabled checked switch gets
            // the disabled color.
            tintList = ColorStateList(states, colors)
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            tintList = createButtonColorStateList(
                context!!,
                getThemeAttrColor(context, R.attr.colorButtonNormal)
            )
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            // A base of 0 leaves the enabled borderless button untinted, while pressed and focused
            // still show the highlight.
            tintList = createButtonColorStateList(context!!, 0)
        } else if (resId == R.drawable.abc_btn_colored_material) {
            tintList = createButtonColorStateList(
                context!!,
                getThemeAttrColor(context, R.attr.colorAccent)
            )
        } else if (resId == 2131230821 || resId == R.drawable.abc_spinner_textfield_background_material) {
            tintList = getColorStateList(
                context!!, R.color.abc_tint_spinner
            )
        } else if (arrayContains(this.fetcher as IntArray, resId)) {
            tintList = getThemeAttrColorStateList(context!!, R.attr.colorControlNormal)
        } else if (arrayContains(this.titlesAdapter as IntArray, resId)) {
            tintList = getColorStateList(context!!, R.color.abc_tint_default)
        } else if (arrayContains(this.supportedWebsites as IntArray, resId)) {
            tintList = getColorStateList(context!!, R.color.abc_tint_btn_checkable)
        } else if (resId == R.drawable.abc_seekbar_thumb_material) {
            tintList = getColorStateList(context!!, R.color.abc_tint_seek_thumb)
        }

        return tintList
    }
}
