/*
 * Fills the home screen: a card for the last opened title, a card for its last opened chapter, and
 * a paged carousel of usage hints. onCreateView reads the saved title and chapter indices and
 * registers listeners on the matching info objects. It then either fills the cards at once or
 * marks them loading and fills them through posted or executor tasks; ChapterLoadAction uses flag
 * bits to decide whether and how to redraw the chapter card. setTitleInfo and setChapterInfo draw
 * progress, elevation and icons only once the info reports isPostCreated. The hint position lives
 * in instructionsCurrIndex, survives recreation through the saved state, and is stepped with
 * wrap-around by setInstruction.
 */
package dev.renronex.redm.activities.main.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.CollapsingToolbarLayout
import dev.renronex.redm.R
import dev.renronex.redm.adapters.ChapterUpdateListener
import dev.renronex.redm.adapters.ViewHolderListener
import dev.renronex.redm.compats.CompatTask
import dev.renronex.redm.databinding.FragmentMainHomeBinding
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.helpers.colorizeDrawable
import dev.renronex.redm.helpers.getDrawableIcon
import dev.renronex.redm.helpers.setProgressCompat
import dev.renronex.redm.helpers.setText
import dev.renronex.redm.helpers.validateHW
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.models.ImprovedChapterInfo
import dev.renronex.redm.manager.models.ImprovedTitleInfo
import dev.renronex.redm.preferences.ApplicationSettingsManager
import java.text.DecimalFormat
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds the view binding, the hint carousel state and the title and chapter currently shown, so
 * posted tasks and listeners can redraw the cards through this instance.
 */
class HomeFragment: Fragment() {
    lateinit var binding: FragmentMainHomeBinding
    /**
     * Built in onCreateView with one entry per hint. Its size is the wrap-around bound in
     * setInstruction, and the hint title and description string arrays are indexed by the same
     * position.
     */
    lateinit var instructions: Array<HomeInstruction>
    /**
     * Zero-based position of the shown hint. setInstruction keeps it in 0 until instructions.size
     * - 1, and it is saved under instructionsIndex.
     */
    var instructionsCurrIndex = 0

    /**
     * Added to the shown title's updateListeners and removed in onDestroyView. It is built with a
     * reference to this fragment, so it must not stay attached after the view is gone.
     */
    val titleListener = ViewHolderListener(2, this)
    val chapterListener = ChapterUpdateListener(2, this)

    /**
     * Kept so onDestroyView can detach the listeners from the same objects they were added to.
     */
    var title: ImprovedTitleInfo? = null
    var chapter: ImprovedChapterInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        val view = inflater.inflate(R.layout.fragment_main_home, container, false)
        val binding = FragmentMainHomeBinding.bind(view)
        this.binding = binding

        // With light status bar appearance turned off, the system draws light status bar icons.
        WindowCompat.getInsetsController(requireActivity().window,
                requireActivity().window.decorView).apply { isAppearanceLightStatusBars = false   }

        // Codes 0 and 1 go to the title and chapter cards, and codes 2 and 3 go to the hint
        // buttons below; HomeFragmentClickListener interprets them.
        binding.lastTitle.root.setOnClickListener(HomeFragmentClickListener(this, 0))
        binding.lastTitle.titleCard.validateHW()
        binding.lastTitle.titleProgressPerc.validateHW()
        binding.lastChapter.root.setOnClickListener(HomeFragmentClickListener(this, 1))
        binding.lastChapter.chapterCard.validateHW()
        binding.lastChapter.chapterProgressPerc.validateHW()
        binding.instructionsSecondCard.validateHW()

        // Cleared so no layout text shows before data arrives, or at all when no valid last title
        // is stored.
        binding.lastChapter.chapterName.text = ""
        binding.lastChapter.chapterTitleName.text = ""
        binding.lastChapter.chapterProgress.text = ""
        binding.lastTitle.titleName.text = ""
        binding.lastTitle.titleProgress.text = ""

        // Placeholder icons, replaced by setTitleInfo and setChapterInfo once the info is ready.
        binding.lastTitle.titleIcon.setImageDrawable(colorizeDrawable(this.requireActivity(), R.drawable.book_small_icon, R.color.divider_color))
        binding.lastChapter.chapterIcon.setImageDrawable(colorizeDrawable(this.requireActivity(), R.drawable.manga_small_icon, R.color.divider_color))

