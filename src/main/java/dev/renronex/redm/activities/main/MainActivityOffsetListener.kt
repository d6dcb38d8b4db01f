/*
 * Ties the toolbar's fade and the bottom cards' position to how far the app bar has collapsed.
 * Each offset change recomputes the remaining scroll distance and turns it into an alpha value
 * from 0 to 255. The collapsing layout's background gets the inverse of that alpha, while the
 * toolbar background image and shadow get the alpha itself. The same distance raises the card
 * container of the current chapters or titles screen.
 */
package dev.renronex.redm.activities.main

import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.navigation.NavDestination

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import dev.renronex.redm.R

import dev.renronex.redm.helpers.Util

class MainActivityOffsetListener(private val activity: MainActivity): AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The offset is 0 when fully expanded and minus the range when fully collapsed. With range
        // 200 and offset -50, remainingScroll is 150.
        val remainingScroll: Int = appBarLayout.totalScrollRange - Math.abs(verticalOffset)
        val alpha: Int =
            remainingScroll * 255 / Math.max(appBarLayout.totalScrollRange, 1)
        val collapsingToolbarLayout: CollapsingToolbarLayout =
            activity.binding.collapsingLayout
        // A fresh color is set on each call, and its alpha is then adjusted below.
        collapsingToolbarLayout.setBackgroundColor(
            ResourcesCompat.getColor(
                activity.resources, R.color.status_bar_color, null
            )
        )
        // The background is inverse to the image, so it is solid when collapsed and clear when
        // expanded.
        collapsingToolbarLayout.background.alpha = 255 - alpha
        // imageAlpha needs API 16, so older versions fall back to setAlpha(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) activity.binding.toolbarBackground.imageAlpha =
            alpha else activity.binding.toolbarBackground.setAlpha(alpha)
        // View alpha is a float from 0 to 1, so the value is scaled down from 255.
        activity.binding.toolbarBackgroundShadow.alpha = alpha / 255.0f
        // Move cards up and down
        val currentDestination: NavDestination? = activity.navigationController.currentDestination
        // A null current destination throws here.
        if (currentDestination!!.id == R.id.nav_chapters) {
            // findViewById returns null when the chapters fragment view has no card container, and
            // then the step is skipped.
            val chaptersCardContainerView = activity.findViewById<View>(R.id.chapters_card_container)
            if (chaptersCardContainerView != null) {
                val chaptersCardContainerParams =
                    chaptersCardContainerView.layoutParams as ViewGroup.MarginLayoutParams
                // The bottom margin is remainingScroll plus 10 dp. When collapsed it is just 10
                // dp, and when expanded with range 200 it is 200 px plus 10 dp.
                chaptersCardContainerParams.bottomMargin =
                    remainingScroll + Util.convertDPToPixels(activity, 10f).toInt()
                chaptersCardContainerView.layoutParams = chaptersCardContainerParams
            }
        } else if (activity.navigationController.currentDestination!!.id == R.id.nav_titles) {
            val titlesCardContainerView = activity.findViewById<View>(R.id.titles_card_container)
            if (titlesCardContainerView != null) {
                val titlesCardContainerParams =
                    titlesCardContainerView.layoutParams as ViewGroup.MarginLayoutParams
                // Same margin rule for the titles card.
                titlesCardContainerParams.bottomMargin =
                    remainingScroll + Util.convertDPToPixels(activity, 10f).toInt()
                titlesCardContainerView.layoutParams = titlesCardContainerParams
            }
        }
    }
}
