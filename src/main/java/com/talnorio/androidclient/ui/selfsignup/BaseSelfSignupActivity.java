/*
 * Abstract sign-up landing screen with a three-page ViewPager of benefit images, where the
 * selected page sets the matching title and description. The pager adapter builds each image view
 * on demand, and tapping an image moves to the next page, wrapping after the last. Sign-up opens
 * FlavorSelfSignupFormActivity; sign-in opens AdminLoginActivity and finishes this screen.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.DebugView;
import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;
import com.talnorio.androidclient.ui.common.BaseActivity;

import unnamed.Analytics;

abstract class BaseSelfSignupActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Indexed by the selected page in onPageSelected, so both arrays need as many entries as the
     * adapter's count of 3.
     */
    private static final int[] BENEFIT_TITLES = new int[] {R.string.BenefitTitle1, R.string.BenefitTitle2, R.string.BenefitTitle3};
    private static final int[] BENEFIT_DESCRIPTIONS = new int[] {R.string.BenefitDescription1, R.string.BenefitDescription2, R.string.BenefitDescription3};

    @BindView(R.id.self_signup_benefits_title)
    TextView benefitTitle;

    @BindView(R.id.self_signup_benefits_description)
    TextView benefitDescription;

    @BindView(R.id.self_signup_signin_button)
    Button signInButton;

    @BindView(R.id.self_signup_benefits_viewpager)
    ViewPager benefitsViewPager;

    @BindView(R.id.self_signup_debug_view)
    DebugView debugView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_signup_activity);
        ButterKnife.bind(this);

        benefitsViewPager.setAdapter(new PagerAdapter() {

            private ImageView createBenefitImage(int currentPosition) {
                // The image order matches BENEFIT_TITLES and BENEFIT_DESCRIPTIONS by position.
                int[] imageResIDs = new int[] {R.drawable.simple, R.drawable.rich, R.drawable.available};
                int imageResID = imageResIDs[currentPosition];

                ImageView layout = new ImageView(getApplicationContext());
                layout.setOnClickListener(view -> onBenefitClicked(view));
                layout.setImageResource(imageResID);

                return layout;
            }

            private void onBenefitClicked(View view) {
                // Example: on page 2, (2 + 1) % 3 gives 0, so tapping the last image returns to
                // the first.
                int nextPos = (benefitsViewPager.getCurrentItem() + 1) % getCount();

                benefitsViewPager.setCurrentItem(nextPos);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView layout = createBenefitImage(position);
                // The view itself is the page key, so isViewFromObject compares by identity and
                // destroyItem removes the object as a View.
                container.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // The activity itself receives page changes; only onPageSelected acts on them.
        benefitsViewPager.addOnPageChangeListener(this);

        debugView.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldReportNetworkStatus() {
        // Returns false for BaseActivity's network status reporting check on this screen.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        setLoading(false);
    }

    @OnClick(R.id.self_signup_signup_button)
    void onSignUpClicked() {
        launchActivity(FlavorSelfSignupFormActivity.class);
    }

    @OnClick(R.id.self_signup_signin_button)
    void onSigninClicked() {
        Analytics.tracker.logEvent(1, "login");
        startActivity(AdminLoginActivity.createIntent(this, true));
        // Finishing removes this screen from the back stack, so going back from the login screen
        // does not return here.
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        benefitTitle.setText(getString(BENEFIT_TITLES[i]));
        benefitDescription.setText(getString(BENEFIT_DESCRIPTIONS[i]));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
