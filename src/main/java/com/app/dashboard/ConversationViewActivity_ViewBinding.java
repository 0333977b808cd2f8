/*
 * Binds ConversationViewActivity's appodealBannerConversation field to the BannerView with id
 * appodeal_banner_conversation. The one-argument constructor looks the view up in the window's
 * decor view. unbind clears the field and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.app.dashboard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appodeal.ads.BannerView;
import com.ixdania.R;

public class ConversationViewActivity_ViewBinding implements Unbinder {
  private ConversationViewActivity target;

  public ConversationViewActivity_ViewBinding(ConversationViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConversationViewActivity_ViewBinding(ConversationViewActivity target, View source) {
    this.target = target;

    target.appodealBannerConversation = Utils.findRequiredViewAsType(source, R.id.appodeal_banner_conversation, "field 'appodealBannerConversation'", BannerView.class);
  }

  @Override
  public void unbind() {
    ConversationViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appodealBannerConversation = null;
  }
}
