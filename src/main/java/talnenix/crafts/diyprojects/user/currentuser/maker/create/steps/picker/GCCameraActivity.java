/*
 * A full-screen camera that takes up to three photos and returns their file Uris to the caller.
 * onResume opens the first camera and onPause releases it. A tap autofocuses and then shoots.
 * onPictureTaken passes the JPEG bytes to SaveImageTask, which rotates and writes the file in the
 * background, then on the main thread records the Uri, shows a thumbnail and brings the button
 * back. Back, or a tap once three images are saved, calls handleDone, which returns the Uris as an
 * array extra with RESULT_OK.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.picker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GCCameraActivity extends TalnenixToolbarActivity implements Camera.ShutterCallback, Camera.PictureCallback {

	/**
	 * Result extra key; its value is a Uri array in the order the photos were saved.
	 */
	public static final String TAG_IMAGE_URI = "TAG_IMAGE_URI";
	
	/**
	 * Wraps the SurfaceView and is handed the camera each time it is opened or released.
	 */
	private CameraPreview preview;
    Camera camera;
    SurfaceHolder mSurfaceHolder;
    SurfaceView mSurfaceView;
    ImageButton mTakePictureBtn;
    List<Uri> mUris = new ArrayList<Uri>();
    
    @Override
    public void onCreate(final Bundle bundle) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_camera);
		sendAnalyticsScreen(getString(R.string.analytics_create));

        preview = new CameraPreview(this, (SurfaceView)findViewById(R.id.surfaceView));

        preview.setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
               
        final FrameLayout fullScreen = (FrameLayout) findViewById(R.id.layout);
        fullScreen.addView(preview);
        preview.setKeepScreenOn(true);

        mTakePictureBtn = (ImageButton) findViewById(R.id.take_picture);
        
        mTakePictureBtn.setEnabled(true);
        mTakePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// With three images saved, the button finishes instead of shooting. mUris grows
            	// only once a background save completes, so a save still in progress is not
            	// counted. Without a camera (another app holds it) the tap does nothing.
            	if(mUris.size() >= 3) {
            		handleDone();
            	} else if (camera != null) {
	                // The picture is taken whether or not focusing succeeded.
	                camera.autoFocus (new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							handleTakePicture();
							
						}
					});
            	}
            }
        });
    }

    private void handleTakePicture() {
    	try {
        	// takePicture throws if the preview is not running or a capture is already in
        	// progress; catching it keeps a stray tap from crashing the screen.
        	camera.takePicture(this, null, GCCameraActivity.this);
    	} catch(RuntimeException ex) {
    		ex.printStackTrace();
    	}
	}

	@Override
    protected void onPause() {
        // Stop the preview, detach it from the view, then release, and null the field so taps and
        // onResume see no camera.
        if (camera != null) {
        	camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	getCamera();
    }
	
    protected void getCamera() {
        // With no cameras, or when open throws because another app holds the camera, the field
        // stays null and taps do nothing.
        final int numCams = Camera.getNumberOfCameras();
        if (numCams > 0) {
            try {
            	camera = Camera.open(0);
            	camera.startPreview();
            	preview.setCamera(camera);
            } catch (RuntimeException ex) {
            	ex.printStackTrace();
            }
        }
    }

    @Override
	public void onPictureTaken(final byte[] bytes, final Camera camera) {
    	// Hidden until the save finishes, so no second shot can start while one is still being
    	// written.
    	mTakePictureBtn.setVisibility(View.INVISIBLE);
    	new SaveImageTask().execute(bytes);
    	
    	// The preview stops after a capture, so it is restarted here for the next shot.
    	camera.startPreview();
    	preview.setCamera(camera);
    }

    /**
     * Passing a non-null shutter callback lets the platform play the shutter sound; nothing else
     * is done here.
     */
    @Override
	public void onShutter() {
	}
    
    private class SaveImageTask extends AsyncTask<byte[], Void, Uri> {
    	
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
		protected void onPostExecute(Uri result) {
    		super.onPostExecute(result);
    		
    		// A photo that could not be written is left out. The list is only changed here, on the
    		// main thread, where the button and handleDone read it.
    		if (result != null) {
    			mUris.add(result);
    			addImage(result);
    		}
    		updateCaptureButton();
		}

		/**
		 * After the third image the icon changes to show that the next tap finishes.
		 */
		private void updateCaptureButton() {
			
    		if(mUris.size() >= 3) {
    			mTakePictureBtn.setImageResource(R.drawable.button_camera_final);
    		}
    		mTakePictureBtn.setVisibility(View.VISIBLE);
		}

		private void addImage(Uri uri) {
			
			ImageView ivPreview;
			
			// By now onPostExecute has already added the Uri, so the first image gives size 1 and
			// goes to preview_1. Any other size also falls back to preview_1.
			switch(mUris.size()) {
				case 1:
					ivPreview = (ImageView)findViewById(R.id.preview_1);
					break;
				case 2:
					ivPreview = (ImageView)findViewById(R.id.preview_2);
					break;
				case 3:
					ivPreview = (ImageView)findViewById(R.id.preview_3);
					break;
				default:
					ivPreview = (ImageView)findViewById(R.id.preview_1);
					break;
			}	
			
			final ImageView target = ivPreview;
			ThumbsImageLoader.getInstance().loadImage("file://" + uri.getPath(), new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(R.drawable.ic_launcher)
		        .cacheOnDisk(true)
		        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		        .build(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						
						Matrix matrix = new Matrix();
						// The saved file was already turned 90 degrees; another 270 here makes 360
						// in total, so the thumbnail shows the frame as the sensor delivered it.
						matrix.postRotate(270);
						
						Bitmap rotatedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), 
								loadedImage.getHeight(), matrix, true);
						
						target.setImageBitmap(rotatedBitmap);
						
					}
		        	
		         });
			
		}

		@Override
		protected Uri doInBackground(byte[]... data) {
			
			Bitmap bmp = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
			Matrix matrix = new Matrix();
			// Rotating 90 degrees swaps the dimensions, so a 1920x1080 frame becomes 1080x1920.
			matrix.postRotate(90);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	        
			return saveBitmap(bmp);
			
		}
		
		/**
		 * Any failure, such as unavailable storage or a write error, returns null, and
		 * onPostExecute then skips the photo.
		 */
		private Uri saveBitmap(final Bitmap bm) {
			Uri outputFileUri = null;
			try {
				File root = Environment.getExternalStorageDirectory();
				// Named Talnenix_<millis>.jpg in the external storage root.
				File imageFile = new File(root.toString(), "Talnenix_" + System.currentTimeMillis() + ".jpg");
				OutputStream fOut = new FileOutputStream(imageFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
				fOut.close();
				outputFileUri = Uri.parse(imageFile.getAbsolutePath());
			} catch (final Exception e) {
				outputFileUri = null;
			}
			
			return outputFileUri;
		}
    }
    
	@Override
	public void onBackPressed() {
		// Back returns the photos taken so far as a successful result instead of cancelling.
		handleDone();
	}

	private void handleDone() {
		// With no saved photos the array is empty but the result is still RESULT_OK.
		Uri[] uris = new Uri[mUris.size()];
		int i = 0;
		for(Uri uri : mUris) {
			uris[i++] = uri;
		}
		
		Intent data = new Intent();
		data.putExtra(TAG_IMAGE_URI, uris);
		setResult(RESULT_OK, data);
		finish();
		overrideFinishActivityTransition();
	}
}
