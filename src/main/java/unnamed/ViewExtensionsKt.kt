/*
 * View helpers for visibility, faded show and hide, keyboard focus chaining, center position and
 * click wiring. hide keeps the view's layout space (INVISIBLE), while gone releases it. The alpha
 * variants animate only opacity here and attach listener objects built around the view.
 */
@file:JvmName("ViewExtensionsKt")

package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.navigation.Navigation

fun View.visible() {
  this.visibility = View.VISIBLE
}

fun View.inVisible() {
  this.visibility = View.INVISIBLE
}

fun View.gone() {
  this.visibility = View.GONE
}

fun View.isVisible(): Boolean{
  // Checks only this view's own flag, so a visible child of a hidden parent still reports true.
  return this.visibility == View.VISIBLE
}

fun View.goneAlpha(){
    animate().alpha(0f).setListener(GoneAlphaAnimatorListener(this)).start()
}

fun View.visibleAlpha(){
    animate().alpha(1f).setListener(VisibleAlphaAnimatorListener(this)).start()
}

fun imeDoneListener(): TextView.OnEditorActionListener = ImeDoneListener

// Moves focus to the next-focus-forward view found in the third ancestor and shows the keyboard for it
fun View.focusNext(){
  clearFocus()
  // Assumes the next field lies within the third ancestor; with a shallower tree, focus is simply
  // left cleared.
  val fm = this.parent?.parent?.parent
  if(fm is ViewGroup) {
    val nextEditView = fm.findViewById<View>(nextFocusForwardId) as? TextView
    nextEditView?.apply {
      requestFocus()
      with(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
        showSoftInput(nextEditView, 0)
      }
    }
  }
}

fun View.getCenterBasedParent(): Pair<Int, Int>{
  val xCenter = x + (width /2)
  // x and y are relative to the parent, and width / 2 is integer division: x=10.5 and width=51
  // give 10.5+25=35.5, truncated to 35.
  val yCenter = y + (height / 2)

  return xCenter.toInt() to yCenter.toInt()
}

fun View.setOnClickListenerAfterAnimation(listener : (View) -> Unit){
    this.setOnClickListener {
        // Each click schedules its own call, delayed by half of shortAnim
        // milliseconds.
        postDelayed({
            listener(this)
        }, (shortAnim/2))
    }
}

fun View.setNavClickListener(
    log : String,
    resId: Int,
    args: Bundle?
) {
    // Logs once when the listener is wired, not on each click.
    Logger.debug(log)
    setOnClickListener(Navigation.createNavigateOnClickListener(resId, args))
}

fun View.hide() = inVisible()

fun View.show() = visible()
