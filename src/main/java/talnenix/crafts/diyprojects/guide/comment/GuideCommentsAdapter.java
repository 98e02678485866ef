/*
 * Binds GuideCommentItem objects to comment rows in a list and recycles row views through a holder
 * stored in each view's tag. Each row shows the author name, the text, a maker badge and an avatar
 * loaded by URL. Rows whose author id matches the user signed in when the adapter was built get a
 * pink name and a remove icon. The context passed in must implement RemoveCommentCallback, because
 * remove clicks are reported to it by row position.
 */
package talnenix.crafts.diyprojects.guide.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class GuideCommentsAdapter extends ArrayAdapter<GuideCommentItem> {
	private Context mContext;
	private List<GuideCommentItem> mComments;
	private RemoveCommentCallback mCallback;
	private DisplayImageOptions mOptions;
	private final LayoutInflater mInflater;
	private ParseUser mSignedUser;
	private UsersImageLoader mUsersImageLoader;

	/**
	 * getView reads mComments, the same list object handed to ArrayAdapter. The cast throws
	 * ClassCastException if the context does not implement RemoveCommentCallback. The signed-in
	 * user is read only once here, so a later sign-in or sign-out does not change how rows are
	 * drawn.
	 */
	public GuideCommentsAdapter(Context context, List<GuideCommentItem> comments) {
		super(context, R.layout.layout_guide_comment_item, comments);
		mContext = context;
		mComments = comments;
		mCallback = (RemoveCommentCallback) context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSignedUser = ParseUser.getCurrentUser();
		mUsersImageLoader = UsersImageLoader.getInstance();
		// Empty URIs show the launcher icon. Images are cached in memory and on disk, and are
		// subsampled by an integer factor.
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		final GuideCommentItem comment = mComments.get(position);

		// Inflation and child lookups happen only when no recycled view is given; otherwise the
		// holder is taken from the tag. Because views are reused, every property that differs
		// between rows is set in both branches below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_guide_comment_item, parent, false);
			holder = new CommentHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.text_user_profile_name);
			holder.userName.setTypeface(FontManager.mRegularTypeface);
			holder.comment = (TextView) convertView.findViewById(R.id.text_comment);
			holder.comment.setTypeface(FontManager.mRegularTypeface);
			holder.userImage = (ImageView) convertView.findViewById(R.id.image_user_profile_picture);
			holder.userMaker = (ImageView) convertView.findViewById(R.id.image_maker);
			holder.removeComment = (ImageView) convertView.findViewById(R.id.image_remove);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		holder.userName.setText(comment.getUserProfileName());
		// Only the signed-in author of a comment may remove it
		if (mSignedUser != null && mSignedUser.getObjectId().equals(comment.getUserId())) {
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.pink));
			holder.removeComment.setVisibility(View.VISIBLE);
			holder.removeComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.onRemovePressed(position);
				}
			});
		} else {
			// The colour, visibility and listener must be reset, because a recycled row may have
			// shown the signed-in user's own comment with an active remove icon.
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.black_ms_hint_text));
			holder.removeComment.setVisibility(View.GONE);
			holder.removeComment.setOnClickListener(null);
		}
		if (comment.isMaker()) {
			holder.userMaker.setVisibility(View.VISIBLE);
		} else {
			holder.userMaker.setVisibility(View.GONE);
		}
		// The placeholder is set before loading, so a recycled row never shows the previous
		// author's avatar. The listener sets the placeholder again when loading starts and wraps
		// the loaded bitmap in a round drawable.
		holder.userImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));

		// The picture URL is built from the author id and the ImageView's layout width.
		mUsersImageLoader.displayImage(UrlHelper.getUserPictureUrl(comment.getUserId(), holder.userImage.getLayoutParams().width),
				holder.userImage, mOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						((ImageView) view).setImageDrawable(new RoundAvatarDrawable(loadedImage));
					}
				});
		// Opens the author's profile and passes the signed-in user, which is null for a guest.
		holder.userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentManager.profileIntent(mContext, mSignedUser, comment.getUserId());
			}
		});

		holder.comment.setText(comment.getComment());

		return convertView;
	}

	/**
	 * Implemented by the context the adapter is built with. position is the row's index in the
	 * adapter.
	 */
	public interface RemoveCommentCallback {
		public void onRemovePressed(int position);
	}

	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	private static class CommentHolder {
		TextView userName, comment;
		ImageView userImage, userMaker, removeComment;
	}
}
