/*
 * Runs the sign-up step where the user picks a profile photo with the camera or the gallery, sends
 * the file to PhotoCropperView, and then shows the stored profile picture. Tapping the picture or
 * either upload label opens a two-item chooser. Its items start the camera (request 102) or a
 * gallery pick (request 100), and either result opens the cropper with request 909. When the
 * cropper returns OK, or onResume finds the photoCropped flag, SetImage loads the picture named by
 * the userPic preference and swaps the buttons. temp_filepath is the camera output file shared by
 * these steps.
 */
package com.ixdania;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.adapter.DialogSpinnerAdapter;
import com.app.dashboard.DashBoardActivity;
import com.app.utils.CustomMultipartEntity;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.UriHelper;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.PhotoUploadResponse;
import com.sydalor.object.Spinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PhotouploadActivity extends BaseActivity{

	private String TAG = PhotouploadActivity.class.getSimpleName();
	
	private ListView lvdialogSpinner;
	private Dialog dialogspinner;
	
	private DialogSpinnerAdapter dialogSpinnerAdapter;
	private CircleImageView imgprofilepic;
	private TextView txtmsg,txtupload,txtgood,txtuploadagain;
	private LinearLayout lnrskip;
	private FrameLayout rulesText;
	/**
	 * Rotated preview built by RotateImage. When it is non-null, DisplayImageView shows it over
	 * the image loaded from temp_filepath, and a finished upload clears it.
	 */
	private Bitmap bitmap;
	/**
	 * File the camera is asked to write to, and later the file that is cropped and uploaded. It is
	 * saved under the "temp_filepath" key because Android may destroy this activity while the
	 * camera app is in front.
	 */
	private File temp_filepath;
	/**
	 * Set only by SetType: true once a photo is shown, false otherwise.
	 */
	private boolean photoAdded = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoupload);
		Utils.googleTrack("Sign Up Photo Upload View",getApplication());
		initview();
		// Restores the camera file path only when the key was saved, so a fresh start keeps it
		// null.
		if (savedInstanceState != null && savedInstanceState.getString("temp_filepath") != null) {
			temp_filepath = new File(savedInstanceState.getString("temp_filepath"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (temp_filepath != null) {
			outState.putString("temp_filepath", temp_filepath.getAbsolutePath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is deleted before SetImage runs, so the picture is reloaded once for each flag
		// and not on every resume.
		if (Utils.isPrefExist(getActivity(),PreferenceField.photoCropped)){
			Utils.delPref(getActivity(),PreferenceField.photoCropped);
			SetImage();
		}
	}

	View.OnClickListener UploadClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ShowPhotoDialog();
		}
	};

	/**
	 * Next and Skip both lead to the same SkipClick step.
	 */
	View.OnClickListener NextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SkipClick();
		}
	};

	View.OnClickListener SkipClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			SkipClick();
		}
	};
	
	private void initview(){

		txtmsg=(TextView)findViewById(R.id.txtmsg);

		lnrskip=(LinearLayout)findViewById(R.id.lnrskip);
		lnrskip.setOnClickListener(SkipClick);

		imgprofilepic = (CircleImageView)findViewById(R.id.imgprofilepic);
		imgprofilepic.setOnClickListener(UploadClick);

		txtupload=(TextView)findViewById(R.id.txtupload);
		txtupload.setOnClickListener(UploadClick);

		txtgood=(TextView)findViewById(R.id.txtgood);
		txtgood.setOnClickListener(NextClick);

		txtuploadagain=(TextView)findViewById(R.id.txtuploadagain);
		txtuploadagain.setOnClickListener(UploadClick);

		rulesText = (FrameLayout)findViewById(R.id.rulesText);
		// Gender values "0", "1" and "2" each choose a placeholder picture. Any other value,
		// including the "" default, keeps the layout's own image.
		String gender = Utils.getPref(getActivity(), PreferenceField.userGender, "");
		if(gender.equals("0")){
			imgprofilepic.setImageResource(R.drawable.photo_upload_0);	
		}
		if(gender.equals("1")){
			imgprofilepic.setImageResource(R.drawable.photo_upload_1);	
			
		}
		if(gender.equals("2")){
			imgprofilepic.setImageResource(R.drawable.no_gender);	
		}
	}

	/**
	 * Type 1 means a photo is shown: the message becomes photo_ok and the label save_continue. Any
	 * other value restores the tap-to-upload prompt and the next label.
	 */
	private void SetType(int type){

		if (type == 1){
			txtmsg.setText(getResources().getString(R.string.photo_ok));

			txtupload.setText(getResources().getString(R.string.save_continue));
			photoAdded = true;
		}else {
			txtmsg.setText(getResources().getString(R.string.tap_to_icon_to_upload));
			txtupload.setText(getResources().getString(R.string.next));
			photoAdded = false;
		}
	}

	/**
	 * finish() removes this screen, so back from the invite screen does not return here.
	 */
	private void SkipClick(){
		Intent intent= new Intent(getActivity(),SignUpInviteView.class);
		startActivity(intent);
		finish();
	}
	

	/**
	 * Any earlier chooser is dismissed and dropped before a new one is built, so only one is on
	 * screen. The window is full screen with a transparent background.
	 */
	private void ShowPhotoDialog() {
		if (dialogspinner != null) {
			if (dialogspinner.isShowing()) {
				dialogspinner.dismiss();
			}
			dialogspinner = null;
		}
		dialogspinner = new Dialog(getActivity());
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogspinner.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		View view = getLayoutInflater().inflate(R.layout.dialogspinner, null);

		lvdialogSpinner = (ListView)view.findViewById(R.id.lvdialogSpinner);
		dialogSpinnerAdapter = new DialogSpinnerAdapter(getActivity());
		lvdialogSpinner.setAdapter(dialogSpinnerAdapter);
		lvdialogSpinner.setOnItemClickListener(SpinnerClick);
		dialogSpinnerAdapter.addAll(GetDialogSpinnerlist());
		dialogspinner.setContentView(view);
		dialogspinner.show();
	}

	/**
	 * Kept as a field so SpinnerClick can map the clicked position back to its type_id. It is
	 * rebuilt each time the chooser opens.
	 */
	private ArrayList<Spinner> dialogspinnerlist = new ArrayList<Spinner>();

	private ArrayList<Spinner> GetDialogSpinnerlist(){

		dialogspinnerlist = new ArrayList<Spinner>();

		// Insertion order fixes the positions: position 0 is take photo with type_id "0", and
		// position 1 is camera roll with type_id "1".
		Spinner obj = new Spinner();
		obj.type=getResources().getString(R.string.take_photo);
		obj.type_id = "0";
		dialogspinnerlist.add(obj);
		Spinner obj2 = new Spinner();
		obj2.type=getResources().getString(R.string.camera_roll);
		obj2.type_id = "1";
		dialogspinnerlist.add(obj2);
		return dialogspinnerlist;
	}

	AdapterView.OnItemClickListener SpinnerClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The chooser closes before either picker starts. For example, a tap on position 1
			// reads type_id "1" and calls ChooseFromGallery.
			dialogspinner.dismiss();
			String selected = dialogspinnerlist.get(position).type_id;
			if (selected.equals("0")) {
				ChooseFromCamera();
			} else if (selected.equals("1")) {
				ChooseFromGallery();
			}
		}
	};


	private void ChooseFromGallery(){

		// Without read/write permission no picker starts. The permission dialog opens instead, and
		// the user must choose again afterwards.
		if (mPermission.canReadWritePermission(getActivity())) {
			Intent G_intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(G_intent, 100);
		} else {
			mPermission.openReadWritePermissionDialog(getActivity());
		}
	}

	private void ChooseFromCamera(){
		try {
			if (mPermission.canReadWritePermission(getActivity())) {

				// The device must report a camera, and some app must resolve the capture intent.
				// If no app resolves it, the tap has no visible effect.
				if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					Intent Cintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if(Cintent.resolveActivity(getActivity().getPackageManager()) != null) {
						Cintent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						Cintent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION,true);
						// The output file is created before launch so the camera writes the
						// full-size image where onActivityResult expects it.
						temp_filepath = Utils.getOutputMediaFile();
						if (temp_filepath != null) {
							Uri fileUri;
							if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
								fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", temp_filepath );
							else
								fileUri = Uri.fromFile(temp_filepath);
							Cintent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
							Cintent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							// Request code 102 is handled as the camera branch in
							// onActivityResult.
							startActivityForResult(Cintent, 102);
						} else {
							Utils.ShowToast(getActivity(),getString(R.string.camera_pic_saving_error));
						}
					}
				} else {
					Utils.ShowToast(getActivity(),getString(R.string.camera_not_found));
				}
			} else {
				mPermission.openReadWritePermissionDialog(getActivity());
			}
		} catch (Exception e) {
			// Any exception here is only logged, and no picker opens.
			Debug.e(TAG, "Error Capture Choose "+ e.getMessage());
		}
	}

	/**
	 * Loads the camera file into the circle view, then lets a rotated bitmap replace it if one
	 * exists. It adds a white border of width 3 and switches the texts with SetType(1).
	 */
	private void DisplayImageView(){
		imageLoader.displayImage("file://" + temp_filepath.getAbsolutePath(), imgprofilepic);
		if (bitmap != null) {
			imgprofilepic.setImageBitmap(bitmap);
		}
		imgprofilepic.setBorderColor(Utils.getColor(getActivity(),R.color.txt_white));
		imgprofilepic.setBorderWidth(3);
		SetType(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled picker or cropper leaves the screen
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100 && data != null){
				try { //gallery
					Debug.e(TAG, "Gallery OK ");
					Uri selectedImage = data.getData();
					// The picked content URI is resolved to a file path so the cropper can open it
					// from the "Cfile" extra. If the file does not exist, nothing is launched.
					String path = UriHelper.getPath(getApplicationContext(), selectedImage);
					File file = new File(path);
					if (file.exists()) {
						Intent intent = new Intent(getActivity(),PhotoCropperView.class);
						intent.putExtra("Cfile", file.getAbsolutePath());
						intent.putExtra("ptId",0);
						startActivityForResult(intent,909);
					}					
				} catch (Exception e) {
					Debug.e(TAG, "101 Error " + e.getMessage());
				}
			} else if (requestCode == 102){
				try { //camera
					// If the planned output file is missing, the URI returned in the result, when
					// present, is resolved to a path and becomes temp_filepath.
					if ((temp_filepath == null || !temp_filepath.exists())){
						if ( data != null && data.getData() != null) {
							Uri uriTemp = data.getData();
							Debug.e(TAG, "fileUri Temp : " + uriTemp.getPath());
							String tempPath = UriHelper.getPath(getActivity(), uriTemp);
							temp_filepath = new File(tempPath);
							Debug.e(TAG, "fileUri : " + temp_filepath.getAbsolutePath());
						}
					}
					if (temp_filepath != null && temp_filepath.exists()) {
						Intent intent = new Intent(getActivity(),PhotoCropperView.class);
						intent.putExtra("Cfile", temp_filepath.getAbsolutePath());
						intent.putExtra("ptId",0);
						startActivityForResult(intent,909);
					}
				} catch (Exception e) {
					Debug.e(TAG, "101 Error " + e.getMessage());
				}
				
			}else if (requestCode == 909 ){
				// 909 is the cropper's result. The new picture is read back from preferences, not
				// from the local file.
				SetImage();
			}
		}
	}

	/**
	 * Builds the picture URL from the userPic preference with Utils.GetProfilePath. The load
	 * listener's callbacks are empty, so the buttons switch to "upload again" and "good" whether
	 * or not the image loads.
	 */
	private void SetImage(){
		String userpic =Utils.getPref(getActivity(), PreferenceField.userPic, "");
		Debug.e(TAG,"userpic: "+userpic);
		String userurl = Utils.GetProfilePath(getActivity(), userpic, "195");
		Debug.e(TAG,"userurl"+userurl);
		imageLoader.displayImage(userurl,imgprofilepic,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String url, View view) {

			}

			@Override
			public void onLoadingFailed(String url, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap) {

			}

			@Override
			public void onLoadingCancelled(String url, View view) {

			}
		});
		txtupload.setVisibility( View.GONE);
		txtuploadagain.setVisibility(View.VISIBLE);
		txtgood.setVisibility(View.VISIBLE);
		rulesText.setVisibility(View.GONE);

	}

   /**
    * Reads the EXIF orientation, which defaults to 1 when the tag is absent. For ROTATE_90, 180 or
    * 270 it loads the file and turns it by that many degrees, and for UNDEFINED it loads the file
    * with a 0-degree turn. Any other value leaves bitmap null, so the file is shown as it is.
    */
   private void RotateImage(){
	   // Reset first so a bitmap from an earlier photo is never shown for this one.
	   bitmap = null;
		try { //rotate image code
			ExifInterface exif = new ExifInterface(temp_filepath.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            Debug.e("","orientation : " + orientation);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					//90 degree rotation
					if (bitmap == null) {
						bitmap =imageLoader.loadImageSync("file://" + temp_filepath);
					}
					bitmap = rotateBitmap(bitmap,90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					//180 degree rotation
					if (bitmap == null) {
						bitmap =imageLoader.loadImageSync("file://" + temp_filepath);
					}
					bitmap = rotateBitmap(bitmap,180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					if (bitmap == null) {
						bitmap =imageLoader.loadImageSync("file://" + temp_filepath);
					}
					bitmap = rotateBitmap(bitmap,270);
					break;
				case ExifInterface.ORIENTATION_UNDEFINED:
					if (bitmap == null) {
						bitmap =imageLoader.loadImageSync("file://" + temp_filepath);
					}
					bitmap = rotateBitmap(bitmap,0);
					break;
			}

			// Both branches end in DisplayImageView. Without a bitmap, it still needs a temp file
			// to load.
			if (bitmap == null){
				if (temp_filepath != null){
					DisplayImageView();
				}
			} else {
			 if (bitmap != null) {
					imgprofilepic.setImageBitmap(bitmap);
					DisplayImageView();
				}
			}
		} catch (IOException e) {
			Debug.e(TAG, "Error Crop Image " + e.getMessage());
		}
	}

	

	

	/**
	 * createBitmap sizes the result from the rotated bounds, so a 400x300 source turned by 90
	 * comes back 300x400. The true flag filters the pixels while transforming.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * An AsyncTask can run only once, so each upload builds a new task for the current
	 * temp_filepath.
	 */
	private void uploadFinalPhoto() {
		new UploadTask().execute(new File[] { temp_filepath });
	}

	/**
	 * Posts the photo as a multipart request in the background and returns the response body.
	 * onPostExecute parses it as a PhotoUploadResponse on the UI thread.
	 */
	private class UploadTask extends AsyncTask<File, Integer, String> {

		/**
		 * Set from the entity's content length before the request runs, so progress callbacks
		 * divide by the full size.
		 */
		long totalSize;

		private String responseText = "";

		@Override
		protected void onPreExecute() {
			pd.run();
		}

		@Override
		protected String doInBackground(File... file) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost postRequest = new HttpPost(URLs.Profile_Pic_Upload());

				CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
							public void transferred(long num) {
								Debug.e(TAG, "num " + num);
								// Converts bytes sent into a percentage. For example, 50,000 of
								// 200,000 bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// Three parts: the file under "filename", the literal "name"="file", and "WCF"
				// holding the stored userId, or "" if it is absent.
				multipartContent.addPart("filename", file[0]);
				multipartContent.addPart("name", "file");
				multipartContent.addPart("WCF", Utils.getPref(getActivity(),
						PreferenceField.userId, ""));
				totalSize = multipartContent.getContentLength();
				postRequest.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(postRequest);
				Debug.e(TAG, "response " + response);
				response.getStatusLine().getStatusCode();

				if(response!=null) {
					responseText = EntityUtils.toString(response.getEntity());
				}
				Debug.e(TAG, "responseText "+responseText);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on exception, so the client's connections are always
				// released.
				httpClient.getConnectionManager().shutdown();
			}
			// responseText starts as "", so a request that throws returns an empty string.
			return responseText;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result returns early, leaving the progress dialog open and the file fields
			// set. An empty result shows verify_fail.
			if(result == null) { return; }
				if(result!=null && result.length()>0) {
					try {
						PhotoUploadResponse response = new Gson().fromJson(result,PhotoUploadResponse.class);
						if (response != null) {
							// Success needs err_code 0 and a non-empty result. The result becomes
							// the new userPic, and this screen is replaced by the dashboard. A
							// JSON error is only printed, with no toast.
							if(response.err_code == 0 && !"".equals(response.result)){
								Utils.setPref(getActivity(),	PreferenceField.userPic,response.result);
								Intent intent = new Intent(getActivity(),
										DashBoardActivity.class);
								startActivity(intent);
								finish();
							}
							else {
								Utils.ShowToast(getActivity(),R.string.verify_fail);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					Utils.ShowToast(getActivity(),R.string.verify_fail);
				}
			
			// After any non-null result, the photo state is cleared and the progress dialog
			// closes.
			temp_filepath = null;
			bitmap = null;
			pd.ClosePD();
		}
	}

	/**
	 * Back is ignored, so this screen is left only through Skip, Next or a finished upload.
	 */
	@Override
	public void onBackPressed() {	
	}

}
