/*
 * Shows the inventory screen by inflating its layout on top of FlavorActivity's common setup.
 */
package com.talnorio.androidclient.ui.inventory

import android.os.Bundle
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.FlavorActivity

class InventoryActivity : FlavorActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inventory_activity)
    }
}
