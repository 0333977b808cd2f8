/*
 * Binds OtherProfileActivity's profile list and ad banner fields to views by id and clears them
 * again on unbind. The one-argument constructor looks the views up from the activity window's
 * decor view. Unbind may run only once: it nulls the target first, so a second call throws
 * IllegalStateException.
 */
package com.app.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appodeal.ads.BannerView;
import com.ixdania.R;

public class OtherProfileActivity_ViewBinding implements Unbinder {
  private OtherProfileActivity target;

  public OtherProfileActivity_ViewBinding(OtherProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtherProfileActivity_ViewBinding(OtherProfileActivity target, View source) {
    this.target = target;

    target.userProfileRecyclerView = Utils.findRequiredViewAsType(source, R.id.userProfileRecyclerView, "field 'userProfileRecyclerView'", RecyclerView.class);
    target.bannerOtherProfileView = Utils.findRequiredViewAsType(source, R.id.appodeal_banners_other_profile, "field 'bannerOtherProfileView'", BannerView.class);
  }

  @Override
  public void unbind() {
    OtherProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userProfileRecyclerView = null;
    target.bannerOtherProfileView = null;
  }
}
