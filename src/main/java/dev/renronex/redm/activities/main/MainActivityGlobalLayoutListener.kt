/*
 * Runs on every global layout pass but only acts when the navigation bar view's visibility differs
 * from the value cached in activity.oldNavVisibility, so most passes do nothing. On a change it
 * updates the snackbar insets, then walks the listeners registered in FragmentTransmitter. It
 * treats classId 0 as a TitlesFragment owner and any other id as a ChaptersFragment owner. On API
 * 28 and up it only asks the fragment views to re-dispatch insets. Below that it computes the
 * spacer height, the card end margin and the list bottom padding here directly, with one branch
 * for each fragment type.
 */
package dev.renronex.redm.activities.main

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import dev.renronex.redm.R
import dev.renronex.redm.activities.main.fragments.chapters.ChaptersFragment
import dev.renronex.redm.activities.main.fragments.titles.InsetsFragmentListener
import dev.renronex.redm.activities.main.fragments.titles.TitlesFragment

import dev.renronex.redm.helpers.Util

class MainActivityGlobalLayoutListener(private val activity: MainActivity): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Recalculate insets for snack bar
        val newVisibility: Int = activity.navigationBarView!!.visibility
        if(newVisibility != activity.oldNavVisibility) {
            // The cache is stored before any work, so the layout passes these changes trigger see
            // no difference and stop.
            activity.oldNavVisibility = newVisibility
            activity.updateOnApplyInsetsForSnackbar(newVisibility)
            // Handle recalculating for fragments
            for(fragmentListener: InsetsFragmentListener? in FragmentTransmitter.listeners) {
                // Null entries in the listener list are skipped.
                fragmentListener?.let {
                    when (fragmentListener.classId) {
                        // On API 28 and up, requesting insets hands the recalculation to whatever
                        // inset listeners are set on these views.
                        0 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val fragment: TitlesFragment = fragmentListener.owner as TitlesFragment
                            // The binding field is nullable, and it is null when the inflated
                            // layout has no card container.
                            if (fragment.binding.titlesCardContainer != null) {
                                ViewCompat.requestApplyInsets(fragment.binding.titlesCardContainer!!)
                            }
                            ViewCompat.requestApplyInsets(fragment.binding.titlesList)
                        } else {
                            // Get insets
                            val fragment: TitlesFragment = fragmentListener.owner as TitlesFragment
                            // The starting insets are NONE, and fixSystemBarInsets must return a
                            // non-null result or the !! throws.
                            var finalInsets: Insets = Insets.NONE
                            if (fragment.binding.titlesCardContainer != null) {
                                val systemBars: Insets = Util.fixSystemBarInsets(fragment.requireActivity(), finalInsets)!!
                                // Resize titlesList separator view
                                val lastChapterLayoutParams: ViewGroup.LayoutParams = fragment.binding.titlesCardSpace.layoutParams
                                // The spacer takes the bottom system-bar inset when the interface
                                // is big, or when it is not desktop and nav_view is GONE. It is
                                // never less than 1 px, so an inset of 0 gives 1 and an inset of
                                // 48 gives 48. In all other cases it is 1 px.
                                if ((fragment.requireActivity() as MainActivity).isBigInterface || (!(fragment.requireActivity() as MainActivity).isDesktopInterface && fragment.requireActivity().findViewById<View>(R.id.nav_view).visibility == View.GONE)) {
                                    lastChapterLayoutParams.height = Math.max(systemBars.bottom, 1)
                                } else {
                                    lastChapterLayoutParams.height = 1
                                }
                                fragment.binding.titlesCardSpace.setLayoutParams(lastChapterLayoutParams)
                                // Unify items margin by system bar width
                                val instructionsCardLayoutParams: ViewGroup.MarginLayoutParams = fragment.binding.titlesCardContainer!!.layoutParams as ViewGroup.MarginLayoutParams
                                // The end margin is the right inset plus 10 dp. With inset 0 at
                                // density 2 that gives 20 px. marginEnd needs API 17, so older
                                // versions set rightMargin instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) instructionsCardLayoutParams.marginEnd = systemBars.right + Util.convertDPToPixels(fragment.requireActivity(), 10f).toInt() else instructionsCardLayoutParams.rightMargin = systemBars.right + Util.convertDPToPixels(fragment.requireActivity(), 10f).toInt()
                                fragment.binding.titlesCardContainer!!.setLayoutParams(instructionsCardLayoutParams)
                            }
                            // Move list of titles up
                            val systemBars: Insets = Util.fixSystemBarInsets(fragment.requireActivity(), finalInsets)!!
                            // The bottom padding depends on the FAB and interface size. When the
                            // FAB is showing and the interface is not big, the padding is 0 if a
                            // card is present (its spacer handles spacing) and 80 dp otherwise,
                            // which is 160 px at density 2. In every other case the padding is the
                            // bottom system-bar inset.
                            fragment.binding.titlesList.setPadding(
                                0, 0, 0,
                                if (!(fragment.requireActivity().findViewById<View>(R.id.fab) as FloatingActionButton).isOrWillBeHidden && !(fragment.requireActivity() as MainActivity).isBigInterface) {
                                    if (fragment.binding.titlesCardContainer != null) 0 else Util.convertDPToPixels(
                                        fragment.requireContext(), 80f
                                    ).toInt()
                                } else {
                                    systemBars.bottom
                                }
                            )
                        }
                        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            val fragment: ChaptersFragment = fragmentListener.owner as ChaptersFragment
                            if (fragment.binding.chaptersCardContainer != null) {
                                ViewCompat.requestApplyInsets(fragment.binding.chaptersCardContainer!!)
                            }
                            ViewCompat.requestApplyInsets(fragment.binding.chaptersRv)
                        } else {
                            // Get insets
                            val fragment: ChaptersFragment = fragmentListener.owner as ChaptersFragment
                            var finalInsets: Insets = Insets.NONE
                            if (fragment.binding.chaptersCardContainer != null) {
                                val systemBars: Insets = Util.fixSystemBarInsets(fragment.requireActivity(), finalInsets)!!
                                // Resize space card view
                                val chaptersCardSpaceLayoutParams: ViewGroup.LayoutParams = fragment.binding.chaptersCardSpace.layoutParams
                                // Same spacer rule as the titles branch: the bottom inset with a
                                // minimum of 1 px, or else exactly 1 px.
                                if ((fragment.requireActivity() as MainActivity).isBigInterface || (!(fragment.requireActivity() as MainActivity).isDesktopInterface && fragment.requireActivity().findViewById<View>(R.id.nav_view).visibility == View.GONE)) {
                                    chaptersCardSpaceLayoutParams.height = Math.max(systemBars.bottom, 1)
                                } else {
                                    chaptersCardSpaceLayoutParams.height = 1
                                }
                                fragment.binding.chaptersCardSpace.setLayoutParams(chaptersCardSpaceLayoutParams)
                                // Unify items margin by system bar width
                                val chaptersCardContainerLayoutParams: ViewGroup.MarginLayoutParams = fragment.binding.chaptersCardContainer!!.layoutParams as ViewGroup.MarginLayoutParams
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) chaptersCardContainerLayoutParams.marginEnd = systemBars.right + Util.convertDPToPixels(fragment.requireActivity(), 10f).toInt() else chaptersCardContainerLayoutParams.rightMargin = systemBars.right + Util.convertDPToPixels(fragment.requireActivity(), 10f).toInt()
                                fragment.binding.chaptersCardContainer!!.setLayoutParams(chaptersCardContainerLayoutParams)
                            }
                            // Move list of chapters up
                            val systemBars: Insets = Util.fixSystemBarInsets(fragment.requireActivity(), finalInsets)!!
                            // Same padding rule as titles: 0 or 80 dp while a visible FAB sits
                            // over a normal interface, and the bottom inset otherwise.
                            fragment.binding.chaptersRv.setPadding(
                                0, 0, 0,
                                if (!(fragment.requireActivity().findViewById<View>(R.id.fab) as FloatingActionButton).isOrWillBeHidden && !(fragment.requireActivity() as MainActivity).isBigInterface) {
                                    if (fragment.binding.chaptersCardContainer != null) 0 else Util.convertDPToPixels(
                                        fragment.requireContext(), 80f
                                    ).toInt()
                                } else {
                                    systemBars.bottom
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
