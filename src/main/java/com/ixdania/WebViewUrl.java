/*
 * Opens one web page chosen by an intent extra and shows its title in the header. The extra keys
 * "term", "policy" and "safety" are checked in that order, and only the first one present is
 * considered. Its value must equal its own key for the matching Constant URL and title to be used.
 * If no key matches, URL stays empty and nothing loads.
 */
package com.ixdania;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;

public class WebViewUrl extends BaseActivity {

    ///Java Defination

    private ImageView imgback;
    private WebView browser;
    private TextView  tvTitleText;

    ///End Java Defination

    //// Global Variable////
    private String URL="";
    ////End Global Variable////

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webviewurl);

        Utils.googleTrack("Terms View",getApplication());

        // Without a connection init is skipped, so the WebView is never set up or loaded and the
        // back button has no listener.
        if (IsInternetConnected()){
            init();
        }

    }

    private void init(){

        imgback = (ImageView)findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        browser = (WebView) findViewById(R.id.webview);
        tvTitleText = (TextView)findViewById(R.id.tvTitleText);
        browser.setFocusable(true);
        browser.setFocusableInTouchMode(true);
        // These settings turn on JavaScript, DOM storage and the database, and LOAD_NO_CACHE sends
        // each load to the network instead of the HTTP cache.
        browser.getSettings().setJavaScriptEnabled(true);
        WebSettings settings;
        settings = browser.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        browser.setWebChromeClient(new WebChromeClient());
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Example: a "policy" extra with value "policy" and no "term" extra sets the privacy title
        // and Constant.privacy_Policy. A "term" extra with any other value ends the chain, so a
        // "policy" extra next to it is ignored.
        if (getIntent().getExtras()!=null){

            if (getIntent().hasExtra("term")){

                if (getIntent().getStringExtra("term").equals("term")){
                    tvTitleText.setText(getResources().getString(R.string.term_of_use_view));
                    URL = Constant.Term_of_use;
                    Debug.e("","URL "+URL);
                }
            }
            else if (getIntent().hasExtra("policy")){

                if (getIntent().getStringExtra("policy").equals("policy")){
                    tvTitleText.setText(getResources().getString(R.string.privacy_policy));
                    URL = Constant.privacy_Policy;
                    Debug.e("","URL "+URL);
                }
            }
            else if (getIntent().hasExtra("safety")){

                if (getIntent().getStringExtra("safety").equals("safety")){
                    tvTitleText.setText(getResources().getString(R.string.safety));
                    URL = Constant.Safety;
                    Debug.e("","URL "+URL);
                }
            }
            // The length check stops an empty URL from being loaded when no extra matched.
            if (URL.length()>0) {
                browser.loadUrl(URL);
            }
        }
    }
}
