/*
 * Shows a swipeable tutorial. The view model builds step strings from the intent arguments and
 * feeds them to a pager of fragments, with a page indicator and a skip button. Selecting the last
 * step relabels the button to Done. An image-loaded callback from the fragments sets the Skip
 * label unless the button already reads Skip or Done. Pressing the button logs the end event, sets
 * result code 2 and finishes.
 */
package com.talnorio.androidclient.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.common.TextViewButton
import java.util.Objects
import unnamed.Analytics
import unnamed.FirstTimeUserArgs
import unnamed.FirstTimeUserFragment
import unnamed.FirstTimeUserViewModel
import unnamed.PageIndicatorAnimation
import com.talnorio.androidclient.R as ViewIds

class FirstTimeUserActivity : BaseActivity(), FirstTimeUserFragment.ImageLoadedCallback {

    /**
     * Created on first access, which happens in onCreate once the activity exists for the provider
     * to use.
     */
    private val viewModel: FirstTimeUserViewModel by lazy {
        ViewModelProviders.of(this).get(FirstTimeUserViewModel::class.java)
    }
    /**
     * Lazy, so the intent is read only when onCreate first needs the step arguments.
     */
    private val args: FirstTimeUserArgs by lazy {
        FirstTimeUserArgs.fromIntent(intent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.first_time_user_activity)
        Analytics.logEvent(2, "tutorial_begin")

        val pager = findViewById<ViewPager>(ViewIds.id.first_time_pager)
        pager.adapter = FirstTimeUserPagerAdapter(viewModel.buildStepUrls(args), supportFragmentManager)
        pager.addOnPageChangeListener(createPageChangeListener())

        val pageIndicatorView = findViewById<PageIndicatorView>(ViewIds.id.first_time_user_image_page_indicator)
        pageIndicatorView.setViewPager(findViewById<ViewPager>(ViewIds.id.first_time_pager))
        pageIndicatorView.setAnimationType(PageIndicatorAnimation.THIN_WORM)

        findViewById<TextViewButton>(ViewIds.id.first_time_skip_button).setOnClickListener {
            Analytics.logEvent(2, "tutorial_end")
            setResult(2)
            finish()
        }
    }

    private fun createPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Do nothing
            }

            override fun onPageSelected(position: Int) {
                if (viewModel.isLastStep(position)) {
                    val buttonText = findViewById<TextViewButton>(ViewIds.id.first_time_skip_button)
                    buttonText.setText(getString(R.string.Done))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Do nothing
            }
        }
    }

    override fun onImageLoaded() {
        val skip = getString(R.string.Skip)
        val done = getString(R.string.Done)

        val buttonText = findViewById<TextViewButton>(ViewIds.id.first_time_skip_button)
        val s = buttonText.getText().toString()

        // Only text other than Skip or Done is replaced, so a Done label set by onPageSelected is
        // not turned back into Skip when a later image loads.
        if (!Objects.equals(s, skip) && !Objects.equals(s, done)) {
            val button = findViewById<TextViewButton>(ViewIds.id.first_time_skip_button)
            button.setText(skip)
        }
    }

    internal class FirstTimeUserPagerAdapter(private val data: Array<String>, fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Holds one slot per step, sized from count on first use. A slot is filled when the pager
         * instantiates that position and cleared when the pager destroys it.
         */
        private val fragments: Array<FirstTimeUserFragment?> by lazy { arrayOfNulls<FirstTimeUserFragment>(count) }

        override fun getItem(i: Int): Fragment {
            return getFragmentAt(i)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The fragment the superclass returns is recorded here, so later getFragmentAt calls
            // reuse it instead of creating a new one.
            val `object` = super.instantiateItem(container, position)
            if (`object` is FirstTimeUserFragment) {
                fragments[position] = `object`
            }
            return `object`
        }

        /**
         * Returns the cached fragment, or a new one built from that step's string. A new fragment
         * is not stored here, only through instantiateItem.
         */
        fun getFragmentAt(i: Int): FirstTimeUserFragment {
            return fragments[i] ?: FirstTimeUserFragment.newInstance(data[i])
        }

        /**
         * Clearing the slot makes the next getFragmentAt for this position build a fresh fragment.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragments[position] = null
        }

        override fun getCount(): Int {
            return data.size
        }
    }
}
