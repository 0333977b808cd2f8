/*
 * Loads one of two web documents into a WebView page. create stores the page number in the
 * arguments bundle, and onCreate reads it back. 0 selects Constant.Term_of_use and any other
 * number selects Constant.privacy_Policy. A progress bar covers the load and is hidden when the
 * WebView reports the page finished.
 */
package com.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.utils.Constant;
import com.ixdania.R;

/**
 * One page of TermsPrivacyView: page 0 shows the terms of use, page 1 the privacy policy.
 */
public class ScreenSlidePageFragment extends BaseFragment {

    public static final String ARG_PAGE = "page";
    private int mPageNumber;

    /**
     * Building through create keeps the page number in the arguments, so it is still there when
     * the system recreates the fragment through the empty constructor.
     */
    public static ScreenSlidePageFragment create(int pageNumber) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ScreenSlidePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, such as those create sets; a missing key falls back to page 0.
        mPageNumber = getArguments().getInt(ARG_PAGE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        final ProgressBar slideProgress = (ProgressBar) rootView.findViewById(R.id.slideProgress);
        WebView slideWebView = (WebView) rootView.findViewById(R.id.slideWebView);
        slideWebView.getSettings().setJavaScriptEnabled(true);
        // The spinner shows until the page has loaded.
        slideWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs once the page finishes loading, including a page that failed to load, so
                // the spinner never stays after the load ends.
                slideProgress.setVisibility(View.GONE);
            }
        });
        // Any number other than 0 selects the privacy policy.
        slideWebView.loadUrl(mPageNumber == 0 ? Constant.Term_of_use : Constant.privacy_Policy);

        return rootView;
    }
}
