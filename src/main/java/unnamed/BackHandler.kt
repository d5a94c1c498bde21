/*
 * Single-method contract for handling a back press, given the hosting AppCompatActivity.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity

interface BackHandler {

    fun onBackPressed(activity: AppCompatActivity)
}
