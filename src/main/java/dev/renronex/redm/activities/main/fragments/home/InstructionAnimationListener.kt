/*
 * Slides in the second instruction card after an earlier animation ends. When that animation ends,
 * the listener copies the title, description, icon and badge visibility for the fragment's current
 * instruction index into the card. It then moves the card one card width off to the side and
 * animates it back to zero. Both string arrays must be indexed in step with fragment.instructions.
 */
package dev.renronex.redm.activities.main.fragments.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import dev.renronex.redm.views.badges.BadgeView

class InstructionAnimationListener(val fragment: HomeFragment, val menuHintsTitles: Array<String>,
                                   val menuHintsDescriptions: Array<String>, val direction: Int):
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.binding.apply {
            instructionsSecondCardTitle.text = menuHintsTitles[fragment.instructionsCurrIndex]
            instructionsSecondCardDesc.text = menuHintsDescriptions[fragment.instructionsCurrIndex]
            instructionsSecondCardIcon
                .setImageDrawable(fragment.instructions[fragment.instructionsCurrIndex].icon)
            // Direction 0 starts the card at minus the card width, to the left. Any other
            // direction starts it to the right, so a 300-pixel card starts at -300 or at 300.
            instructionsSecondCard.translationX =
                instructionsCard
                    .width * if (direction == 0) -1F else 1F
            instructionsSecondCardBadge.visibility =
                if (fragment.instructions[fragment.instructionsCurrIndex].showBadge)
                    View.VISIBLE else View.GONE
            instructionsSecondCard.animate()
                .translationX(0F)
                .setDuration(500)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                    }
                })
                .start()
        }
    }
}
