/*
 * Marks, through @GlideModule, the app's AppGlideModule, which Glide looks up to configure its
 * GlideBuilder.
 */
package com.app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's {@link com.bumptech.glide.module.AppGlideModule}; it keeps Glide's default options.
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {
  /**
   * Put GlideBuilder settings after the super call.
   */
  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    super.applyOptions(context, builder);
  }
}
