/*
 * Runs the first-time-user tutorial as a ViewPager of image pages built from the launch intent's
 * arguments. A page indicator follows the pager. A single button doubles as Skip and Done. Tapping
 * the button logs the tutorial's end, sets the activity result and closes the screen.
 */
package com.talnorio.androidclient.ui.ftue

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.common.TextViewButton
import unnamed.Analytics
import unnamed.FirstTimeUserArgs2
import unnamed.FirstTimeUserFragment2
import unnamed.FirstTimeUserViewModel2
import unnamed.FirstTimeUserPagerAdapter
import unnamed.PageIndicatorAnimation

class FirstTimeUserActivity : BaseActivity(),
  FirstTimeUserFragment2.ImageLoadedCallback {

  /**
   * The activity-scoped ViewModelProviders lookup returns the same view model across configuration
   * changes, and it is created on first access.
   */
  val viewModel: FirstTimeUserViewModel2 by
    lazy { ViewModelProviders.of(this).get(FirstTimeUserViewModel2::class.java) }

  /**
   * Parsed from the launching intent on first use, then cached for the activity's lifetime.
   */
  val args: FirstTimeUserArgs2 by
    lazy { FirstTimeUserArgs2.fromIntent(intent) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.first_time_user_activity)

    Analytics.logEvent(2, "tutorial_begin")

    val viewPager = findViewById<ViewPager>(R.id.first_time_pager)

    val imageUrls = viewModel.buildImageUrls(args)

    viewPager.adapter = FirstTimeUserPagerAdapter(imageUrls, supportFragmentManager)

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      override fun onPageSelected(position: Int) {
        // Only selecting page index 6 changes the label to Done. Swiping back to an earlier page
        // leaves Done in place.
        if (position == 6) {
          val button = findViewById<TextViewButton>(R.id.first_time_skip_button)
          button.text = getString(R.string.Done)
        }
      }
    })

    val pageIndicatorView = findViewById<PageIndicatorView>(R.id.first_time_user_image_page_indicator)
    pageIndicatorView.setViewPager(findViewById(R.id.first_time_pager))
    pageIndicatorView.setAnimationType(PageIndicatorAnimation.THIN_WORM)

    val button = findViewById<TextViewButton>(R.id.first_time_skip_button)
    button.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {

        Analytics.logEvent(2, "tutorial_end")
        setResult(2)
        finish()
      }
    })
  }

  /**
   * Called by the pager's fragments when an image loads. The button first reads Skip after the
   * first image arrives, and later calls change nothing.
   */
  override fun onImageLoaded() {
    val skip = getString(R.string.Skip)
    val done = getString(R.string.Done)

    val button = findViewById<TextViewButton>(R.id.first_time_skip_button)

    val buttonText = button.text.toString()
    // This guard stops a later image load from turning Done back into Skip once page 6 has been
    // reached.
    if (buttonText == skip || buttonText == done) {
      return
    }

    button.text = skip
  }
}
