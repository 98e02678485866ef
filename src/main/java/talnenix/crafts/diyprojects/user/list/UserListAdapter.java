/*
 * Binds CollectionItem rows to a layout with the user's name, a maker badge, a round avatar and a
 * follow toggle. Rows are recycled, with child views cached in a UserHolder stored as the row's
 * tag. Avatars come from UsersImageLoader with disk and memory caching, and mUrls records which
 * image URIs have already faded in so each one animates only on its first load. Follow icon state
 * and taps are handed to SocialLayerHelper together with the current Parse user.
 */
package talnenix.crafts.diyprojects.user.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.collections.CollectionItem;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListAdapter extends ArrayAdapter<CollectionItem> {
	
	/**
	 * Image URIs that have already played the fade-in; an entry is added for each distinct URI and
	 * none are removed.
	 */
	private Map<String, Boolean> mUrls = new HashMap<String, Boolean>();
    private boolean mIsFeaturedMakers = false;
	private Context mContext;
    private List<CollectionItem> mUsersList;
    private final LayoutInflater mInflater; 
    private UsersImageLoader mUsersImageLoader;
    private DisplayImageOptions mOptions;


    /**
     * This constructor leaves mIsFeaturedMakers false, so the badge follows isMaker alone.
     */
    public UserListAdapter(Context context, List<CollectionItem> users) {
        super(context, R.layout.layout_user_collection_item, users);
        mContext = context;
        mUsersList = users;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUsersImageLoader = UsersImageLoader.getInstance();
		// One options object is reused for every row's image request.
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
    }
    
    /**
     * When isFeaturedMakers is set, the maker badge is never shown.
     */
    public UserListAdapter(Context context, List<CollectionItem> users, boolean isFeaturedMakers) {
        super(context, R.layout.layout_user_collection_item, users);
        mContext = context;
        mUsersList = users;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mIsFeaturedMakers = isFeaturedMakers;
        mUsersImageLoader = UsersImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final CollectionItem currentUser = mUsersList.get(position);
    	final UserHolder holder;            
            // A null convertView means a new row: inflate it and cache its child lookups;
            // otherwise reuse the holder from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_user_collection_item, parent, false);

                holder = new UserHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.text_user_profile_name);
                // The typeface is set only at inflation because a recycled view keeps it.
                holder.userName.setTypeface(FontManager.mLightTypeface);
                holder.userImage = (ImageView) convertView.findViewById(R.id.image_user_profile_picture);
                holder.userMaker = (ImageView) convertView.findViewById(R.id.image_maker);
                holder.userFollowStatus = (ImageView) convertView.findViewById(R.id.image_follow_status);
             
                convertView.setTag(holder);
            } 
            
            else {
                holder = (UserHolder) convertView.getTag();
            }
                    
            holder.userName.setText(currentUser.getName());
            
            // Both branches set visibility because a recycled row would otherwise keep the badge
            // from its previous user.
            if (currentUser.isMaker() && !mIsFeaturedMakers) 
            	holder.userMaker.setVisibility(View.VISIBLE);
            else 
            	holder.userMaker.setVisibility(View.GONE);

            
            // The picture URL is built from the user's URL and the image view's layout width.
            mUsersImageLoader.displayImage(UrlHelper.getUserPictureUrl(currentUser.getUrl(), holder.userImage.getLayoutParams().width), holder.userImage, mOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						((ImageView)view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView)view).setImageDrawable(new RoundAvatarDrawable(loadedImage));
						
						// Only the first load of a URI fades in; later displays, such as scrolling
						// back, appear at once.
						if (!mUrls.containsKey(imageUri)) {
							Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_long);
							((ImageView)view).setAnimation(anim);
							anim.start();
							mUrls.put(imageUri, true);
						}
					}
				}
            );          
            // Follow status is re-applied on every bind since the icon view may have shown another
            // user.
            SocialLayerHelper.setFollowStatus(mContext, ParseUser.getCurrentUser(), currentUser.getUrl(), holder.userFollowStatus);
            // A new listener per bind captures this position's user, replacing the one from the
            // row's earlier use.
            holder.userFollowStatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SocialLayerHelper.handleFollowClick(mContext, ParseUser.getCurrentUser(), currentUser.getUrl(), currentUser.getName(), holder.userFollowStatus);
				}
			});
            
            return convertView;
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    private static class UserHolder {
        ImageView userImage;
        ImageView userMaker;
        ImageView userFollowStatus;
        TextView userName;
    }
}
