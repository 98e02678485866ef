/*
 * Grid adapter that shows one cell per CollectionItem, with its capitalized name and an image
 * loaded from its url by ThumbsImageLoader. Cells are inflated once and reused through a tagged
 * holder, and each getView call resizes the image views to one column's share of the screen width.
 * The context must be an Activity, because the display metrics come from its window manager.
 */
package talnenix.crafts.diyprojects.collections;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class CollectionTopicAdapter extends BaseAdapter {

	private static class CollectionHolder {
		TextView collectionName;
		ImageView collectionImage; 
		ImageView collectionPreview; 
		ImageView collectionGradient;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CollectionItem> mCollection;
	private DisplayImageOptions mOptions;
	private int mNumColumns;

	public CollectionTopicAdapter(Context context,
			List<CollectionItem> collectionList) {
		mContext  = context;
		mCollection = collectionList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Column count from an integer resource; it divides the screen width in getView, so it
		// must be nonzero.
		mNumColumns = mContext.getResources().getInteger(R.integer.num_colums);
		// Null or empty URLs show the launcher icon; images are cached in memory and on disk and
		// decoded with integer subsampling.
		mOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();
	}

	@Override
	public int getCount() {
		return mCollection.size();
	}

	@Override
	public CollectionItem getItem(int position) {
		return mCollection.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionItem currentItem = mCollection.get(position);
		CollectionHolder holder;
		// A fresh cell looks up its views once and stores them in the holder as the view's tag; a
		// recycled cell reads the holder back, so both paths rely on the same layout.
		if (convertView == null) {
			convertView  = mInflater.inflate(R.layout.layout_grid_topic_item,
								parent, false);
			holder = new CollectionHolder();
			holder.collectionName = (TextView) convertView.findViewById(R.id.textview_item);
			holder.collectionName.setTypeface(FontManager.mSemiboldTypeface);
			holder.collectionImage = (ImageView) convertView.findViewById(R.id.image_item);
			holder.collectionPreview = (ImageView) convertView.findViewById(R.id.image_preview);
			holder.collectionGradient = (ImageView) convertView.findViewById(R.id.image_gradient);
			convertView.setTag(holder);
		}else {
			holder = (CollectionHolder) convertView.getTag();
		}
		holder.collectionName.setText(currentItem.getCapitalizedName());
		// Size the cell to one column of the screen width, with a 1.61 aspect ratio
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.collectionImage.getLayoutParams();
	    // One pixel is taken off each cell; for example a 1080-pixel-wide screen with 2 columns
	    // gives 1080/2-1 = 539 wide and (int)(539/1.61) = 334 high.
	    params.width = width/mNumColumns - 1;
	    params.height = (int) (params.width / 1.61);
	    // The same params object is applied to all three image views, so the preview and gradient
	    // overlays match the image size.
	    holder.collectionImage.setLayoutParams(params);
	    holder.collectionPreview.setLayoutParams(params);
	    holder.collectionGradient.setLayoutParams(params);
		// Only the main image is loaded here; the preview and gradient views are just sized.
		ThumbsImageLoader.getInstance().displayImage(currentItem.getUrl(), holder.collectionImage, mOptions);
		return convertView;
	}
	


}
