/*
 * Renders one slide of the membership feature pager. The page number is stored in the arguments by
 * create and read in onCreate, and onCreateView picks the slide's text and image from it. Each
 * slide's content starts hidden: transparent and 60dp above its place. The static
 * Constant.AllowFirstSlideAnim flag lets only the first slide created after it is set animate
 * itself in, and then clears it. Other slides stay hidden until animateItem is called on the
 * exposed mItem; resetItem returns one to the hidden state.
 */
package com.app.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.ixdania.R;

public class MembershipPageFragment extends BaseFragment {

    /**
     * Bundle key that carries the page number from create to onCreate.
     */
    public static final String ARG_PAGE = "page";
    private int mPageNumber;
    public LinearLayout mItem;

    public static MembershipPageFragment create(int pageNumber) {
        MembershipPageFragment fragment = new MembershipPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MembershipPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an instance built through create: with the no-argument constructor alone,
        // getArguments() returns null and this line throws.
        mPageNumber = getArguments().getInt(ARG_PAGE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.membership_slide_item, container, false);

        Spanned slideText = null;
        // Fallback for page numbers outside 0–5, which also keep a null slide text.
        int slideImage = R.drawable.default_pic_boy;

        if (mPageNumber == 0) {
            slideText = Html.fromHtml(getString(R.string.mbr_slide_1));
            slideImage = R.drawable.membership_slide_vote;
        } else if (mPageNumber == 1) {
            slideText = Html.fromHtml(getString(R.string.mbr_slide_2));
            slideImage = R.drawable.membership_slide_rank;
        } else if (mPageNumber == 2) {
            slideText = Html.fromHtml(getString(R.string.mbr_slide_3));
            slideImage = R.drawable.membership_slide_message;
        } else if (mPageNumber == 3) {
            slideText = Html.fromHtml(getString(R.string.mbr_slide_4));
            slideImage = R.drawable.membership_slide_ads;
        } else if (mPageNumber == 4) {
            slideText = Html.fromHtml(getString(R.string.mbr_slide_5));
            slideImage = R.drawable.membership_slide_shout;
        }
        else if (mPageNumber == 5) {
            slideText = Html.fromHtml(getString(R.string.mbr_slide_6));
            slideImage = R.drawable.membership_slide_sporlight;
        }

        ((TextView) rootView.findViewById(R.id.mbrSlideText)).setText(slideText);
        ((ImageView) rootView.findViewById(R.id.mbrSlideImage)).setImageResource(slideImage);
        LinearLayout mbrSlideWrap = (LinearLayout) rootView.findViewById(R.id.mbrSlideWrap);

        // Same hidden starting state that resetItem restores, so every slide begins invisible.
        mbrSlideWrap.setAlpha(0);
        mbrSlideWrap.setY(-Utils.dpToPx(getActivity(), 60));

        if (Constant.AllowFirstSlideAnim) {
            // Cleared at once so only this first slide schedules its own entry animation.
            Constant.AllowFirstSlideAnim = false;
            new Handler().postDelayed(() -> animateItem(mbrSlideWrap), 400);
        }

        mItem = mbrSlideWrap;
        return rootView;
    }

    /**
     * Fades the view to full opacity and slides it to its layout position (translationY 0) over
     * 400 ms. onAnimationStart sets the 60dp offset again so the slide starts from the same place.
     * onAnimationEnd removes the listener, because animate() returns the same per-view animator
     * and the listener would otherwise stay for later animations.
     */
    public void animateItem(final LinearLayout item) {
        try {
            item.animate()
                    .alpha(1)
                    .setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            item.setY(-Utils.dpToPx(getActivity(), 60));
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            item.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .translationY(0)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a slide back into its hidden starting state, so animateItem can run its entry animation
     * again.
     */
    public void resetItem(final LinearLayout item) {
        try {
            item.setAlpha(0);
            item.setY(-Utils.dpToPx(getActivity(), 60));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
