/*
 * Binds MyProfileActivity's profile RecyclerView and Appodeal banner to their layout views.
 * findRequiredViewAsType fails at once if either id is missing or has the wrong view type. The
 * one-argument constructor binds against the activity's decor view. unbind clears both fields and
 * the target, and throws if it is called a second time.
 */
package com.app.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appodeal.ads.BannerView;
import com.ixdania.R;

public class MyProfileActivity_ViewBinding implements Unbinder {
  private MyProfileActivity target;

  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyProfileActivity_ViewBinding(MyProfileActivity target, View source) {
    this.target = target;

    target.userProfileRecyclerView = Utils.findRequiredViewAsType(source, R.id.userProfileRecyclerView, "field 'userProfileRecyclerView'", RecyclerView.class);
    target.appodealBannersRofile = Utils.findRequiredViewAsType(source, R.id.appodeal_banners_rofile, "field 'appodealBannersRofile'", BannerView.class);
  }

  @Override
  public void unbind() {
    MyProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userProfileRecyclerView = null;
    target.appodealBannersRofile = null;
  }
}
