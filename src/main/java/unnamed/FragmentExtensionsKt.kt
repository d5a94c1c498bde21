/*
 * Kotlin extensions that shorten fragment setup. They build argument bundles, run and commit a
 * transaction in one call, and show a dialog under its class-name tag. They also cast a fragment's
 * context or drawable to a required type.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

@Deprecated("applyArgs")
fun Fragment.addArgsOnCreate(block: Bundle.() -> Unit) {
    arguments = Bundle().apply(block)
}

/**
 * Returns the same fragment, so it can be chained right after construction.
 */
fun <T : Fragment> T.applyArgs(block: Bundle.() -> Unit): T {
    arguments = Bundle().apply(block)
    return this
}

fun FragmentManager.doTransaction(block: FragmentTransaction.() -> FragmentTransaction) {
    // commit runs on whatever the block returns, so the block must end with the transaction it was
    // given.
    block(beginTransaction()).commit()
}

fun DialogFragment.show(fm: FragmentManager) = show(fm, createSimpleTag())

fun Fragment.retrieveActivity(): AppCompatActivity = ViewUtil.toAppCompatActivity(context)


/**
 * All instances of one fragment class share this tag.
 */
fun Fragment.createSimpleTag(): String = javaClass.simpleName as String


/**
 * The cast throws unless the resource resolves to a GradientDrawable.
 */
fun retrieveGradientDrawable(fragment: Fragment, resId: Int): GradientDrawable = fragment.requireContext().getDrawableCompat(resId) as GradientDrawable
