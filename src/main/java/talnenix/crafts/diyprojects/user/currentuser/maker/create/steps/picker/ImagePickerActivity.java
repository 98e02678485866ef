/*
 * Shows the device's images, newest first, in a grid and lets the user pick up to LIMIT of them,
 * with the chosen ones shown as thumbnails in a horizontal strip. Each pick adds a placeholder and
 * starts a SaveImageTask. The task shrinks large images onto external storage, then records the
 * result and loads the thumbnail. The isSaving flag blocks grid taps until that thumbnail loads or
 * fails. Done returns the picks, in pick order, as a Uri array extra under TAG_IMAGE_URI; cancel
 * returns RESULT_CANCELED.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlelix.imagepicker.model.Image;
import com.fenlelix.imagepicker.utils.ImageInternalFetcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateActivity;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ImagePickerActivity extends CreateActivity {

	/** LOCAL VARS **/
	// Tags
	public static final String TAG_IMAGE_URI = "TAG_IMAGE_URI";
	private ImageGalleryAdapter mGalleryAdapter;
	private GridView mGalleryGridView;
	private LinearLayout mSelectedImagesContainer;
	private TextView mSelectedImageEmptyMessage;
	/**
	 * Set by addImage and cleared only by the thumbnail listener in SaveImageTask, so at most one
	 * save runs at a time.
	 */
	private boolean isSaving = false;
	private HorizontalScrollView mHorizontalScroll;
	/**
	 * Keeps the original paths in pick order, because mSelectedImages, a Hashtable keyed the same
	 * way, has no order; entries are added before the save finishes, mapped ones only after.
	 */
	private List<String> mKeysList;

	// Data
	private Hashtable<String, Uri> mSelectedImages; 
	public ImageInternalFetcher mImageFetcher;
	//
	public static final int LIMIT = 10;
	/**
	 * Static, so it outlives this activity; every exit path and every removal resets it, or a
	 * later picker would open already blocked.
	 */
	public static boolean isOnLimit = false;
	
	/** LIFE CYCLE **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_picker);
		
		// Setup & analytics
		initializeToolbarWithTitle(getString(R.string.create_thumbs_import));
		sendAnalyticsScreen(getString(R.string.analytics_create));
		
		initializeView();
		checkUploadingStatus();
	}


	/** INIT **/
	private void initializeView() {
		initializeGallery();
		
		mSelectedImagesContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
		mSelectedImageEmptyMessage = (TextView) findViewById(R.id.selected_photos_empty);
		// Keyed by the original file path; the value is the resized copy's URI, or the original
		// one when no resize was done or saving failed.
		mSelectedImages = new Hashtable<String, Uri>();
		mImageFetcher = new ImageInternalFetcher(this, 500);
		// Font
		TextView message = (TextView) findViewById(R.id.selected_photos_empty);
		message.setTypeface(FontManager.mRegularTypeface);
		
		mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalscroll_previews);
	}
	
	private void initializeGallery() {
		mGalleryAdapter = new ImageGalleryAdapter(this);
		mGalleryGridView = (GridView) findViewById(R.id.gallery_grid);

		// DATA is the file path, so each Image URI has no scheme and getPath returns that path,
		// which is the key used for selection.
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");

		while (cursor.moveToNext()) {
			// Get orientation and image uri
			Uri imageUri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
			mGalleryAdapter.add(new Image(imageUri, orientation));
		}

		cursor.close();
		mGalleryGridView.setAdapter(mGalleryAdapter);
		mGalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				if(isSaving) return;
				
				Image image = mGalleryAdapter.getItem(position);
				if (mSelectedImages.containsKey(image.mUri.getPath())) {
					image.isSelected = false;
					removeImage(image);
				} else {
					// Set after the LIMIT-th save completes, e.g. once the tenth image is stored
					// any further unselected tap only shows the toast.
					if(!isOnLimit){
						image.isSelected = true;
						addImage(image.mUri);
					} else {
						Toast.makeText(ImagePickerActivity.this, "You can't import more than 10 steps at once.", Toast.LENGTH_LONG).show();
					}
				}
				// Rebinds the tapped cell at once so its selected overlay shows or clears without
				// waiting for a full grid refresh.
				mGalleryAdapter.getView(position, view, parent);
			}
		});
	}

	/** ADD IMAGE **/
	public void addImage(Uri image) {
		isSaving = true;
		// Add to list to store arrange order
		if (mKeysList == null) {
			mKeysList = new ArrayList<String>();
		}
		// The key is added before the save runs, so removal and handleDone must handle keys with
		// no stored value yet.
		mKeysList.add(image.getPath());

		LayoutInflater li = LayoutInflater.from(this);
		View rootView = li.inflate(R.layout.list_item_selected_thumbnail, null);
		mSelectedImagesContainer.addView(rootView, mSelectedImagesContainer.getChildCount());

		// Checked before the task stores anything, so the strip is shown when the first pick
		// starts.
		if (mSelectedImages.size() == 0) {
			mSelectedImagesContainer.setVisibility(View.VISIBLE);
			mSelectedImageEmptyMessage.setVisibility(View.GONE);

		}

		// The delay lets the new placeholder be laid out; the large x is clamped by the scroll
		// view to its right end, bringing the newest thumbnail into view.
		mHorizontalScroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHorizontalScroll.scrollTo(9999, 0);
			}
		}, 500L);

		// The placeholder view is handed to the task, which fills it and tags it with the original
		// URI when the save finishes.
		new SaveImageTask(rootView).execute(image);
	}

	public void removeImage(Image image) {
		mSelectedImages.remove(image.mUri.getPath());
		for (int i = 0; mKeysList != null && i < mKeysList.size(); i++) {
			if (mKeysList.get(i).equals(image.mUri.getPath())) {
				mKeysList.remove(i);
				break;
			}
		}
		for (int i = 0; i < mSelectedImagesContainer.getChildCount(); i++) {
			View view = mSelectedImagesContainer.getChildAt(i);
			// Strip views are matched by the tag SaveImageTask sets, the original URI, compared
			// with the tapped image's URI.
			if (view.getTag().equals(image.mUri)) {
				mSelectedImagesContainer.removeViewAt(i);
				break;
			}

		}
		if (mSelectedImages.size() == 0) {
			mSelectedImagesContainer.setVisibility(View.GONE);
			mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
		}
		// Any removal drops below LIMIT, so picking is allowed again.
		isOnLimit = false;
	}

	public boolean containsImage(Image image) {
		return mSelectedImages.containsKey(image.mUri.getPath());
	}

	/** ACTION BAR **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			handleDone();
		} else if (item.getItemId() == android.R.id.home) {
			handleCancel();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Goes through handleCancel instead of the default back handling so the static limit flag
		// is reset and the result is RESULT_CANCELED.
		handleCancel();
	}

	/** HANDLERS **/
	private void handleDone() {
		isOnLimit = false;
		// The array is sized from the picked images and filled in mKeysList order. An image whose
		// save has not finished has no stored entry yet, so its place stays null.
		Uri[] images = new Uri[mKeysList != null ? mKeysList.size() : 0];
		for (int i = 0; mKeysList != null && i < mKeysList.size(); i++) {
			images[i] = mSelectedImages.get(mKeysList.get(i));
		}

		// Return data to create activity
		Intent intent = new Intent();
		intent.putExtra(TAG_IMAGE_URI, images);
		setResult(RESULT_OK, intent);

		finish();
		overrideFinishActivityTransition();
	}

	private void handleCancel() {
		isOnLimit = false;
		setResult(RESULT_CANCELED);
		finish();
		overrideFinishActivityTransition();
	}

	// Helper method to find path on disk
	public Image getImageFromContentUri(Uri contentUri) {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
		// Only the first row is read; the Image is built from its file path and orientation the
		// same way the gallery builds its items.
		cursor.moveToFirst();
		Uri imageUri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
		return new Image(imageUri, orientation);
	}

	/** ADAPTER **/
	public class ImageGalleryAdapter extends ArrayAdapter<Image> {

		public ImageGalleryAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_gallery_thumbnail, null);
				holder = new ViewHolder();
				holder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Image image = getItem(position);
			if (image.isSelected) {
				((FrameLayout) convertView).setForeground(getResources().getDrawable(R.drawable.gallery_photo_selected));
			} else {
				((FrameLayout) convertView).setForeground(null);
			}

			// The holder remembers which image it shows, so rebinding the same cell after a tap
			// reloads no thumbnail; a recycled cell showing another image does.
			if (holder.mImage == null || !holder.mImage.equals(image)) {
				mImageFetcher.loadImage(image.mUri, holder.mThumbnail);
				holder.mImage = image;
			}

			return convertView;
		}
	}

	class ViewHolder {
		Image mImage;
		ImageView mThumbnail;
	}

	/** ASYNC TASK **/
	private class SaveImageTask extends AsyncTask<Uri, Void, Uri> {

		public View rootView;
		/**
		 * The original URI, kept for the post-execute step as the map key and view tag, since the
		 * result may be a different file.
		 */
		public Uri oldUri;

		public SaveImageTask(View rootView) {
			super();
			this.rootView = rootView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			// Calls the task's own addImage(Uri), which shadows the activity method of the same
			// name.
			addImage(result);
		}

		@Override
		protected Uri doInBackground(Uri... params) {
			return resizeImage(params[0]);
		}

		private Uri resizeImage(Uri uri) {
			oldUri = uri;
			int inSampleSize = 0;
			int inWidth = 0;
			int inHeight = 0;

			// Decode image size (decode metadata only, not the whole image)
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri.getPath(), options);

			// Save image metadata
			inWidth = options.outWidth;
			inHeight = options.outHeight;

			// Portrait
			if (inHeight > inWidth && inHeight > 1024) {
				// Integer division: a 3000x4000 portrait photo gives 4000 / 1024 = 3.
				inSampleSize = inHeight / 1024;

				// Landscape or square
			} else if (inWidth >= inHeight && inWidth > 1024) {
				inSampleSize = inWidth / 1024;

				// Dimensions are good
			} else {
				// Images with no side over 1024 keep their original path.
				return uri;
			}

			// Resize image
			Bitmap resized = null;
			options = new BitmapFactory.Options();
			// The decoder rounds the sample size down to a power of two, so 3 becomes 2 and the
			// 3000x4000 photo decodes at 1500x2000; a 1500x1100 photo gives 1, so it keeps full
			// size but is still re-encoded as JPEG.
			options.inSampleSize = inSampleSize;
			resized = BitmapFactory.decodeFile(uri.getPath(), options);

			// Save image locally. If that fails, the original is kept, as for images that need no
			// resize.
			Uri saved = saveBitmap(resized);
			return saved != null ? saved : uri;
		}

		private Uri saveBitmap(Bitmap bitmap) {
			Uri uri;
			try {
				String root = Environment.getExternalStorageDirectory().toString();
				// The file goes in the external storage root and is named from the current
				// milliseconds, at JPEG quality 85.
				File imageFile = new File(root, "Talnenix_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.flush();
				out.close();
				uri = Uri.parse(imageFile.getAbsolutePath());
			} catch (Exception e) {
				// Any failure, including a null bitmap from a failed decode, yields null, which
				// resizeImage turns back into the original URI.
				uri = null;
			}
			return uri;
		}

		@SuppressWarnings("deprecation")
		private void addImage(Uri uri) {
			// Runs on the UI thread after doInBackground, so the map only gains the entry once the
			// saved file exists.
			mSelectedImages.put(oldUri.getPath(), uri);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.selected_photo);
			rootView.setTag(oldUri);

			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

			// The stored URI is a bare file path, so the file scheme is added for the image loader
			// to read it from disk.
			ThumbsImageLoader.getInstance().displayImage("file://" + uri.getPath(), imageView,
					options, new SimpleImageLoadingListener(){

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							
							// Remove loading indicator
							rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
							isSaving = false;
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// A thumbnail that fails to load must not block the gallery either.
							isSaving = false;
						}
					});
			// Set width
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			// 60 dp in pixels, e.g. 120 by 120 pixels on a screen with density 2.0.
			imageView.setLayoutParams(new FrameLayout.LayoutParams(pixels, pixels));
			
			// Only an exact match sets the flag; the grid refuses new picks while it is set, so
			// the count does not pass LIMIT.
			if(mSelectedImages.size() == LIMIT){
				isOnLimit = true;
			} else {
				isOnLimit = false;
			}
		}
	}
}
