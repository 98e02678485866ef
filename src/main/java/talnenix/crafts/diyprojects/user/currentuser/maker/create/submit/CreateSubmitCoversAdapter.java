/*
 * Backs the grid of step thumbnails on the submit screen, one cell per draft step, and handles
 * choosing which step is the cover. Each cell shows a local photo or a server thumbnail and, for
 * the cover step, a filter and a cover badge. previousIndex and mPreviousLayout remember the
 * current cover's position and cell. A tap on another cell uses them to mark the new step, unmark
 * the old one and send an UpdateDraftCoverRequest for each.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.submit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.UpdateDraftCoverRequest;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CreateSubmitCoversAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's list, which is kept by reference, so setCover
	 * calls change the caller's step items.
	 */
	private List<CreateStepsItem> items = new ArrayList<CreateStepsItem>();
	private LayoutInflater inflater;
	/**
	 * Position of the step currently marked as cover, or -1 until one is seen or chosen.
	 */
	private int previousIndex = -1; 
	private Context context;
	/**
	 * Cell whose overlays show the current cover, kept so they can be hidden when another cell is
	 * tapped.
	 */
	private View mPreviousLayout;

	public CreateSubmitCoversAdapter(Context context, List<CreateStepsItem> steps) {
		this.items = steps;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CreateStepsItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0; the adapter provides no stable ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// A new cell caches its three image views as tags keyed by their own ids, so recycled
		// cells skip findViewById and the click handler can reach an older cell's overlays.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_step_cover_image, parent, false);
			convertView.setTag(R.id.image_step, convertView.findViewById(R.id.image_step));
			convertView.setTag(R.id.image_filter, convertView.findViewById(R.id.image_filter));
			convertView.setTag(R.id.image_cover, convertView.findViewById(R.id.image_cover));
		}
		itemView = convertView;

		final ImageView mStep = (ImageView) itemView.getTag(R.id.image_step);
		final ImageView mFilter = (ImageView) itemView.getTag(R.id.image_filter);
		final ImageView mCover = (ImageView) itemView.getTag(R.id.image_cover);

		final CreateStepsItem item = getItem(position);

		// A photo that exists only on the device is shown from its file path; otherwise the server
		// thumbnail is requested at the image view's layout width.
		String url;
		if (item.getStepImage() != null) // IF THE USER JUST TOOK A PHOTO AND HASN'T YET UPLOADED(AKA SAVED) IT
			url = "file://" + item.getStepImage().getPath();
		else
			url = UrlHelper.getCoverPictureUrl(item.getId(), mStep.getLayoutParams().width);
		
		// Thumbnails are cached on disk and subsampled by a whole-number factor; the launcher icon
		// stands in for an empty URL, and a square placeholder is set while loading.
		ThumbsImageLoader.getInstance().displayImage(url, mStep,
				new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(), 
						new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				((ImageView) view).setImageDrawable(context.getResources().getDrawable(R.drawable.profile_pic_ph_1_square_bw));
			}
		});

		// CHECK FOR FIRST LOAD 
		if (item.isCover()) { 
			if (previousIndex == -1) // MEANS THIS IS FIRST TIME, SO CHECK FOR SAVED COVER INDEX
				previousIndex = position;
			if (mPreviousLayout == null) // FIRST RUN, SO SET THE INIT VIEW TO SELECTED
				mPreviousLayout = itemView;
			
			mFilter.setVisibility(View.VISIBLE);
			mCover.setVisibility(View.VISIBLE);
		} else {
			mFilter.setVisibility(View.INVISIBLE);
			mCover.setVisibility(View.INVISIBLE);
		}

		// A click on the current cover is ignored. For a new one, say the cover is at 2 and 5 is
		// tapped: step 5 is set and sent as cover, step 2 is unset and sent as not cover, the
		// overlays move from the old cell to this one, and previousIndex becomes 5.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position != previousIndex) {
					item.setCover(true);
					new UpdateDraftCoverRequest(item.getId(), item.getStepCaption(), position, true).execute();
					if (previousIndex != -1) {
						// DE-SELECT PREVIOUS 
						CreateStepsItem previousItem = items.get(previousIndex);
						previousItem.setCover(false);
						new UpdateDraftCoverRequest(previousItem.getId(), previousItem.getStepCaption(), previousIndex, false).execute();
					}
					// The old cell's overlays are found through the tags set when that cell was
					// inflated.
					if (mPreviousLayout != null) {
						((View)mPreviousLayout.getTag(R.id.image_filter)).setVisibility(View.INVISIBLE);
						((View)mPreviousLayout.getTag(R.id.image_cover)).setVisibility(View.INVISIBLE);
					}
								
					mFilter.setVisibility(View.VISIBLE);
					mCover.setVisibility(View.VISIBLE);

					previousIndex = position;

					mPreviousLayout = v; 
				}
			}
		});

		return itemView;
	}

}
