package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.keyboard.CustomKeyboardEditText

/**
 * The on-screen keyboards of the amount fields. A Keyboard is inflated from its layout at the
 * bottom of the field's screen while the field has focus. Keys are found by tag: "0"-"9" and "00"
 * enter digits, "delete" removes the last one, and "$" tags are cash buttons. The close, action
 * and exact-cash keys (by id) go to the keyboard's OnActionListener.
 */
object KeyboardHelper {

    interface OnActionListener {
        fun onActionClicked(keyboard: Keyboard, actionId: Int)
    }

    interface KeyboardVisibilityListener {
        fun onAttached(keyboard: Keyboard)

        fun onDetached(keyboard: Keyboard)
    }

    /** Told the height the keyboard takes at the bottom of the screen, 0 once it is gone. */
    fun interface OffsetListener {
        fun onOffsetChanged(offset: Int)
    }

    abstract class KeyboardHandle {
        abstract fun remove()
    }

    open class Keyboard(var callback: OnActionListener, @LayoutRes val layoutRes: Int) : KeyboardHandle() {
        /** The field the keyboard types into while it is shown. */
        var editText: CustomKeyboardEditText? = null
            private set
        var actionText: String? = null
        private var view: View? = null
        private var visibilityListener: KeyboardVisibilityListener? = null
        private var offsetListener: OffsetListener? = null

        fun setListener(listener: KeyboardVisibilityListener?) {
            visibilityListener = listener
        }

        fun setListener(listener: OffsetListener?) {
            offsetListener = listener
        }

        fun isShown(): Boolean = view != null

        fun attach(edit: CustomKeyboardEditText) {
            if (editText === edit && view != null) return
            remove()
            val root = edit.rootView.findViewById<ViewGroup>(android.R.id.content) ?: return
            val keyboardView = LayoutInflater.from(edit.context).inflate(layoutRes, root, false)
            bindKeys(keyboardView)
            actionText?.let { keyboardView.findViewById<TextView>(R.id.keyboard_action)?.text = it }
            onKeyboardInflated(keyboardView)
            root.addView(keyboardView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            editText = edit
            view = keyboardView
            visibilityListener?.onAttached(this)
            keyboardView.post { offsetListener?.onOffsetChanged(keyboardView.height) }
        }

        override fun remove() {
            val keyboardView = view ?: return
            (keyboardView.parent as? ViewGroup)?.removeView(keyboardView)
            view = null
            val edit = editText
            editText = null
            visibilityListener?.onDetached(this)
            offsetListener?.onOffsetChanged(0)
            (edit as? KeyboardCloseListener)?.onKeyboardClosed()
        }

        private fun bindKeys(view: View) {
            when {
                view.id == R.id.keyboard_close || view.id == R.id.keyboard_action || view.id == R.id.keyboard_cash_exact ->
                    view.setOnClickListener { callback.onActionClicked(this, it.id) }
                view.tag == "delete" -> view.setOnClickListener { editText?.deleteLastDigit() }
                (view.tag as? String)?.all { it.isDigit() } == true ->
                    view.setOnClickListener { editText?.appendDigit(it.tag as String) }
                (view.tag as? String)?.startsWith("$") == true -> view.setOnClickListener { onExtraKeyClick(it) }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) bindKeys(view.getChildAt(i))
            }
        }

        /** Called with the keyboard's view before it is shown. */
        open fun onKeyboardInflated(view: View) {}

        /** A cash button was tapped. */
        open fun onExtraKeyClick(v: View) {
            (this as? CashButtonBinder)?.onCashButtonClick(v)
        }

        companion object companion {
            /** Closes the keyboard on any action key. */
            @JvmStatic
            val defaultCallback: OnActionListener = object : OnActionListener {
                override fun onActionClicked(keyboard: Keyboard, actionId: Int) {
                    keyboard.remove()
                }
            }

            fun releaseAll(vararg editTexts: CustomKeyboardEditText?) {
                editTexts.forEach { it?.keyboard?.remove() }
            }
        }
    }
}
