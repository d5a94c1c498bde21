/*
 * Adds a fragment over the activity's root content view, tagging both the fragment and its
 * back-stack entry with the class's simple name, so Back removes it while earlier content stays
 * underneath.
 */
@file:JvmName("FragmentUtilsKt")

package unnamed

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

@JvmOverloads
fun AppCompatActivity.showFragmentOnRoot(fragment : Fragment, fragmentManager: FragmentManager = supportFragmentManager){
    val content = findViewById<FrameLayout>(android.R.id.content)
    val tag = fragment::class.java.simpleName

    fragmentManager.doTransaction {
        add(content.id, fragment, tag).addToBackStack(tag)
    }
}
