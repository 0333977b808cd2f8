/*
 * Loads the Instagram login page from Constant.InstagramLogin in a WebView with JavaScript enabled
 * and checks each navigation for an access_token parameter. When one appears, the token is passed
 * to SocialUploaderView under the extra "Instagram" with request code 201. If that screen returns
 * RESULT_OK, its result intent goes back to this activity's caller and this screen closes. Without
 * a connection at start, nothing is loaded.
 */
package com.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.ixdania.BaseActivity;
import com.ixdania.R;

public class InstagramLoginView extends BaseActivity {

    private WebView webView;
    private ImageView imgback;
    private String AccessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_login_view);
        Utils.googleTrack("Instagram View", getApplication());
        if (Utils.isInternetConnected(getActivity())) {
            initview();
        }
    }

    public void initview() {
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        webView = (WebView) findViewById(R.id.instagramWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Constant.InstagramLogin);
        webView.setWebViewClient(new MyWebViewClient());
    }

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            finish();

        }
    };

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.e("Url", "->" + url.contains("access_token="));
            if (url.contains("access_token=")) {
                // The text after access_token= becomes the token; for example, a URL ending in
                // access_token=abc gives abc, and any parameters after the token stay attached.
                // Returning true keeps the WebView from loading the redirect itself.
                String[] urlParts = url.split("access_token=");

                AccessToken = urlParts[1];
                Intent intent = new Intent(getActivity(), SocialUploaderView.class);
                intent.putExtra("Instagram", AccessToken);
                startActivityIfNeeded(intent, 201);
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the uploader closes this screen; any other result leaves the login
        // page open.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
