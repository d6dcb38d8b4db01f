/*
 * Shows or hides the activity's navigation view around an animation. classId 0 makes it visible
 * when the animation starts, and any other value sets it to GONE when the animation ends. The
 * target is navigationBarView, or bigNavigationView when that is null; cancel and repeat change
 * nothing.
 */
package dev.renronex.redm.activities.main

import android.animation.Animator
import android.view.View

class NavigationBarAnimatorListener(
    private val owner: MainActivity,
    private val classId: Int
) : Animator.AnimatorListener
{
    override fun onAnimationStart(animation: Animator)
    {
        when (this.classId)
        {
            0 ->
            {
                (owner.navigationBarView?:owner.bigNavigationView)!!.visibility = View.VISIBLE
            }
        }
    }

    override fun onAnimationEnd(animation: Animator)
    {
        when (this.classId)
        {
            0 ->
            {

            }

            else ->
            {
                (owner.navigationBarView?:owner.bigNavigationView)!!.visibility = View.GONE
            }
        }
    }

    // A cancelled Animator still calls onAnimationEnd afterwards, so the hide for non-zero
    // classIds also happens on cancel.
    override fun onAnimationCancel(animation: Animator)
    {
        when (this.classId)
        {
            0 ->
            {

            }

            else ->
            {

            }
        }
    }

    override fun onAnimationRepeat(animation: Animator)
    {
        when (this.classId)
        {
            0 ->
            {

            }

            else ->
            {

            }
        }
    }
}