        // Fifteen hints in display order, of which only the two download entries show the badge.
        // This order must match the order of the hint title and description string arrays.
        instructions = arrayOf(
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.play_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.title_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.book_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.add_title_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.add_chapter_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.edit_pen_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.icon_select_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.downloadable_title_icon, R.color.icons_color), showBadge = true),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.download_chapter_icon, R.color.icons_color), showBadge = true),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.jump_to_next_icon_filled, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.bookmark_empty_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.zoom_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.swipe_by_tap_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.trim_icon, R.color.icons_color)),
                HomeInstruction(colorizeDrawable(requireContext(), R.drawable.ad_filter_settings_icon, R.color.icons_color))
        )

        // Any value outside 0..1 draws the current hint in place without animation. Here that is
        // the first hint, and onViewStateRestored may redraw a saved one afterwards.
        setInstruction(-1)

        binding.instructionsSecondCardNextButton.setOnClickListener(HomeFragmentClickListener(this, 2))
        binding.instructionsSecondCardBackButton.setOnClickListener(HomeFragmentClickListener(this, 3))

        // Cleared before the lookup so it stays null unless a chapter is found below.
        chapter = null

        // CopyOnWriteArrayList tolerates access from several threads. It is handed to
        // ChapterListLoader, which runs through AsyncExecutor.execute instead of
        // executeOnMainThread.
        val latestChaptersArray = CopyOnWriteArrayList<ImprovedChapterInfo>()

        // Both indices default to -1 when nothing was saved. The range check below rejects -1, so
        // the cards keep only the cleared texts and placeholder icons.
        val lastTitleIndex = ApplicationSettingsManager.positionSettings.getInt("last_title_num", -1)
        val lastChapterIndex = ApplicationSettingsManager.positionSettings.getInt("last_chapter_num", -1)

        // Example: with 3 titles, only indices 0, 1 and 2 pass.
        if (lastTitleIndex >= 0 && lastTitleIndex <= ImprovedFolderManager.titles.size - 1) {
            binding.latestChapterInfoCardTitle.text = binding.latestChapterInfoCardTitle.context.getString(R.string.ttl_latest_chapter_info_continue)
            binding.latestChapterInfoCardContent.visibility = View.VISIBLE
            binding.latestChapterInfoCardEmptyText.visibility = View.GONE
            val titleInfo = ImprovedFolderManager.titles[lastTitleIndex]
            // The contains check keeps the listener from being added twice when onCreateView runs
            // again for the same title.
            if (!titleInfo.updateListeners.contains(titleListener)) {
                titleInfo.updateListeners.add(titleListener)
            }
            title = titleInfo
            // Not post-created means the counts are not ready. setTitleInfo then fills only the
            // name, a CompatTask with code 4 is queued on the progress bar through View.post, and
            // update() is requested.
            if (!titleInfo.isPostCreated) {
                binding.lastTitle.titleProgress.text = binding.lastTitle.titleProgress.context.getString(R.string.msg_loading)
                binding.lastTitle.titleProgressPerc.post(CompatTask(titleInfo, 4, this))
                setTitleInfo(titleInfo, animated = false)
                titleInfo.update()
            } else {
                setTitleInfo(titleInfo, animated = false)
            }

            // When compareWithSelectedTitle returns true, ImprovedFolderManager.chapters is
            // indexed directly with the saved chapter index; otherwise the chapter list is loaded
            // through ChapterListLoader.
            val sameTitle = ImprovedFolderManager.compareWithSelectedTitle(lastTitleIndex)
            // chapter was cleared above and is only assigned further down, so it is null here and
            // the chapter bar always starts indeterminate.
            val chapterNotCreated = this.chapter == null
            binding.lastChapter.chapterProgressPerc.isIndeterminate = chapterNotCreated || !(this.chapter?.isPostCreated ?: false)
            binding.lastChapter.chapterProgress.text = binding.lastChapter.chapterProgress.context.getString(R.string.msg_loading)

            if (sameTitle) {
                // An unset or out-of-range chapter index hides the chapter card and replaces the
                // heading with the unavailable message.
                if (lastChapterIndex >= ImprovedFolderManager.chapters.size || lastChapterIndex < 0) {
                    binding.lastChapter.root.visibility = View.GONE
                    binding.andTitle.text = binding.andTitle.context.getString(R.string.ttl_latest_title_info_chapter_unavailable)
                } else {
                    val returningChapterInfo = ImprovedFolderManager.chapters[lastChapterIndex]
                    if (!returningChapterInfo.updateListeners.contains(chapterListener)) {
                        returningChapterInfo.updateListeners.add(chapterListener)
                    }
                    chapter = returningChapterInfo
                    // Flags 0 redraw without animation, and if the chapter is still not
                    // post-created when the task runs, only the name, title name and storage icon
                    // are filled. The flags of 4 below draw the full card, also without animation.
                    if (!returningChapterInfo.isPostCreated) {
                        binding.lastChapter.chapterProgress.text = binding.lastChapter.chapterProgress.context.getString(R.string.msg_loading)
                        AsyncExecutor.executeOnMainThread(ChapterLoadAction(this, returningChapterInfo, 0))
                        returningChapterInfo.update()
                    } else {
                        AsyncExecutor.executeOnMainThread(ChapterLoadAction(this, returningChapterInfo, 4))
                    }
                }
            } else {
                AsyncExecutor.execute(ChapterListLoader(latestChaptersArray, lastTitleIndex, lastChapterIndex, this, 1))
            }
        }

        return view
    }

    /**
     * The title and chapter objects come from ImprovedFolderManager and outlive this view.
     * Removing both listeners stops them from keeping a reference to this fragment once its
     * binding is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        title?.updateListeners?.remove(titleListener)

        chapter?.updateListeners?.remove(chapterListener)
    }

    /**
     * Only the hint position is saved, because onCreateView rebuilds the cards from the stored
     * settings.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("instructionsIndex", this.instructionsCurrIndex)
    }

    /**
     * On every start this writes the home title and background image into the activity's
     * collapsing toolbar, which lies outside this fragment's layout.
     */
    override fun onStart() {
        super.onStart()

        with (requireActivity().findViewById<CollapsingToolbarLayout>(R.id.collapsing_layout)) {
            this.title = getString(R.string.menu_home)
        }
        with (requireActivity().findViewById<ImageView>(R.id.toolbar_background)) {
            this.setImageDrawable(requireContext().getDrawableIcon(R.drawable.home_background))
        }
    }

    /**
     * This runs after onCreateView, so it replaces the first hint drawn there; a missing key
     * yields 0.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            instructionsCurrIndex = savedInstanceState.getInt("instructionsIndex", 0)
            setInstruction(-1)
        }
    }

    /**
     * Draws the chapter card. The title line reads last_title_num directly, so that setting must
     * hold a valid title index. Name, title name and storage icon are always set; progress,
     * elevation, dimming and icon are set only when isPostCreated.
     */
    fun setChapterInfo(chapterInfo: ImprovedChapterInfo, animated: Boolean) {
        setText(binding.lastChapter.chapterName, chapterInfo.name, animated)
        binding.lastChapter.chapterTitleName.text = ImprovedFolderManager.titles[ApplicationSettingsManager.positionSettings.getInt("last_title_num", -1)].name
        binding.lastChapter.root.setPadding(0, 0, 0, 0)
        // This only hides the storage icon; nothing in this method makes it visible again.
        if (!ImprovedFolderManager.anyExternalAvailable) {
            binding.lastChapter.chapterStorageIv.visibility = View.GONE
        }

        // Storage 1 picks the phone icon and 2 the SD card icon. Values outside 1 to 4 leave the
        // current drawable in place.
        when (chapterInfo.storage) {
            1 -> {
                with (binding.lastChapter.chapterStorageIv) {
                    this.setImageDrawable(colorizeDrawable(this.context, R.drawable.smartphone_chapter_icon, R.color.icons_color))
                }
            }
            2 -> {
                with (binding.lastChapter.chapterStorageIv) {
                    this.setImageDrawable(colorizeDrawable(this.context, R.drawable.sd_card_chapter_icon, R.color.icons_color))
                }
            }

            3 -> {
                TODO()
            }
            4 -> {
                TODO()
            }
        }

        if (chapterInfo.isPostCreated) {
            binding.lastChapter.chapterProgressPerc.isIndeterminate = false
            // Elevation grows with the page count and is capped at 7. For example, 12 pages give 2
            // + 2 = 4, and 30 pages give exactly 7, so the cap joins without a jump.
            binding.lastChapter.chapterCard.cardElevation = if (chapterInfo.pages > 30) 7f else (2f + (chapterInfo.pages / 6f))

            // Page margins at the start and end are subtracted only when the chapter has more
            // pages than both margins together.
            val marginFromStart = ApplicationSettingsManager.settings.getInt("skip_pages_begin", 0)
            val marginFromEnd = ApplicationSettingsManager.settings.getInt("skip_pages_end", 0)
            val pages = chapterInfo.pages

            // Example: 20 pages, begin 2 and end 3 give maxPages 15. lastPageOpened 10 becomes 11,
            // then 9, shown as 9/15. lastPageOpened 1 stays 1, then becomes -1, shown as 0/15.
            // lastPageOpened 19 becomes 18 and is capped at 15, shown as 15/15 and dimmed.
            val maxPages = pages - if (pages > (marginFromEnd + marginFromStart)) marginFromEnd + marginFromStart else 0
            var currentPage = chapterInfo.lastPageOpened + if (chapterInfo.lastPageOpened - marginFromStart > 0) 1 else 0
            currentPage = min(currentPage - if (pages > (marginFromEnd + marginFromStart)) marginFromStart else 0 , maxPages)

            // A single-page chapter shows scroll progress within that page instead of a page
            // count.
            if (chapterInfo.pages == 1) {
                binding.lastChapter.chapterProgressPerc.max = chapterInfo.lastPageLength

                setProgressCompat(binding.lastChapter.chapterProgressPerc, chapterInfo.lastPageScrolledUntil, animated)

                // Reaching or passing the recorded length dims the card, with the secondary texts
                // dimmed more than the rest. A length of 0 with 0 scrolled also counts as reached.
                if (chapterInfo.lastPageScrolledUntil >= chapterInfo.lastPageLength) {
                    binding.lastChapter.chapterName.alpha = .4f
                    binding.lastChapter.chapterIcon.alpha = .4f
                    binding.lastChapter.chapterTitleName.alpha = .28f
                    binding.lastChapter.chapterProgress.alpha = .28f
                    binding.lastChapter.chapterProgressPerc.alpha = .4f
                    binding.lastChapter.chapterStorageIv.alpha = .4f
                } else {
                    binding.lastChapter.chapterName.alpha = 1f
                    binding.lastChapter.chapterIcon.alpha = 1f
                    binding.lastChapter.chapterTitleName.alpha = .7f
                    binding.lastChapter.chapterProgress.alpha = .7f
                    binding.lastChapter.chapterProgressPerc.alpha = 1f
                    binding.lastChapter.chapterStorageIv.alpha = 1f
                }

                // The percentage is capped at 100 because the scrolled position can exceed the
                // recorded length. Example: 750 scrolled of 1000 shows 75%. A length of zero gives
                // a non-finite quotient here.
                // Math.round turns 0 of 0 into 0, where roundToInt would throw.
                setText(binding.lastChapter.chapterProgress, "${Math.round(chapterInfo.lastPageScrolledUntil / chapterInfo.lastPageLength.toFloat() * 100).coerceAtMost(100)}" +
                        "%", animated)
            } else {
                // currentPage can be negative, as in the example above. The bar receives that
                // value, while the text below clamps it to 0.
                binding.lastChapter.chapterProgressPerc.max = maxPages
                setProgressCompat(binding.lastChapter.chapterProgressPerc, currentPage, animated)

                // Dims the card once the adjusted page reaches maxPages. The else branch restores
                // the normal alphas, since an earlier call may have dimmed the same views.
                if (currentPage >= maxPages) {
                    binding.lastChapter.chapterName.alpha = .4f
                    binding.lastChapter.chapterIcon.alpha = .4f
                    binding.lastChapter.chapterTitleName.alpha = .28f
                    binding.lastChapter.chapterProgress.alpha = .28f
                    binding.lastChapter.chapterProgressPerc.alpha = .4f
                    binding.lastChapter.chapterStorageIv.alpha = .4f
                } else {
                    binding.lastChapter.chapterName.alpha = 1f
                    binding.lastChapter.chapterIcon.alpha = 1f
                    binding.lastChapter.chapterTitleName.alpha = .7f
                    binding.lastChapter.chapterProgress.alpha = .7f
                    binding.lastChapter.chapterProgressPerc.alpha = 1f
                    binding.lastChapter.chapterStorageIv.alpha = 1f
                }

                setText(binding.lastChapter.chapterProgress, "${max(currentPage, 0)}/${maxPages}", animated)
            }

            // Falls back to a type icon when the chapter has no bitmap or the
            // remove_chapters_icons setting is on: 1 unknown, 2 text, 3 manga, 4 multi-type, 5 PDF
            // and 6 downloadable. Other types keep the current drawable.
            if (chapterInfo.icon == null ||
                    ApplicationSettingsManager.settings.getBoolean("remove_chapters_icons", false)) {
                when (chapterInfo.type) {
                    1 -> {
                        with (binding.lastChapter.chapterIcon) {
                            this.setImageDrawable(colorizeDrawable(this.context, R.drawable.unknown_chapter_small_icon, R.color.divider_color))
                        }
                    }
                    2 -> {
                        with (binding.lastChapter.chapterIcon) {
                            this.setImageDrawable(colorizeDrawable(this.context, R.drawable.text_small_icon, R.color.divider_color))
                        }
                    }
                    3 -> {
                        with (binding.lastChapter.chapterIcon) {
                            this.setImageDrawable(colorizeDrawable(this.context, R.drawable.manga_small_icon, R.color.divider_color))
                        }
                    }
                    5 -> {
                        with (binding.lastChapter.chapterIcon) {
                            this.setImageDrawable(colorizeDrawable(this.context, R.drawable.pdf_chapter_small_icon, R.color.divider_color))
                        }
                    }
                    4 -> {
                        with (binding.lastChapter.chapterIcon) {
                            this.setImageDrawable(colorizeDrawable(this.context, R.drawable.multi_type_small_icon, R.color.divider_color))
                        }
                    }
                    6 -> {
                        with (binding.lastChapter.chapterIcon) {
                            this.setImageDrawable(colorizeDrawable(this.context, R.drawable.downloadable_icon_small, R.color.divider_color))
                        }
                    }
                }
            } else {
                binding.lastChapter.chapterIcon.setImageBitmap(chapterInfo.icon)
            }
        }
    }

    /**
     * A buttonClicked of 0 steps back and 1 steps forward, with wrap-around and an animated card;
     * any other value redraws the current hint in place. Example: at index 14 of 15, stepping
     * forward gives 15, which wraps to 0, and the counter reads 01/15.
     */
    fun setInstruction(buttonClicked: Int) {
        val hintsDesc = resources.getStringArray(R.array.arr_main_menu_hints_descriptions)
        val hintsTitle = resources.getStringArray(R.array.arr_main_menu_hints_titles)
        if (buttonClicked in 0 .. 1) {
            instructionsCurrIndex += if (buttonClicked == 0) -1 else 1

            if (instructionsCurrIndex >= instructions.size) {
                instructionsCurrIndex = 0
            }

            if (instructionsCurrIndex < 0) {
                instructionsCurrIndex = instructions.size - 1
            }

            // The card slides by the width of instructionsCard over 400 ms, to the right when
            // stepping back and to the left when stepping forward. Title, text, icon and badge are
            // not set here; the listener receives both string arrays and the direction.
            with (binding.instructionsSecondCard.animate()) {
                this.translationX(binding.instructionsCard.width * (if (buttonClicked == 0) 1 else -1).toFloat())
                        .setInterpolator(DecelerateInterpolator()).setDuration(400)
                        .setListener(InstructionAnimationListener(this@HomeFragment, hintsTitle, hintsDesc, buttonClicked))
                        .start()
            }

            // The 00 pattern pads to two digits, so index 2 shows as 03/15.
            val formatter = DecimalFormat("00")

            setText(binding.instructionsSecondCardButtonsPages, "${formatter.format((instructionsCurrIndex + 1).toLong())}/${formatter.format(instructions.size.toLong())}", animated = true)

            return
        } else {
            // Both string arrays are indexed by the hint position, so each needs at least as many
            // entries as instructions.
            val hintTitle = hintsTitle[instructionsCurrIndex]
            binding.instructionsSecondCardTitle.text = hintTitle

            val hintDesc = hintsDesc[instructionsCurrIndex]

            binding.instructionsSecondCardDesc.text = hintDesc

            val icon = instructions[instructionsCurrIndex].icon

            binding.instructionsSecondCardIcon.setImageDrawable(icon)

            binding.instructionsSecondCardBadge.visibility = if (instructions[instructionsCurrIndex].showBadge) View.VISIBLE else View.GONE

            val formatter = DecimalFormat("00")
            binding.instructionsSecondCardButtonsPages.text = "${formatter.format((instructionsCurrIndex + 1).toLong())}/${formatter.format(instructions.size.toLong())}"
        }
    }

    /**
     * Draws the title card. Name and original name are always set; elevation, counts, progress,
     * dimming and icon are set only when isPostCreated.
     */
    fun setTitleInfo(titleInfo: ImprovedTitleInfo, animated: Boolean) {
        binding.lastTitle.titleName.text = titleInfo.name
        binding.lastTitle.root.setPadding(0, 0, 0, 0)
        // An empty original name hides its line. TextView.setTextSize with a float takes sp, so
        // the progress text is 12 sp with an original name and 14 sp without.
        if (titleInfo.originalName != "") {
            binding.lastTitle.titleOriginalName.visibility = View.VISIBLE
            setText(binding.lastTitle.titleOriginalName, binding.lastTitle.titleOriginalName.context.getString(R.string.ttl_original_name_placeholder, titleInfo.originalName), animated)
            binding.lastTitle.titleProgress.setTextSize(12f)
        } else {
            binding.lastTitle.titleOriginalName.visibility = View.GONE
            binding.lastTitle.titleProgress.setTextSize(14f)
        }
        if (titleInfo.isPostCreated) {
            binding.lastTitle.titleProgressPerc.isIndeterminate = false
            // The cap is reached at 20 chapters (2 + 5 = 7), while 8 chapters give 4.
            binding.lastTitle.titleCard.cardElevation = if (titleInfo.chapters > 20) 7f else (2f + (titleInfo.chapters / 4f))
            // In error the counts are replaced with ??/??, and the bar maximum and the alphas are
            // left as they were.
            if (titleInfo.isInError) {
                setText(binding.lastTitle.titleProgress, "??/??", animated)
            } else {
                binding.lastTitle.titleProgressPerc.max = titleInfo.chapters
                setProgressCompat(binding.lastTitle.titleProgressPerc, titleInfo.chaptersCompleted, animated)

                // The formatted string receives the completed, total and downloading counts in
                // that order.
                if (titleInfo.chaptersInDownload > 0) {
                    setText(binding.lastTitle.titleProgress, binding.lastTitle.titleProgress.context.getString(R.string.desc_separator_with_download, titleInfo.chaptersCompleted, titleInfo.chapters, titleInfo.chaptersInDownload), animated)
                } else {
                    setText(binding.lastTitle.titleProgress, "${titleInfo.chaptersCompleted}/${titleInfo.chapters}", animated)
                }

                // Equal counts dim the card, so a title with 0 of 0 chapters is dimmed as well.
                if (titleInfo.chaptersCompleted == titleInfo.chapters) {
                    binding.lastTitle.titleName.alpha = .4f
                    binding.lastTitle.titleProgress.alpha = .28f
                    binding.lastTitle.titleOriginalName.alpha = .28f
                    binding.lastTitle.titleIcon.alpha = .4f
                    binding.lastTitle.titleProgressPerc.alpha = .4f
                } else {
                    binding.lastTitle.titleName.alpha = 1f
                    binding.lastTitle.titleProgress.alpha = .7f
                    binding.lastTitle.titleOriginalName.alpha = .7f
                    binding.lastTitle.titleIcon.alpha = 1f
                    binding.lastTitle.titleProgressPerc.alpha = 1f
                }
            }

            val icon = titleInfo.icon

            if (icon != null) {
                binding.lastTitle.titleIcon.setImageBitmap(icon)
            } else {
                // Any view context can tint the drawable; the chapter icon's context is used here.
                binding.lastTitle.titleIcon.setImageDrawable(colorizeDrawable(binding.lastChapter.chapterIcon.context, R.drawable.book_small_icon, R.color.divider_color))
            }
        }
    }

    /**
     * Runnable passed to AsyncExecutor.executeOnMainThread that redraws the chapter card according
     * to flag bits. Bit 4 draws the card, animated when bit 1 is also set; without bit 4, it draws
     * without animation only when bit 1 is clear. So flags 0 and 4 draw without animation, 5 draws
     * animated, and 1 does nothing. An info in error only replaces the chapter name with the error
     * title.
     */
    internal class ChapterLoadAction(private val owner: HomeFragment, private val info: ImprovedChapterInfo, private val flags: Int): Runnable {
        override fun run() {
            if (flags and 4 == 4) {
                if (!info.isInError) {
                    owner.setChapterInfo(info, animated = (flags and 1) == 1)
                } else {
                    owner.binding.lastChapter.chapterName.text = owner.binding.lastChapter.chapterName.context.getString(R.string.ttl_error)
                }
            } else {
                if ((flags and 1) == 0) {
                    if (!info.isInError) {
                        owner.setChapterInfo(info, false)
                    } else {
                        owner.binding.lastChapter.chapterName.text = owner.binding.lastChapter.chapterName.context.getString(R.string.ttl_error)
                    }
                }
            }
        }
    }
}
