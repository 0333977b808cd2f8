/*
 * Shows two swipeable pages in a ViewPager, switched either by swiping or by tapping the two
 * header labels, with an indicator view that slides under the active label. Setup runs only after
 * IsInternetConnected returns true. The page listener turns each scroll position into a pixel
 * offset and passes it to changeSliderPosition, which scales it onto the indicator's X coordinate.
 */
package com.ixdania;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.fragments.ScreenSlidePageFragment;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;

public class TermsPrivacyView extends BaseActivity {

    ///Global Variable///
    private String TAG = TermsPrivacyView.class.getSimpleName();
    ///End Global Variable///

    ///Java Defination///
    private TextView termsClick;
    private TextView policyClick;
    private ImageView backButton;
    private View pageSlider;
    ///End Java Defination///

    /// Set Adapter ///
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /// End Set Adapter ///

    ////Event Handler ///
    View.OnClickListener TermsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(0, true);
        }
    };

    /**
     * Page 1 is the last valid index, since getCount returns 2.
     */
    View.OnClickListener PolicyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(1, true);
        }
    };

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    ///End Event Handler///

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termsprivacyview);

        Utils.googleTrack("Terms View",getApplication());

        if (IsInternetConnected()){
            initview();
        }
    }

    private void initview(){

        backButton = (ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(BackClick);
        pageSlider = findViewById(net.ixdania.R.id.pageSlider);

        termsClick = (TextView)findViewById(R.id.termsClick);
        termsClick.setOnClickListener(TermsClick);

        policyClick = (TextView)findViewById(R.id.policyClick);
        policyClick.setOnClickListener(PolicyClick);

        mPager = (ViewPager) findViewById(R.id.viewPager);

        mPagerAdapter= new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Move the slider indicator as the pager scrolls.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // i is the left page index, v its fraction in [0,1) and i1 the same offset in pixels.
            // With SCREEN_WIDTH 1080, halfway from page 0 gives (0 + 0.5) * 1080 = 540.
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                Debug.e(TAG, i1 + "");
                // Combine the page index and the fraction within it, so the indicator moves with
                // the finger and lands under the settled page.
                changeSliderPosition(Math.round((i + v) * Constant.SCREEN_WIDTH));
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Scales a scroll offset in pixels onto the indicator's X. The factor is half the width left
     * after a 20dp margin, divided by the full width. With SCREEN_WIDTH 1080 and the margin at 60
     * px, the factor is 510/1080, so the settled page-1 offset of 1080 puts the indicator at x =
     * 510.
     */
    private void changeSliderPosition(int position) {

        int widthofweb = Constant.SCREEN_WIDTH;

        // Offset 0 places the indicator under the first page.
        float factor = (float) ((widthofweb - Utils.dpToPx(getActivity(), 20)) / 2) / widthofweb;
        pageSlider.setX(position * factor);
        Debug.e(TAG, widthofweb + "");
    }

    /**
     * A simple pager adapter that represents 2 ScreenSlidePageFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new fragment from the position alone, 0 or 1, so a page gets nothing
         * else from this activity.
         */
        @Override
        public Fragment getItem(int position) {
            return ScreenSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
