/*
 * Hosts the rooms screen by showing a RoomsFragment in its container and linking a
 * swipe-to-refresh control to the RoomsViewModel. Refreshes come from the swipe gesture, a
 * one-minute timer and callers of refresh(), and all of them end in RoomsViewModel.refreshData.
 * The view model's loading LiveData drives the refresh spinner, and setLoading feeds that same
 * LiveData. Back navigation returns to the rooms fragment before it closes the activity.
 */
package com.talnorio.androidclient.ui.table

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.common.BaseToolBarActivity

import java.util.concurrent.TimeUnit

import unnamed.DeviceInfo
import unnamed.FragmentNavigationController
import unnamed.Logger
import unnamed.RoomsFragment
import unnamed.RoomsViewModel
import unnamed.TableRefresher
import unnamed.ViewUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class TableActivity : BaseToolBarActivity(), FragmentNavigationController, TableRefresher {
    private val fragmentTag = RoomsFragment::class.java.simpleName

    override val baseActivity: BaseActivity
        get() = this

    override val rootId: Int
        get() = R.id.activity_table_container

    private lateinit var viewModel: RoomsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the two setup calls below, because they look up the swipe
        // layout by id.
        setContentView(R.layout.table_activity)
        viewModel = ViewModelProviders.of(this).get(RoomsViewModel::class.java)

        observeViewModel()
        setupSwipeRefresh()

        startRefreshInterval()

        // Only on a fresh start, since after recreation the fragment manager restores the fragment
        // and ViewModelProviders returns the retained ViewModel; the timer above is started again
        // on every creation.
        if (savedInstanceState == null) {
            showDefaultFragment()
            //initial data load
            viewModel.refreshData()
        }
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this, Observer { value ->
            findViewById<SwipeRefreshLayout>(R.id.activity_table_swipe_to_refresh).isRefreshing = value == true
        })
    }

    private fun setupSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.activity_table_swipe_to_refresh).apply {
            setProgressViewOffset(false, 0, ViewUtil.dpToPxInt(100f))
            setColorSchemeResources(R.color.white)
            setProgressBackgroundColorSchemeResource(R.color.talnorioBlue)

            setOnRefreshListener {
                viewModel.refreshData()
            }
            // Pull-to-refresh is enabled only when DeviceInfo.isPortrait(context) is true at
            // creation.
            isEnabled = DeviceInfo.isPortrait(context)
        }
    }

    private fun startRefreshInterval() {

        // The first tick comes one minute after subscribing and then one every minute; the
        // Disposable goes to disposables in onSubscribe.
        Observable.interval(1L, TimeUnit.MINUTES)
                .subscribe(object : io.reactivex.Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: Long) {
                        Logger.debug("Refresh by interval")
                        viewModel.refreshData(1)
                    }

                    override fun onError(e: Throwable) {
                        Logger.debug("onError on interval")
                        Logger.debugThrowable(e)

                    }

                    override fun onComplete() {
                        //do nothing
                    }

                })
    }

    private fun showDefaultFragment() {
        navigateTo(RoomsFragment())
    }

    override fun refresh(tableState: Int) {
        viewModel.refreshData(tableState)
    }

    override fun setLoading(value: Boolean) {
        // postValue rather than setValue, so callers may be off the main thread; the observer
        // receives the value on the main thread.
        viewModel.loading.postValue(value)
    }

    override fun onBackPressed() {
        if (isTableFragmentShown()) {
            finish()
        } else {
            showDefaultFragment()
        }
    }


    /**
     * Checks only the first fragment in the manager, so at least one must be attached; a tag equal
     * to RoomsFragment's simple class name means the default screen is showing.
     */
    private fun isTableFragmentShown() = supportFragmentManager.fragments[0].tag == fragmentTag

}
