/*
 * Lets the user pick photos from their Facebook albums or Instagram feed and upload the chosen
 * ones to the endpoint from URLs.Profile_Pic_Upload. Asynchronous Graph API and HTTP callbacks add
 * each photo to photolist and the grid adapter, with the thumbnail URL in photo and the full-size
 * URL in created_date. Tapping a photo toggles its type between 0 and 1. The upload button
 * collects the selected full-size URLs; DownloadPhoto then fetches them one after another, saves
 * each as a PNG file and passes it to UploadPic, which schedules an UploadTask. UploadTask posts
 * the file as multipart data and counts successes, and closes the screen with RESULT_OK once every
 * selected photo is uploaded.
 */
package com.app.dashboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adapter.SocialPhotoAdapter;
import com.app.utils.Constant;
import com.app.utils.CustomMultipartEntity;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.BaseActivity;
import com.ixdania.NoNetworkActivity;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.PhotoUploadResponse;
import com.sydalor.object.PhotosResponse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialUploaderView extends BaseActivity {

    private ImageView imgback;
    private ImageLoader imageLoader;
    private ImageView fakeImageView;
    private Bitmap bitmap;

    private TextView photoUploaderNumber, uploadPhotos;
    private FrameLayout photoUploaderPop;

    private GridView photosGrid;
    private SocialPhotoAdapter photosAdapter;
    /**
     * Set when the launching intent carries an isFacebook extra of any value; otherwise the
     * Instagram path is taken.
     */
    private boolean isFacebook = false;
    /**
     * Every photo loaded from either service, in the order the callbacks add them; grid positions
     * index into this list, and type 1 marks an entry as selected.
     */
    private ArrayList<PhotosResponse.Photos.PhotoObject> photolist = new ArrayList<>();

    /**
     * Count of selected photos for the current upload run; the run ends when UploadedFiles reaches
     * it.
     */
    private int MaxUploading = 0;
    /**
     * Index of the next URL in UploadArray to download; it is raised after each completed download
     * so the chain moves on to the following URL.
     */
    private int DownloadedFiles = 0;
    /**
     * Uploads the server reported as successful, shown as UploadedFiles/MaxUploading.
     */
    private int UploadedFiles = 0;
    /**
     * Full-size URLs of the selected photos, rebuilt on each upload click.
     */
    private ArrayList<String> UploadArray = new ArrayList<>();
    private String TAG = "Social Uploader View";
    /**
     * Access token from the Instagram extra, appended to every Instagram request URL.
     */
    private String InstagramToken = "";
    /**
     * Number of extra Instagram pages fetched; GetInstagramMorePhotos caps it at three, and it is
     * not reset while the activity lives.
     */
    private int InstagramPager = 0;
    /**
     * Created on the main thread here and used to start upload tasks after a short delay.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.social_uploader_view );


        Intent myIntent = getIntent();
        if( myIntent.hasExtra( "isFacebook" ) ) {
            isFacebook = true;
        }

        if( myIntent.hasExtra( "Instagram" ) ) {
            InstagramToken = myIntent.getStringExtra( "Instagram" );
        }

        Utils.googleTrack( TAG, getApplication() );
        // Without a connection initview is skipped, so the layout shows with no listeners and no
        // photos are requested.
        if( Utils.isInternetConnected( getActivity() ) ) {
            initview();
        }
    }

    private void initview() {

        imgback = ( ImageView ) findViewById( net.ixdania.R.id.imgback );
        imgback.setOnClickListener( BackClick );

        photosGrid = ( GridView ) findViewById( R.id.socialGrid );
        uploadPhotos = ( TextView ) findViewById( R.id.uploadSocialPhoto );
        uploadPhotos.setOnClickListener( StartUploading );

        photosAdapter = new SocialPhotoAdapter( getActivity() );
        photosGrid.setAdapter( photosAdapter );
        photosAdapter.addAll( photolist );

        photoUploaderPop = ( FrameLayout ) findViewById( R.id.photoUploaderPop );
        photoUploaderNumber = ( TextView ) findViewById( R.id.photoUploaderNumber );

        fakeImageView = ( ImageView ) findViewById( R.id.fakeImageView );


        // The Facebook path calls pd.run() here and the Graph callbacks later call pd.ClosePD; the
        // Instagram path makes neither call.
        if( isFacebook )
        {
            pd.run();
            GetFacebookAlbums();
        }
        else
        {
            GetInstagramAlbums();
        }


        photosGrid.setOnItemClickListener( new ItemClickListener() );
    }

    /**
     * Requests the picture and source fields of every photo in one album and appends each photo as
     * an unselected entry. It runs once per matching album, so several calls may append to
     * photolist in the order their responses arrive.
     */
    private void GetFacebookPhotos( long albumId ) {
        GraphRequest request = GraphRequest.newGraphPathRequest( AccessToken.getCurrentAccessToken(), albumId + "/photos", new GraphRequest.Callback() {
            @Override
            public void onCompleted( GraphResponse response ) {
                if( response.getError() != null ) {
                    // On a Graph error nothing is added, and pd.ClosePD below still runs.
                    Debug.e( "LoginActivity", "" + response.getError() );
                } else {
                    try {
                        if( response.getJSONObject() != null ) {
                            JSONObject jsonobj = response.getJSONObject();
                            // Let's get the image array
                            JSONArray imageJsonArray = jsonobj.getJSONArray( "data" );

                            // A missing data array, or a missing picture or source field, throws
                            // JSONException into the outer catch, which skips the remaining photos
                            // of this album.
                            for( int j = 0; j < imageJsonArray.length(); j++ ) {
                                // grabbing every image-json-output
                                JSONObject iPhotoJSON = imageJsonArray.getJSONObject( j );

                                // thumbnail for the grid, full-size source for the upload
                                String profileImage = iPhotoJSON.getString( "picture" );

                                String original_image = iPhotoJSON.getString( "source" );


                                try {
                                    PhotosResponse mPhotosResponse = new PhotosResponse();
                                    PhotosResponse.Photos mphoto = mPhotosResponse.new Photos();
                                    PhotosResponse.Photos.PhotoObject mphotoObject = mphoto.new PhotoObject();


                                    mphotoObject.photo = profileImage;
                                    // The ids are set to 0 and the type to 0, so each new photo
                                    // starts unselected.
                                    mphotoObject.pp_id = 0;
                                    mphotoObject.pt_id = 0;
                                    mphotoObject.type = 0;
                                    mphotoObject.created_date = original_image;

                                    // photolist and the adapter get the entry in the same step;
                                    // ItemClickListener looks up the tapped position in photolist,
                                    // so both must stay in the same order.
                                    photolist.add( photolist.size(), mphotoObject );
                                    photosAdapter.add( mphotoObject );


                                }
                                catch( Exception ew ) {
                                    ew.printStackTrace();
                                }


                            }
                        }
                    }
                    catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
                // Runs after success, error or exception alike, once per album request.
                pd.ClosePD();
            }
        } );

        Bundle parameters = new Bundle();
        parameters.putString( "fields", "picture, source" );
        request.setParameters( parameters );

        request.executeAsync();
    }

    /**
     * Lists the user's albums with only their id and name fields, and starts one GetFacebookPhotos
     * request for each album whose name matches.
     */
    private void GetFacebookAlbums() {
        GraphRequest request = GraphRequest.newGraphPathRequest( AccessToken.getCurrentAccessToken(), "me/albums/", new GraphRequest.Callback() {
            @Override
            public void onCompleted( GraphResponse response ) {
                if( response.getError() != null ) {
                    Debug.e( "LoginActivity", "" + response.getError() );
                } else {
                    try {
                        if( response.getJSONObject() != null ) {
                            JSONObject jsonobj = response.getJSONObject();
                            // Let's get the album array
                            JSONArray albumJsonArray = jsonobj.getJSONArray( "data" );

                            for( int j = 0; j < albumJsonArray.length(); j++ ) {
                                // grabbing every album-json-output
                                JSONObject albumJSON = albumJsonArray.getJSONObject( j );

                                // Only photos from these albums are loaded.
                                if( albumJSON.getString( "name" ).equals( "Profile Pictures" ) || albumJSON.getString( "name" ).equals( "Mobile Uploads" ) || albumJSON.getString( "name" ).equals( "iOS Photos" ) ) {
                                    // org.json's getLong also parses an id that arrives as a JSON
                                    // string; GetFacebookPhotos turns it back into a Graph path.
                                    long profileImage = albumJSON.getLong( "id" );
                                    GetFacebookPhotos( profileImage );
                                }
                            }
                            pd.ClosePD();
                        }
                    }
                    catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
                pd.ClosePD();
            }
        } );

        Bundle parameters = new Bundle();
        parameters.putString( "fields", "id,name" );
        request.setParameters( parameters );

        request.executeAsync();
    }

    /**
     * Loads one full-size photo into a throwaway ImageView, using the loader from
     * Utils.initImageLoader. On completion it saves the image to a PNG file, starts its upload and
     * moves on to the next URL in UploadArray. Only onLoadingComplete starts the next download, so
     * the chain runs strictly one photo at a time.
     */
    private void DownloadPhoto( final String PhotoURL ) {
        final ImageView mImageView = new ImageView( this );

        Utils.initImageLoader( getActivity() ).displayImage( PhotoURL, mImageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted( String imageUri, View view ) {
                Debug.e( "Download Started", "->" + imageUri );
            }

            @Override
            public void onLoadingFailed( String imageUri, View view, FailReason failReason ) {
                Debug.e( "Download Failed", "->" + failReason );
                // A failed load does not advance to the next URL, so the remaining selected photos
                // are not uploaded in this run.
                pd.ClosePD();
                photoUploaderPop.setVisibility( View.GONE );
            }

            @Override
            public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) {
                Debug.e( "Photo Downloaded", "->" + imageUri );
                // Gives a file name from 100000 to 499999; for example, nextInt returning 23456
                // yields 123456.png.
                int randomNumber = new Random().nextInt( 400000 ) + 100000;

                // mkdirs creates the inpaint folder under external storage, with any missing
                // parents, before the file is opened.
                File file = new File( Environment.getExternalStorageDirectory() + "/inpaint/" );
                if( !file.exists() ) {
                    file.mkdirs();
                }
                File muFile = new File( Environment.getExternalStorageDirectory() + "/inpaint/" + randomNumber + ".png" );
                OutputStream fOut = null;
                try {
                    fOut = new FileOutputStream( muFile );

                    // PNG is lossless, so the quality of 100 has no effect; the stream is flushed
                    // and closed before UploadPic so the file is complete when the upload reads
                    // it.
                    loadedImage.compress( Bitmap.CompressFormat.PNG, 100, fOut );
                    fOut.flush();
                    fOut.close();
                    UploadPic( muFile );
                }
                catch( Exception e ) {
                    // On a write error no upload starts for this photo, but the counter below
                    // still advances, so the chain goes on to the next URL.
                    e.printStackTrace();
                    if( fOut != null ) {
                        try {
                            fOut.close();
                        }
                        catch( Exception ce ) {
                            ce.printStackTrace();
                        }
                    }
                    pd.ClosePD();
                    photoUploaderPop.setVisibility( View.GONE );
                }


                // Example: with three selected URLs, completions raise DownloadedFiles to 1 and
                // then 2, each starting the next download; at 3 the check fails and the chain
                // stops.
                DownloadedFiles++;
                if( DownloadedFiles < UploadArray.size() ) {
                    DownloadPhoto( UploadArray.get( DownloadedFiles ) );
                }
            }

            @Override
            public void onLoadingCancelled( String imageUri, View view ) {
                Debug.e( "Download Cancelled", "->" + imageUri );
                // A cancelled load is retried with the same URL, without advancing
                // DownloadedFiles.
                DownloadPhoto( imageUri );
            }
        } );
    }

    /**
     * Schedules an UploadTask for the saved file 200 ms later on the main thread; when offline it
     * opens NoNetworkActivity instead, and that photo is not uploaded.
     */
    public void UploadPic( final File mFile ) {
        if( Utils.isInternetConnected( getActivity() ) ) {
            handler.removeCallbacks( new Runnable() {
                @Override
                public void run() {
                    new UploadTask().execute( new File[]{mFile} );
                }
            } );
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    new UploadTask().execute( new File[]{mFile} );
                }
            }, 200 );
        } else {
            Intent in = new Intent( getActivity(), NoNetworkActivity.class );
            in.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( in );
        }

    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array; "{}" and "[1]"
     * give true, while "ok" or an empty string gives false.
     */
    public boolean isJSONValid( String test ) {
        try {
            new JSONObject( test );
        } catch( JSONException ex ) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray( test );
            } catch( JSONException ex1 ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes the screen without setting a result, unlike onBackPressed, which sets RESULT_OK
     * first.
     */
    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            finish();
        }
    };
    /**
     * Collects the full-size URLs of every selected photo in list order, then starts downloading
     * the first one. The counters and the array are reset at the start of each click.
     */
    View.OnClickListener StartUploading = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            MaxUploading = 0;
            DownloadedFiles = 0;
            UploadedFiles = 0;
            UploadArray.clear();
            for( int i = 0; i < photolist.size(); i++ ) {
                // ItemClickListener sets type 1; created_date holds the full-size URL here.
                if( photolist.get( i ).type == 1 ) {
                    MaxUploading++;
                    UploadArray.add( photolist.get( i ).created_date );
                }
            }
            // Example: types [1, 0, 1] give MaxUploading 2, two URLs in UploadArray and the label
            // 0/2; with nothing selected only the toast is shown.
            if( MaxUploading != 0 ) {
                photoUploaderNumber.setText( "0/" + MaxUploading );
                photoUploaderPop.setVisibility( View.VISIBLE );
                pd.SetBottomDialog();
                pd.run();
                Debug.e( "Array List", "->" + UploadArray );
                // Only the first download starts here; each completed download starts the next
                // one.
                DownloadPhoto( UploadArray.get( 0 ) );
            } else {
                Toast.makeText( getApplicationContext(), "Please select the photos you want to upload.", Toast.LENGTH_LONG ).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned even when nothing was uploaded.
        setResult( RESULT_OK );
        finish();
    }

    /**
     * Fetches the profile of the token's owner; GetInstagramHandler takes the user id from that
     * profile and requests the user's recent media.
     */
    public void GetInstagramAlbums() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout( Constant.TimeOut );
        try {
            String UrlToCall = "https://api.instagram.com/v1/users/self?access_token=" + InstagramToken;

            // encodeQuery escapes characters not allowed in a URL query; if encoding fails, the
            // error is only logged and no request is made.
            client.get( URIUtil.encodeQuery( UrlToCall, "UTF-8" ), new GetInstagramHandler() );
        } catch( URIException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the recent media of the given user id; InstagramPhotoHandler parses the result and
     * may fetch further pages.
     */
    public void GetInstagramPhotos( String Specif_value ) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout( Constant.TimeOut );
        try {
            String UrlToCall = "https://api.instagram.com/v1/users/" + Specif_value + "/media/recent?access_token=" + InstagramToken;

            client.get( URIUtil.encodeQuery( UrlToCall, "UTF-8" ), new InstagramPhotoHandler() );
        } catch( URIException e ) {
            e.printStackTrace();
        }
    }

    public void GetInstagramMorePhotos( String next_page ) {
        // Allows three follow-up pages, four pages in all: the counter goes from 0 to 1, 1 to 2, 2
        // to 3, and then blocks.
        if( InstagramPager < 3 ) {
            InstagramPager++;
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout( Constant.TimeOut );
            try {
                client.get( URIUtil.encodeQuery( next_page, "UTF-8" ), new InstagramPhotoHandler() );
            } catch( URIException e ) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts one saved file to the upload endpoint on a background thread, then on the main thread
     * either updates the counter or ends the run on failure. doInBackground returns null when the
     * request throws or no response arrives.
     */
    private class UploadTask extends AsyncTask<File, Integer, String> {
        private String responseText;

        /**
         * Byte length of the multipart body, used as the divisor for the progress percentage.
         */
        long totalSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground( File... params ) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                // User id from preferences, or an empty string if none is stored; it is sent as
                // the WCF part.
                String UserId = Utils.getPref( getActivity(), PreferenceField.userId, "" );

                HttpPost httpPost = new HttpPost( URLs.Profile_Pic_Upload() );

                CustomMultipartEntity multipartEntity = new CustomMultipartEntity( new CustomMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred( long num ) {
                        Debug.e( TAG, "num " + num );
                        // Example: 512 of 2048 bytes sent gives 25; onProgressUpdate only passes
                        // the value to its superclass.
                        publishProgress( ( int ) ( ( num / ( float ) totalSize ) * 100 ) );
                    }
                } );

                // Attach the image file
                multipartEntity.addPart( "filename", params[ 0 ] );
                multipartEntity.addPart( "name", "file" );
                multipartEntity.addPart( "gallery", "1" );
                multipartEntity.addPart( "WCF", UserId );

                // Set before execute because transferred fires while the body is being written;
                // with totalSize still 0 the percentage would divide by zero.
                totalSize = multipartEntity.getContentLength();

                httpPost.setEntity( multipartEntity );
                HttpResponse response = httpClient.execute( httpPost );
                if( response != null ) {
                    HttpEntity resEntity = response.getEntity();
                    responseText = EntityUtils.toString( resEntity );
                }
                Debug.e( TAG, "responseText " + responseText );
            } catch( Exception e ) {
                e.printStackTrace();
            } finally {
                // Each task creates its own client, so its connections are shut down after every
                // upload, whether it succeeds or fails.
                httpClient.getConnectionManager().shutdown();
            }

            return responseText;

        }

        @Override
        protected void onProgressUpdate( Integer... progress ) {
            super.onProgressUpdate( progress );
        }


        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            // A null result, from an exception or a missing response, ends the visible run without
            // a message.
            if( result == null ) {
                pd.ClosePD();
                photoUploaderPop.setVisibility( View.GONE );
            } else {
                if( result != null && result.length() > 0 && isJSONValid( result ) ) {
                    PhotoUploadResponse responseObject = new Gson().fromJson( result, PhotoUploadResponse.class );
                    if( responseObject != null ) {
                        // Success needs err_code 0 and a non-empty result; anything else shows the
                        // verify_fail message.
                        if( responseObject.err_code == 0 && !"".equals( responseObject.result ) ) {
                            UploadedFiles++;
                            photoUploaderNumber.setText( UploadedFiles + "/" + MaxUploading );

                            // Example: with MaxUploading 3, the third successful response closes
                            // the screen with RESULT_OK; any failed upload leaves UploadedFiles
                            // short, so the screen stays open.
                            if( MaxUploading == UploadedFiles ) {
                                pd.ClosePD();
                                photoUploaderPop.setVisibility( View.GONE );
                                setResult( RESULT_OK );
                                finish();
                            }

                        } else {
                            Utils.ShowToast( getActivity(), R.string.verify_fail );
                            pd.ClosePD();
                            photoUploaderPop.setVisibility( View.GONE );
                        }
                    }
                } else {
                    Utils.ShowToast( getActivity(), R.string.verify_fail );
                    pd.ClosePD();
                    photoUploaderPop.setVisibility( View.GONE );
                }
            }
        }

        @Override
        protected void onCancelled( String result ) {
            // Cancellation ends the visible run the same way as a failed upload.
            super.onCancelled( result );
            pd.ClosePD();
            photoUploaderPop.setVisibility( View.GONE );
        }
    }

    /**
     * Toggles selection of the tapped photo: type 0 becomes 1 and any other value becomes 0, then
     * the grid is invalidated so it redraws. A position outside photolist throws, and the
     * exception is only logged.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick( AdapterView<?> arg0, View arg1, int position, long id ) {
            try {

                // type 1 marks a photo as selected for upload
                if( photolist.get( position ).type == 0 ) {
                    photolist.get( position ).type = 1;
                } else {
                    photolist.get( position ).type = 0;
                }

                photosAdapter.notifyDataSetInvalidated();
            }
            catch( Exception e ) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Parses one page of Instagram media into unselected entries, with the thumbnail URL as photo
     * and the standard_resolution URL as created_date. If the page has a pagination next_url, it
     * then requests that page.
     */
    public class InstagramPhotoHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess( int statusCode, Header[] headers, byte[] response ) {
            try {

                String Response = new String( response, "UTF-8" );
                // An empty body adds nothing and ends paging.
                if( Response.length() > 0 ) {
                    JSONObject jsonResponse = new JSONObject( Response );
                    JSONArray DataArray = jsonResponse.getJSONArray( "data" );

                    // looping through All Data
                    int length = DataArray.length();

                    Debug.e( "data", "->" + DataArray );
                    Debug.e( "length", "->" + DataArray.length() );

                    for( int i = 0; i < length; i++ ) {
                        // A missing images block or URL throws out of the loop into the outer
                        // catch, skipping the rest of the page and the paging step.
                        JSONObject c = ( JSONObject ) DataArray.get( i );

                        JSONObject standard_resolution = c.getJSONObject( "images" ).getJSONObject( "standard_resolution" );

                        String original_value = standard_resolution.getString( "url" );
                        String profileImage = c.getJSONObject( "images" ).getJSONObject( "thumbnail" ).getString( "url" );

                        try {
                            PhotosResponse mPhotosResponse = new PhotosResponse();
                            PhotosResponse.Photos mphoto = mPhotosResponse.new Photos();
                            PhotosResponse.Photos.PhotoObject mphotoObject = mphoto.new PhotoObject();


                            mphotoObject.photo = profileImage;
                            mphotoObject.pp_id = 0;
                            mphotoObject.pt_id = 0;
                            mphotoObject.type = 0;
                            mphotoObject.created_date = original_value;

                            photolist.add( photolist.size(), mphotoObject );
                            photosAdapter.add( mphotoObject );


                        }
                        catch( Exception ew ) {
                            ew.printStackTrace();
                        }


                    }

                    try {
                        JSONObject jsonPaging = jsonResponse.getJSONObject( "pagination" );

                        // With no next_url, getString throws and the catch ends paging quietly.
                        String next_url = jsonPaging.getString( "next_url" );
                        GetInstagramMorePhotos( next_url );
                    }
                    catch( Exception er ) {
                        er.printStackTrace();
                    }


                }

            } catch( Exception e ) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * An HTTP failure is ignored, so the grid keeps whatever was already loaded.
         */
        @Override
        public void onFailure( int statusCode, Header[] headers, byte[] errorResponse, Throwable e ) {
        }
    }

    /**
     * Reads data.id from the profile response and passes it to GetInstagramPhotos; a missing field
     * or an HTTP failure leaves the grid empty.
     */
    public class GetInstagramHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess( int statusCode, Header[] headers, byte[] response ) {
            try {

                String Response = new String( response, "UTF-8" );
                if( Response.length() > 0 ) {
                    JSONObject jsonResponse = new JSONObject( Response );
                    JSONObject jsonData = jsonResponse.getJSONObject( "data" );
                    String data = jsonData.getString( "id" );
                    GetInstagramPhotos( data );
                }

            } catch( Exception e ) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure( int statusCode, Header[] headers, byte[] errorResponse, Throwable e ) {
        }
    }

}
