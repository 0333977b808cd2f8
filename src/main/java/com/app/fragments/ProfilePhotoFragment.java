/*
 * Displays one photo full-size in a zoomable view, loading the "big" image for the photo's path
 * through imageLoader. Load failure or cancellation clears the image and reveals the brokenContent
 * view. When loading completes, the bitmap is set and a PhotoViewAttacher is created over the
 * image view.
 */
package com.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.utils.Utils;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.Photos;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ProfilePhotoFragment extends BaseFragment {

    private LinearLayout brokenContent;
    private ImageView imgclose;
    private PhotoView imgprofile;
    private Photos photos;
    private String TAG = ProfilePhotoFragment.class.getSimpleName();
    private PhotoViewAttacher mAttacher;

    /**
     * Returns a new fragment carrying the photo; the instance it is called on is not changed. The
     * photo lives only in a field, so a fragment recreated by the system has null photos and
     * SetUpView throws, and its catch shows the broken-content view.
     */
    public ProfilePhotoFragment instance(Photos photos) {
        ProfilePhotoFragment profilePhotoFragment = new ProfilePhotoFragment();
        profilePhotoFragment.photos = photos;
        return profilePhotoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profilephotofrag, null);
        SetUpView(view);
        return view;
    }

    private void SetUpView(View view) {
        try {
            imgclose = (ImageView) view.findViewById(R.id.imgclose);
            imgclose.setVisibility(View.GONE);

            imgprofile = (PhotoView) view.findViewById(R.id.iv_photo);
            // Clears any earlier bitmap or resource so a previous image is not shown while the new
            // one loads.
            imgprofile.setImageBitmap(null);
            imgprofile.setImageResource(0);

            brokenContent = (LinearLayout) view.findViewById(R.id.brokenContent);
            // Hidden at start and shown only when loading fails, is cancelled or SetUpView throws.
            brokenContent.setVisibility(View.GONE);

            String imageUrl = Utils.GetProfilePath(getActivity(), photos.photo, "big");
            imageLoader.displayImage(imageUrl, imgprofile, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String imageUri, View view) {
                    imgprofile.setImageBitmap(null);
                    imgprofile.setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imgprofile.setImageBitmap(null);
                    imgprofile.setImageResource(0);
                    brokenContent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    InitPhotoAttacherMatrix(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imgprofile.setImageBitmap(null);
                    imgprofile.setImageResource(0);
                    brokenContent.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The null check covers an exception thrown before brokenContent was looked up.
            if (brokenContent != null) {
                brokenContent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void InitPhotoAttacherMatrix(Bitmap loadedImage) {
        // The bitmap is set before the attacher is created, so update works from the loaded image
        // rather than an empty view.
        imgprofile.setImageBitmap(loadedImage);
        mAttacher = new PhotoViewAttacher(imgprofile);
        mAttacher.setOnDoubleTapListener(null);
        mAttacher.update();
    }
}
