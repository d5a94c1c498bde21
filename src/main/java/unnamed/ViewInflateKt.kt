package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates using the parent for layout params without attaching, so the caller must add the view.
 */
fun inflateView(vg: ViewGroup, @LayoutRes l: Int): View = LayoutInflater.from(vg.context).inflate(l, vg, false)
/**
 * Renamed because both functions would otherwise compile to the same static signature.
 */
@JvmName("inflateIn")
fun ViewGroup.inflateView(@LayoutRes l: Int): View = inflateView(this, l)
