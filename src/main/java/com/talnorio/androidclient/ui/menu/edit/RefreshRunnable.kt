/*
 * Wraps an OnRefreshListener as a Runnable so that its onRefresh call can be posted to the UI
 * thread.
 */
package com.talnorio.androidclient.ui.menu.edit

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshRunnable(private val listener: SwipeRefreshLayout.OnRefreshListener)
    : Runnable
{
    override fun run() {
        listener.onRefresh()
    }
}
