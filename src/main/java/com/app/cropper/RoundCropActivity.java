/*
 * Lets the user frame an image under a fixed crop overlay and saves the framed part as a banner.
 * The path arrives in the intent extra Cpath; the file is decoded at reduced size, turned upright
 * from its EXIF orientation and shown in a zoomable PhotoView whose smallest zoom makes the image
 * just cover the crop window. On save, the view's current rendering is drawn to a bitmap, the
 * overlay rectangle is cut out and written as a JPEG, a background upload of that file starts, and
 * the activity returns the file path and finishes. When the upload reply parses with no error, a
 * second request sends the crop size and the returned name to another endpoint, and its reply is
 * only logged.
 */
package com.app.cropper;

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
import android.widget.TextView;

import com.app.roundcropimageview.CropOverlayView;
import com.app.roundcropimageview.Edge;
import com.app.roundcropimageview.ImageViewUtil;
import com.app.roundcropimageview.PhotoView;
import com.app.roundcropimageview.PhotoViewAttacher;
import com.app.utils.Constant;
import com.app.utils.CustomMultipartEntity;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixdania.BaseActivity;
import com.ixdania.R;
import com.nostra13.universalimageloader.utils.L;
import com.sydalor.object.PhotoUploadResponse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RoundCropActivity extends BaseActivity
{
	private String TAG = RoundCropActivity.class.getSimpleName();
	private PhotoView mImageView;
	private ContentResolver mContentResolver;
	private CropOverlayView mCropOverlayView;
	private TextView btncrop;
	/**
	 * Shared between storeImage and the upload task's onPostExecute, which reads its width and
	 * height for the second request after the activity has already finished.
	 */
	Bitmap croppedImage;
	/**
	 * Lowest allowed zoom; stays 1 until initialisation works it out from the loaded image.
	 */
	private float minScale = 1f;
	private String path;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roundcropactivity);
		Utils.googleTrack("Profile Banner View", getApplication());
		initview();
	}

	private void initview()
	{
		mImageView = (PhotoView) findViewById(R.id.iv_photo);
		btncrop = (TextView) findViewById(R.id.txtsave);
		btncrop.setOnClickListener(CropClick);
		mCropOverlayView = (CropOverlayView) findViewById(R.id.crop_overlay);
		// Whenever the photo view asks for image bounds it gets the overlay's current crop
		// rectangle, read from the Edge coordinates.
		mImageView.addListener(new PhotoViewAttacher.IGetImageBounds()
		{
			@Override
			public Rect getImageBounds()
			{
				return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(), (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
			}
		});
		intent = getIntent();
		// Without the extra nothing loads and the activity stays open and empty; with an empty or
		// null value it closes at once.
		if (intent.hasExtra("Cpath"))
		{
			path = intent.getStringExtra("Cpath");
			if (path != null && path.length() > 0)
			{
				Debug.e(TAG, "" + path);
				initialisation();
			}
			else
				finish();
		}
	}

	void initialisation()
	{
		mContentResolver = getContentResolver();
		// The path is treated as a local file, which also lets getBitmap read EXIF data straight
		// from uri.getPath.
		Uri uri = Uri.fromFile(new File(path));
		Bitmap bitmap = getBitmap(uri);
		// A failed decode leaves the view empty and the activity open.
		if (bitmap == null)
			return;
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		int intrinsicHeight = drawable.getIntrinsicHeight();
		int intrinsicWidth = drawable.getIntrinsicWidth();
		float cropwidth = Edge.getWidth();
		float cropheight = Edge.getHeight();
		// Fits the shorter side to the crop size plus one pixel so the image cannot be zoomed out
		// past the window; for example an 800 by 600 image with a 300 by 300 crop gives minScale
		// 301/600, about 0.50, showing it at roughly 401 by 301.
		if (intrinsicHeight <= intrinsicWidth)
		{
			minScale = (cropheight + 1) / intrinsicHeight;
		}
		else if (intrinsicWidth < intrinsicHeight)
		{
			minScale = (cropwidth + 1) / intrinsicWidth;
		}
		// Zoom is then limited to between minScale and twice minScale, and the image starts at the
		// minimum.
		mImageView.setMaximumScale(minScale * 2);
		mImageView.setMediumScale(minScale * 2);
		mImageView.setMinimumScale(minScale);
		mImageView.setImageDrawable(drawable);
		mImageView.setScale(minScale);
	}

	private Bitmap getBitmap(Uri uri)
	{
		try
		{
			// First pass sets inJustDecodeBounds, so only the dimensions are read and no pixels
			// are allocated.
			InputStream in = mContentResolver.openInputStream(uri);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE)
			{
				// Picks the power of two nearest the ratio of 1024 to the longer side: a 3000
				// pixel side gives log(1024/3000)/log(0.5) of about 1.55, rounded to 2, so scale 4
				// and about 750 pixels; a 1200 pixel side rounds to 0, scale 1, so results can
				// stay above 1024.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = mContentResolver.openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			ExifInterface ei = new ExifInterface(uri.getPath());
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Bitmap bitmap = b;

			// Only the three rotation tags are handled; normal, flipped and transposed
			// orientations fall through and the decoded bitmap is returned as is, while a rotated
			// copy replaces b and b is recycled.
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					bitmap = rotateImage(b, 90);
					b.recycle();
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					bitmap = rotateImage(b, 180);
					b.recycle();
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					bitmap = rotateImage(b, 270);
					b.recycle();
					break;

			}
			return bitmap;
		}
		catch (FileNotFoundException e)
		{
			L.e(e);
			return null;
		}
		catch (IOException e)
		{
			L.e(e);
			return null;
		}
	}

	/**
	 * Returns a new bitmap with filtering on; the caller keeps ownership of src and recycles it.
	 */
	private Bitmap rotateImage(Bitmap src, float degree)
	{

		// create new matrix object
		Matrix matrix = new Matrix();
		// setup rotation degree
		matrix.postRotate(degree);

		// return new bitmap rotated using matrix
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	View.OnClickListener CropClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			storeImage();
		}
	};

	/**
	 * Order matters: crop, write the JPEG at quality 90, start the upload, then return the path
	 * and finish. If no file can be created or writing fails, the activity stays open and sets no
	 * result.
	 */
	private void storeImage()
	{
		croppedImage = getCroppedImage();
		if (croppedImage != null)
		{
			File pictureFile = Utils.getOutputMediaFile();
			if (pictureFile == null)
			{
				Debug.e(TAG, "pictureFile null");
				return;
			}
			try
			{
				Debug.e(TAG, "croppedImage.getWidth " + croppedImage.getWidth());
				Debug.e(TAG, "croppedImage.getHeight " + croppedImage.getHeight());
				FileOutputStream fos = new FileOutputStream(pictureFile);
				croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();

				// The upload runs on its own thread and keeps going after finish below.
				UploadImage(pictureFile);
				Intent intent = new Intent();
				intent.putExtra("path", pictureFile.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Debug.e(TAG, "FileNotFoundException " + e.getMessage());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Debug.e(TAG, "IOException " + e.getMessage());
			}
		}

	}

	/**
	 * Declared below its first use in getBitmap, but as an instance field it is set before any
	 * method runs.
	 */
	private final int IMAGE_MAX_SIZE = 1024;

	private void UploadImage(File file)
	{
		new UploadTask().execute(file);
	}

	private class UploadTask extends AsyncTask<File, Integer, String>
	{
		/**
		 * Starts empty, so a failed request returns an empty string that onPostExecute treats as a
		 * failure.
		 */
		private String responseText = "";
		/**
		 * Set from the entity length before the request runs, because the progress callback
		 * divides by it.
		 */
		long totalSize;

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(File... paths)
		{
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try
			{
				// The user id from preferences is appended to the upload address, and an empty
				// default is used when none is stored.
				HttpPost httppost = new HttpPost(URLs.Profile_Banner_Upload() + Utils.getPref(getActivity(), PreferenceField.userId, ""));
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener()
				{
					@Override
					public void transferred(long num)
					{
						Debug.e(TAG, "num " + num);
						// Converts bytes sent into a percentage, for example 512000 of 1024000
						// gives 50; onProgressUpdate only calls its parent, so nothing is shown.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});

				multipartContent.addPart("filename", paths[0]);
				multipartContent.addPart("name", "file");
				multipartContent.addPart("WCF", Utils.getPref(getActivity(), PreferenceField.userId, ""));

				totalSize = multipartContent.getContentLength();
				httppost.setEntity(multipartContent);

				HttpResponse response = httpclient.execute(httppost);
				Debug.e(TAG, "response " + response);
				response.getStatusLine().getStatusCode();
				if (response != null)
				{
					responseText = EntityUtils.toString(response.getEntity());
				}
				Debug.e(TAG, "responseText " + responseText);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Shuts the connection manager down on both success and error, and the text
				// gathered so far is still returned.
				httpclient.getConnectionManager().shutdown();
			}
			return responseText;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Only a non-empty reply that parses with err_code 0 and a non-empty result leads to
			// the second request; an empty reply, an error code or a parse failure shows the
			// verify_fail toast, and a null parse result does nothing.
			if (result != null)
			{
				if (result != null)
				{
					if (result.length() > 0)
					{
						try
						{
							PhotoUploadResponse response = new Gson().fromJson(result, PhotoUploadResponse.class);
							if (response != null)
							{
								if (response.err_code == 0 && !"".equals(response.result))
								{
									if (croppedImage != null)
									{

										RequestParams params = new RequestParams();
										params.put("WCF", Utils.getPref(getActivity(), PreferenceField.userId, ""));
										// Origin 0,0 and the bitmap's full width and height
										// describe the whole saved image, since it was cropped
										// before upload.
										params.put("x", "0");
										params.put("y", "0");

										params.put("w", croppedImage.getWidth());
										params.put("h", croppedImage.getHeight());
										params.put("url", "http://storage.photos.example/profile_banners/" + response.result);
										params.put("ratio", "3.781");
										AsyncHttpClient client = new AsyncHttpClient();
										client.setTimeout(Constant.TimeOut);
										// The reply goes to Banner_UrlHandler, which only logs it,
										// so the user sees no outcome of this step.
										client.post(URLs.Banner_Url, params, new Banner_UrlHandler());
									}
								}
								else
									Utils.ShowToast(getActivity(), R.string.verify_fail);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.ShowToast(getActivity(), R.string.verify_fail);
						}
					}
					else
						Utils.ShowToast(getActivity(), R.string.verify_fail);
				}
			}
		}
	}

	/**
	 * Logs the second request's reply decoded as UTF-8, or its failure message; it changes no
	 * state and shows nothing.
	 */
	public class Banner_UrlHandler extends AsyncHttpResponseHandler
	{

		@Override
		public void onStart()
		{
			super.onStart();
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}

		@Override
		public void onSuccess(int arg0, Header[] headers, byte[] responseBody)
		{
			String response;
			try
			{
				response = new String(responseBody, "UTF-8");
				Debug.e(TAG, "Banner_UrlHandler response " + response);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] headers, byte[] responseBody, Throwable arg3)
		{
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

	}

	/**
	 * Get the resulting cropped image.
	 * @return the cropped image inside the cropping window.
	 */
	public Bitmap getCroppedImage()
	{

		// The source bitmap of the cropped image.
		Bitmap bitmap = getCurrentDisplayedImage();

		// The rectangle where the snapshot bitmap sits inside the view, used to map overlay
		// coordinates from screen space into bitmap pixels.
		Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(bitmap, mImageView);

		// Get the scale factor between the actual Bitmap dimensions and the
		// displayed dimensions for width.
		float actualWidth;
		float displayedWidth;
		actualWidth = bitmap.getWidth();
		displayedWidth = displayedImageRect.width();
		// Bitmap pixels per displayed pixel; for example a 1080 pixel wide bitmap shown 540 wide
		// gives 2.
		float scaleFactorWidth = actualWidth / displayedWidth;

		// Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for height.
		float actualHeight;
		float displayedHeight;
		actualHeight = bitmap.getHeight();
		displayedHeight = displayedImageRect.height();
		float scaleFactorHeight = actualHeight / displayedHeight;

		float cropLeft =  Edge.LEFT.getCoordinate(), cropTop =  Edge.TOP.getCoordinate();
		float cropWidth =  Edge.getWidth(), cropHeight =  Edge.getHeight();
		// Offsets the overlay from the image's displayed edge and scales it; with crop left 100,
		// rectangle left 20 and factor 2 the crop starts at pixel 160.
		float actualCropLeft = (cropLeft - displayedImageRect.left) * scaleFactorWidth;
		float actualCropTop = (cropTop - displayedImageRect.top) * scaleFactorHeight;
		float actualCropWidth = cropWidth * scaleFactorWidth;
		float actualCropHeight = cropHeight * scaleFactorHeight;

		// Crop the subset from the original Bitmap.
		return Bitmap.createBitmap(bitmap, (int) actualCropLeft, (int) actualCropTop, (int) actualCropWidth, (int) actualCropHeight);
	}

	/**
	 * Get the current displayed image. This will crop all the states (scale, translation, rotation).
	 */
	private Bitmap getCurrentDisplayedImage()
	{
		// Requires the view to be laid out, because a zero width or height makes createBitmap
		// throw; RGB_565 keeps no alpha, so transparent areas turn black.
		Bitmap result = Bitmap.createBitmap((int) (mImageView.getWidth()), (int) (mImageView.getHeight()), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(result);
		// Drawing the view captures the current zoom and pan, so the crop matches what the user
		// framed.
		mImageView.draw(c);
		return result;
	}
}
