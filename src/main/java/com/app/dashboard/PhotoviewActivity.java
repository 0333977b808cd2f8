/*
 * Full-screen viewer for one image passed in the launching intent, closed by the close icon. When
 * the intent has an "isGif" extra, the image at "gifUrl" is loaded as an animated GIF with Glide
 * into a separate view and the zoomable PhotoView is hidden. Otherwise the "url" extra is loaded
 * into the PhotoView through imageLoader. Without a connection no view is set up.
 */
package com.app.dashboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.app.glide.GlideApp;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class PhotoviewActivity extends BaseActivity {
    private ImageView imgclose;
    private PhotoView iv_photo;
    private String TAG = PhotoviewActivity.class.getSimpleName();

    private boolean isGif = false;
    private String gifUrl = "";
    private ImageView gifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilephotofrag);
        Utils.googleTrack("Profile Photo View", getApplication());
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
        } else {
            Intent intent = getIntent();
            // Only the presence of the extra is checked, so any value, including false, selects
            // GIF mode.
            if (intent.hasExtra("isGif")) {
                isGif = true;
                gifUrl = intent.getStringExtra("gifUrl");
            }

            initview();
        }
    }

    protected void onResume() {
        super.onResume();
        CheckSessionExpire();
    }

    private void initview() {
        imgclose = (ImageView) findViewById(R.id.imgclose);
        imgclose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_photo = (PhotoView) findViewById(R.id.iv_photo);
        // Setting a null bitmap and then resource 0 clears whatever drawable the view holds before
        // loading starts.
        iv_photo.setImageBitmap(null);
        iv_photo.setImageResource(0);

        gifView = (ImageView) findViewById(R.id.gifView);
        if (isGif) {
            Debug.e(TAG, "" + gifUrl);
            iv_photo.setVisibility(View.GONE);
            // The GIF is cached on disk as the decoded resource but bypasses the memory cache, and
            // cross-fades in scaled to fit the view.
            GlideApp.with(getActivity())
                    .asGif()
                    .load(gifUrl)
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .into(gifView);

        } else {

            String url = getIntent().getStringExtra("url");
            Debug.e(TAG, "url " + url);
            // Start, failure and cancellation all clear the view, so a failed load shows an empty
            // screen rather than a stale image; on completion the loader sets the bitmap itself,
            // so nothing is done here.
            imageLoader.displayImage(url, iv_photo, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    iv_photo.setImageBitmap(null);
                    iv_photo.setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    iv_photo.setImageBitmap(null);
                    iv_photo.setImageResource(0);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    iv_photo.setImageBitmap(null);
                    iv_photo.setImageResource(0);
                }
            });
        }
    }
}
