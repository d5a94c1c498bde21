package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Used by View.goneAlpha: the view is taken out of the layout once it has faded out.
 */
internal class GoneAlphaAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}

/**
 * Used by View.visibleAlpha: the view is shown before it fades in.
 */
internal class VisibleAlphaAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
}
