package com.talnorio.androidclient.ui.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * View group that encompasses a lifecycle.
 */
internal abstract class LifeCycleViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Lazy so the registry is created on first use inside init, with this view as its owner.
     */
    private val lifecycleLazy = lazy { LifecycleRegistry(this) }

    protected val myLifecycle by lifecycleLazy

    override fun getLifecycle(): Lifecycle = myLifecycle

    /**
     * Lifecycle follows the view: INITIALIZED on construction, STARTED after inflation, RESUMED on
     * attach, DESTROYED on detach.
     */
    init {
        myLifecycle.markState(Lifecycle.State.INITIALIZED)
    }

    /***
     * Call when custom view constructs are built using inflate.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        myLifecycle.markState(Lifecycle.State.STARTED)
    }

    /***
     * Call when custom view is displayed on the window
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        myLifecycle.markState(Lifecycle.State.RESUMED)
    }

    /***
     * Call when the custom view has been removed and destroyed
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        myLifecycle.markState(Lifecycle.State.DESTROYED)
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Function will cache and find a view if it is not yet assigned.
     */
    open fun findCachedView(id: Int): View? {
        // The map is created on the first lookup.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored, but null counts as a miss, so the lookup is retried on the next
        // call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
