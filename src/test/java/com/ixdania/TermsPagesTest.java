/*
 * One Robolectric test walks from a saved-login start to the dashboard and opens the settings from
 * it. From there it opens the terms and privacy slides, switches between them with the two tab
 * controls, and then opens the safety page. Every page is checked by the address its WebView last
 * loaded, as recorded by Robolectric's WebView shadow.
 */
package com.ixdania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.SettingActivity;
import com.app.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Terms and privacy (A14): the two slides of TermsPrivacyView and the safety page, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class TermsPagesTest {

    @Test
    public void termsPolicyAndSafetyPages() throws Exception {
        AppDriver.server();
        AppDriver.savedLogin("alice", "alice123");
        AppDriver.start(SplashActivity.class);
        DashBoardActivity dashboard = AppDriver.next(DashBoardActivity.class);
        // The settings as the profile menu (MyProfileDialog) opens them.
        SettingActivity settings = AppDriver.start(SettingActivity.class, new Intent(dashboard, SettingActivity.class));

        AppDriver.tap(settings.findViewById(R.id.lnrprivacypolicy));
        TermsPrivacyView slides = AppDriver.next(TermsPrivacyView.class);
        ViewPager pager = slides.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // Page 0 is the terms slide, and at this point it is the pager's first child.
        assertEquals(Constant.Term_of_use, shadowOf((WebView) pager.getChildAt(0).findViewById(R.id.slideWebView)).getLastLoadedUrl());
        AppDriver.tap(slides.findViewById(R.id.policyClick));
        assertEquals(1, pager.getCurrentItem());
        // The loop finds the policy slide by the address it loaded rather than by child index,
        // because a ViewPager's child order need not follow page positions.
        WebView policy = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView w = pager.getChildAt(i).findViewById(R.id.slideWebView);
            if (Constant.privacy_Policy.equals(shadowOf(w).getLastLoadedUrl())) policy = w;
        }
        // The policy WebView must exist and be shown after the tap has moved the pager to page 1.
        assertEquals(true, policy != null && policy.isShown());
        AppDriver.tap(slides.findViewById(R.id.termsClick));
        assertEquals(0, pager.getCurrentItem());

        // The tap goes to the settings screen that is still held, so the safety page opens from
        // settings just as the terms did.
        AppDriver.tap(settings.findViewById(R.id.lnrsafety));
        WebViewUrl safety = AppDriver.next(WebViewUrl.class);
        // The title is compared with the app's own safety string resource, so the check does not
        // depend on the language.
        assertEquals(safety.getString(R.string.safety), ((TextView) safety.findViewById(R.id.tvTitleText)).getText().toString());
        assertEquals(Constant.Safety, shadowOf((WebView) safety.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
