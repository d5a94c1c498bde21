/*
 * Shows the action bar's up arrow. Pressing it pops one fragment from the back stack, or finishes
 * the activity when one entry or none remains.
 */
package com.talnorio.androidclient.ui.common

import android.os.Bundle
import android.view.MenuItem

abstract class BaseToolBarActivity : BaseActivity() {

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finish when there is no earlier fragment to go back to
            if (supportFragmentManager.backStackEntryCount <= 1) {
                finish()
                return true
            }

            // After popping, the item still goes to the superclass handler, and its result is
            // returned.
            supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }
}
