package com.fenlelix.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Stands in for the image-picker library's fetcher of this name, whose sources are not in this tree.
 * Decodes the file behind a Uri off the main thread, downsampled to about the given size, and keeps
 * the thumbnails in a memory cache. The orientation is not applied.
 */
public class ImageInternalFetcher {

    private int mImageSize;
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public ImageInternalFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void loadImage(Uri uri, final ImageView imageView) {
        final String path = uri.getPath();
        // The tag names the image a recycled grid cell now waits for, so a late result for its old
        // image is not shown.
        imageView.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);

        // Not the serial executor: a grid of thumbnails would hold up the app's other tasks.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Halves while both sides stay at or above the wanted size.
                options.inSampleSize = 1;
                while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
                        && options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) return;
                mCache.put(path, bitmap);
                if (path.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
