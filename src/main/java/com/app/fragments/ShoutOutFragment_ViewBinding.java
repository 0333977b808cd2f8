/*
 * Binds ShoutOutFragment's required banner view from the inflated layout and clears that field
 * again on unbind.
 */
package com.app.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appodeal.ads.BannerView;
import com.ixdania.R;

public class ShoutOutFragment_ViewBinding implements Unbinder {
  private ShoutOutFragment target;

  public ShoutOutFragment_ViewBinding(ShoutOutFragment target, View source) {
    this.target = target;

    target.appodealBannerShout = Utils.findRequiredViewAsType(source, R.id.appodeal_banner_shout, "field 'appodealBannerShout'", BannerView.class);
  }

  @Override
  public void unbind() {
    ShoutOutFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appodealBannerShout = null;
  }
}
