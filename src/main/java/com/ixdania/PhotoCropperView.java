/*
 * Lets the user pick a square region of a photo, rotate it in 90-degree steps and upload the
 * result as a multipart POST, storing the returned value in preferences on success. The photo
 * comes either from a remote path, loaded by the image loader, or from a local file, decoded and
 * downsampled by getBitmap. setBitmapImage fixes the zoom range so the photo's shorter side just
 * covers the crop box. Tapping crop runs storeImage: getCroppedImage snapshots the view, cuts out
 * the overlay rectangle and applies the current angle. The JPEG is then written to disk and sent
 * by UploadTask, whose callbacks drive the progress overlay and close the screen on success.
 */
package com.ixdania;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.roundcropimageview.CropOverlayViewSqare;
import com.app.roundcropimageview.Edge;
import com.app.roundcropimageview.ImageViewUtil;
import com.app.roundcropimageview.PhotoView;
import com.app.roundcropimageview.PhotoViewAttacher;
import com.app.utils.CustomMultipartEntity;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.sydalor.object.PhotoUploadResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state: angle is written by the rotate buttons and read when cropping; ptId chooses the
 * form values sent by UploadTask.
 */
public class PhotoCropperView extends BaseActivity {

    private PhotoView mImageView;
    private String TAG = PhotoCropperView.class.getSimpleName();
    private ContentResolver mContentResolver;
    /**
     * The rotate buttons carry tag 0 for clockwise and 1 for counter-clockwise, which RotateClick
     * reads to choose the sign of the step.
     */
    private ImageView rotateClock, rotateCounter, fakeImageHolder;
    private CropOverlayViewSqare mCropOverlayView;
    private TextView cropPhotoButton;
    private Bitmap croppedImage;
    private Intent intent;
    private String path, file;
    private ImageView imgback;
    private TextView txtupdate;
    /**
     * Lowest zoom, set by setBitmapImage; the highest and medium zoom levels are twice this.
     */
    private float minScale = 1.0f;
    /**
     * Longest side in pixels that getBitmap aims for when choosing a power-of-two sample size.
     */
    private final int IMAGE_MAX_SIZE = 1024;
    /**
     * Rotation in degrees, kept in the range 0 to 270 in steps of 90.
     */
    private float angle = 0;
    /**
     * Set only when a nonzero ptId extra arrives; ptId then decides the upload's isProfile and
     * tag_id parts.
     */
    private boolean isEdit = false;
    private int ptId = 0;
    private View uploadLoaderFade;
    private int isProfile = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocropperview);
        Utils.googleTrack("Photo Cropper View", getApplication());

        // Without a connection the views are never wired, so no button on the screen responds.
        if (Utils.isInternetConnected(getActivity())) {
            initview();
        }
    }

    private void initview() {
         rotateClock = (ImageView) findViewById(R.id.rotateClock);
        rotateClock.setTag(0);
        rotateClock.setOnClickListener(RotateClick);
        rotateCounter = (ImageView) findViewById(R.id.rotateCounter);
        rotateCounter.setTag(1);
        rotateCounter.setOnClickListener(RotateClick);
        fakeImageHolder = (ImageView) findViewById(R.id.fakeImageHolder);
        mImageView = (PhotoView) findViewById(R.id.iv_photo);
        cropPhotoButton = (TextView) findViewById(R.id.cropPhotoButton);
        cropPhotoButton.setOnClickListener(CropClick);
        mCropOverlayView = (CropOverlayViewSqare) findViewById(R.id.crop_overlay);
        txtupdate = (TextView) findViewById(R.id.txtupdate);
        uploadLoaderFade = findViewById(R.id.uploadLoaderFade);
        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        // Gives the photo view a Rect built from the four crop-edge coordinates, the same values
        // getCroppedImage later cuts with.
        mImageView.addListener(new PhotoViewAttacher.IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(),
                        (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
            }
        });

        intent = getIntent();

        // A ptId extra of 0 is ignored, so ptId stays 0 and isEdit stays false.
        if (intent.hasExtra("ptId")) {
            int tempPtId = intent.getIntExtra("ptId", 0);
            if (tempPtId != 0) {
                ptId = tempPtId;
                isEdit = true;
            }
        }

        // Cpath wins when both extras exist; an empty or null value closes the screen before
        // anything loads.
        if (intent.hasExtra("Cpath")) {
            path = intent.getStringExtra("Cpath");
            if (path == null || path.length() <= 0) {
                finish();
            } else {
                Debug.e(TAG, "" + path);
                initialisation();
            }
        } else if (intent.hasExtra("Cfile")) {
            file = intent.getStringExtra("Cfile");
            if (file == null || file.length() <= 0) {
                finish();
            } else {
                Debug.e(TAG, "" + file);
                initialisation();
            }
        }

        if (intent.hasExtra("isProfile")) {
            isProfile =intent.getIntExtra("isProfile",0);
        }

        if (!mPermission.canReadWritePermission(getActivity())) {
            mPermission.openReadWritePermissionDialog(getActivity());
        }

    }

    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener CropClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            storeImage();
        }
    };

    View.OnClickListener RotateClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: from 270, clockwise gives 360, which resets to 0; from 0, counter-clockwise
            // gives -90, which becomes 270.
            if ((Integer) view.getTag() == 0) {
                angle += 90;
            } else {
                angle -= 90;
            }
            if (angle == 360) {
                angle = 0;
            }
            if (angle < 0) {
                angle += 360;
            }
            Debug.e("Cur Angle", angle + "");
            // Only the view is rotated here; the pixels are rotated later in getCroppedImage.
            mImageView.setRotation(angle);
        }
    };

    /**
     * Loads a bitmap into the zoomable view and sets its zoom limits from the crop box size.
     */
    private void setBitmapImage(Bitmap bitmap) {
        mContentResolver = getContentResolver();
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int bimatHednt = drawable.getIntrinsicHeight();
        int bimatWidth = drawable.getIntrinsicWidth();
        float ImageWidth = Edge.getWidth();
        float ImageHeight = Edge.getHeight();

        // The shorter side is scaled to the crop size plus one pixel. Example: a 800x600 bitmap
        // with a 300-pixel-high box gives minScale = 301 / 600, about 0.50.
        if (bimatHednt <= bimatWidth)
            minScale = (ImageHeight + 1f) / bimatHednt;
        else if (bimatWidth < bimatHednt)
            minScale = (ImageWidth + 1f) / bimatWidth;

        mImageView.setMaximumScale(minScale * 2);
        mImageView.setMediumScale(minScale * 2);
        mImageView.setMinimumScale(minScale);

        mImageView.setImageDrawable(drawable);

        // Starts at the lowest zoom, with the photo just covering the crop box.
        mImageView.setScale(minScale);

    }

    void initialisation() {
        if (path != null && path != "") {
            // The remote URL is the stored prefix plus the path with pro_ replaced by ori_pro_, so
            // pro_12.jpg is fetched as ori_pro_12.jpg. Failed or cancelled loads leave the view
            // empty.
            Utils.initImageLoader(getActivity()).displayImage(Utils.getPref(getActivity(), PreferenceField.PROFILE_PATH, "") + path.replace("pro_", "ori_pro_"), fakeImageHolder, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The loader also shows the image in the hidden fakeImageHolder; only this
                    // callback puts it into the zoomable view.
                    setBitmapImage(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else if (file != "") {
            // getBitmap returns null on file errors; a null bitmap is not passed to
            // setBitmapImage.
            Bitmap fileBitmap = getBitmap(Uri.fromFile(new File(file)));
            if (fileBitmap != null) {
                setBitmapImage(fileBitmap);
            }
        }

    }

    /**
     * Crops, saves the bitmap as a JPEG at quality 90 and starts the upload only once the file has
     * been written. If no output file is available, nothing is uploaded.
     */
    private void storeImage() {
        croppedImage = getCroppedImage();
        if (croppedImage == null) {
            return;
        }

        File pictureFile = Utils.getOutputMediaFile();
        if (pictureFile == null) {
            Debug.e(TAG, "pictureFile null");
            return;
        }

        try {

            Debug.e(TAG, "croppedImage.getWidth " + croppedImage.getWidth());
            Debug.e(TAG, "croppedImage.getHeight " + croppedImage.getHeight());

            FileOutputStream fos = new FileOutputStream(pictureFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();

            UploadImage(pictureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Debug.e(TAG, "FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Debug.e(TAG, "IOException " + e.getMessage());
        }

    }

    /**
     * INVISIBLE rather than GONE, so the layout keeps the overlay's space.
     */
    private void Showuploading(boolean isVisible) {
        if (isVisible) {
            txtupdate.setVisibility(View.VISIBLE);
            uploadLoaderFade.setVisibility(View.VISIBLE);
        } else {
            txtupdate.setVisibility(View.INVISIBLE);
            uploadLoaderFade.setVisibility(View.INVISIBLE);
        }
    }

    private void UploadImage(File file) {
        new UploadTask().execute(file);
    }

    /**
     * Runs the multipart upload off the main thread; its result string is the raw server reply, or
     * null on any failure.
     */
    private class UploadTask extends AsyncTask<File, Integer, String> {
        private String responseText;
        /**
         * Set from the entity's content length before sending, so progress can be turned into a
         * percentage.
         */
        long totalSize;

        @Override
        protected void onPreExecute() {
            Showuploading(true);
            pd.run();
        }

        @Override
        protected String doInBackground(File... files) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                String WCF = Utils.getPref(getActivity(), PreferenceField.userId, "");
                HttpPost httppost = new HttpPost(URLs.Profile_Pic_Upload());
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        new CustomMultipartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                Debug.e(TAG, "num " + num);
                                // Example: 500 of 2000 bytes sent publishes 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                multipartContent.addPart("filename", files[0]);
                multipartContent.addPart("name", "file");
                multipartContent.addPart("WCF", WCF);
                // With ptId nonzero the part is gallery and tag_id carries the ptId; otherwise it
                // is 1 and tag_id is 0.
                multipartContent.addPart("isProfile", ptId != 0 ? "gallery" : "1");
                multipartContent.addPart("tag_id", "" + ptId);

                totalSize = multipartContent.getContentLength();

                // Send it
                httppost.setEntity(multipartContent);
                // Any exception in this block is caught below, leaving responseText null so
                // onPostExecute shows the failure toast.
                HttpResponse response = httpclient.execute(httppost);
                if (response != null) {
                    HttpEntity resEntity = response.getEntity();
                    responseText = EntityUtils.toString(resEntity);
                }
                Debug.e(TAG, "responseText " + responseText);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return responseText;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            String txtUploading = "";
            // From 95 percent upward the text shows the finalizing message instead of a number.
            if (progress[0] < 95)
                txtUploading = getResources().getString(R.string.uploadng) + " " + progress[0] + "%";
            else
                txtUploading = getResources().getString(R.string.Finalizing);

            txtupdate.setText(txtUploading);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a null result this closes the dialog and overlay, shows an error and returns.
            if (result == null) {
                Showuploading(false);
                pd.ClosePD();
                Utils.ShowToast(getActivity(), R.string.verify_fail);
                return;
            }
            // Success needs JSON text, err_code 0 and a non-empty result; the result is stored
            // under two preference keys before the screen closes. If Gson yields null, no toast is
            // shown, but the overlay is still hidden.
            if (result != null && result.length() > 0 && isJSONValid(result)) {
                Gson gson = new Gson();
                PhotoUploadResponse response = gson.fromJson(result, PhotoUploadResponse.class);
                if (response != null) {
                    if (response.err_code == 0 && !"".equals(response.result)) {
                        Utils.setPref(getActivity(), PreferenceField.photoCropped, response.result);
                        Utils.setPref(getActivity(), PreferenceField.userPic, response.result);
                        finish();
                    } else
                        Utils.ShowToast(getActivity(), R.string.verify_fail);
                }
            } else
                Utils.ShowToast(getActivity(), R.string.verify_fail);
            Showuploading(false);
            pd.ClosePD();
        }
    }

    /**
     * Maps the crop rectangle from screen space into the snapshot's pixels, then applies the
     * current rotation. Example: a scale factor of 2 with Edge.LEFT at 100 and the displayed
     * rect's left at 20 gives a source x of (100 - 20) * 2 = 160.
     */
    public Bitmap getCroppedImage() {
        // The snapshot holds what the view draws at its current zoom and pan, so the crop matches
        // what the user sees.
        Bitmap mBitmap = getCurrentDisplayedImage();
        Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);

        float actualImageWidth = mBitmap.getWidth();
        float actualImageHeight = mBitmap.getHeight();
        float displayedImageRectWidth = displayedImageRect.width();
        float displayedImageRectHeight = displayedImageRect.height();

        //Get scale factor
        float scaleFactorWidth = actualImageWidth / displayedImageRectWidth;
        float scaleFactorHeight = actualImageHeight / displayedImageRectHeight;
        Bitmap croppedBitmap = null;
        // Width and height come from the overlay size times each axis's own scale factor.
        croppedBitmap = Bitmap.createBitmap(mBitmap,
                (int) ((Edge.LEFT.getCoordinate() - displayedImageRect.left) * scaleFactorWidth),
                (int) ((Edge.TOP.getCoordinate() - displayedImageRect.top) * scaleFactorHeight),
                (int) (Edge.getWidth() * scaleFactorWidth),
                (int) (Edge.getHeight() * scaleFactorHeight));

        // Applies the angle set by the rotate buttons, since the view's own rotation is not part
        // of its drawn content.
        Bitmap bitmap = RotateBitmap(croppedBitmap, angle);
        return bitmap;
    }

    private Bitmap getCurrentDisplayedImage() {
        // RGB_565 drops any alpha channel; the snapshot is the view's full size.
        Bitmap result = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.RGB_565);

        Canvas c = new Canvas(result);

        mImageView.draw(c);

        return result;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes a file at most about IMAGE_MAX_SIZE on its longest side and turns it upright from
     * its EXIF orientation. Returns null on any IO failure.
     */
    private Bitmap getBitmap(Uri uri) {

        int rotate = 0;
        Bitmap bitmap = null;
        try {
            mContentResolver = getContentResolver();

            // The first stream is used only to read the dimensions, so a second one is opened for
            // the real decode.
            InputStream in = mContentResolver.openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // The sample size is 2 raised to round(log2(longest side / 1024)). Example: a longest
            // side of 4000 gives a ratio of 3.9, a log of about 1.97, which rounds to 2, so scale
            // is 4 and the image decodes near 1000 pixels.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(IMAGE_MAX_SIZE
                                / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            in = mContentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();

            // Reads EXIF from the URI's path, which fits the file URIs built in initialisation.
            ExifInterface exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }

            // The rotated copy replaces the decoded bitmap, which is recycled to free its memory.
            if (rotate != 0) {
                Bitmap bitmapNew = rotateImage(bitmap, rotate);
                bitmap.recycle();
                bitmap = bitmapNew;
            }
        } catch (FileNotFoundException e) {
            L.e(e);
            return null;
        } catch (IOException e) {
            L.e(e);
            return null;
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap rotated about its centre with filtering on; a 90-degree turn swaps the
     * width and height.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

    }

    private Bitmap rotateImage(Bitmap bitmap, float rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

}
