/*
 * Binds NotificationItem entries to rows that show the text, the related user's round avatar and
 * an icon for the notification code. getView recycles row views through a holder stored as the
 * view's tag, so each call must reset every field it sets, including the icon's visibility.
 * Avatars come from UsersImageLoader with disk and memory caching. A placeholder is drawn while an
 * avatar loads, and the bitmap is wrapped in RoundAvatarDrawable once it arrives.
 */
package talnenix.crafts.diyprojects.user.currentuser.notification;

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
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<NotificationItem> {
    private Context mContext;
    /**
     * The same list passed to the superclass; getView reads from it by position.
     */
    private List<NotificationItem> mNotificationList;
    private final LayoutInflater mInflater;
    private ParseUser mSignedUser;
    private DisplayImageOptions mOptions;
    private UsersImageLoader mUsersImageLoader;

    public NotificationListAdapter(Context context, List<NotificationItem> notifications) {
        super(context, R.layout.layout_notification_item, notifications);
        mContext = context;
        mNotificationList = notifications;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once at construction and used as the avatar owner for notifications without a user
        // id.
        mSignedUser = ParseUser.getCurrentUser();

        mUsersImageLoader = UsersImageLoader.getInstance();
        // Images are cached on disk and in memory, shown as the launcher icon when the URL is
        // empty, and downsampled by integer factors when decoded.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationItem currentNotification = mNotificationList.get(position);
        NotificationHolder holder;

        // Views are inflated and looked up only for a new row; a recycled row brings its holder
        // back from the tag, and the typeface set here stays with it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_notification_item, parent, false);
            holder = new NotificationHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text_notification_title);
            holder.title.setTypeface(FontManager.mLightTypeface);
            holder.userImage = (ImageView) convertView.findViewById(R.id.image_user_profile_picture);
            holder.status = (ImageView) convertView.findViewById(R.id.image_action);
            convertView.setTag(holder);
        } else {
            holder = (NotificationHolder) convertView.getTag();
        }

        holder.title.setText(currentNotification.getContent());
        String url;
        // The user id can be missing or the literal text "null"; in both cases the signed-in
        // user's picture is shown instead. The requested size is the avatar view's layout width.
        if (currentNotification.getUserId() != null &&
                !currentNotification.getUserId().equalsIgnoreCase("null")) {
            url = UrlHelper.getUserPictureUrl(currentNotification.getUserId(),
                    holder.userImage.getLayoutParams().width);
        }
        else {
            // No user id on the notification, so use the current signed in user
            url = UrlHelper.getUserPictureUrl(mSignedUser.getObjectId(),
                    holder.userImage.getLayoutParams().width);
        }
        mUsersImageLoader.displayImage(url,
                holder.userImage, mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ((ImageView) view).setImageDrawable(new RoundAvatarDrawable(loadedImage));
                    }
                });

        String id = currentNotification.getNotificationId();

        // Code to icon: USWEL, USFEA and GUAPP get a tick, MUTRA a dollar sign, SOFOL a following
        // icon, SOCOM a comments icon, and SOLIK and GULIK a like icon. Codes are compared
        // case-insensitively.
        if (id.equalsIgnoreCase("USWEL") ||
                id.equalsIgnoreCase("USFEA") ||
                id.equalsIgnoreCase("GUAPP")) {

            holder.status.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.tick_sm_icon));
            holder.status.setVisibility(View.VISIBLE);
        }
        else if (id.equalsIgnoreCase("MUTRA")) {
            holder.status.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.dollar_sm_icon));
            holder.status.setVisibility(View.VISIBLE);
        }
        else if (id.equalsIgnoreCase("SOFOL")) {
            holder.status.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.following_user_blue));
            holder.status.setVisibility(View.VISIBLE);
        }
        else if (id.equalsIgnoreCase("SOCOM")) {
            holder.status.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.comments_pink));
            holder.status.setVisibility(View.VISIBLE);
        }
        else if (id.equalsIgnoreCase("SOLIK") ||
                id.equalsIgnoreCase("GULIK")) {
            holder.status.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.collection_like));
            holder.status.setVisibility(View.VISIBLE);
        }
        else {
            // Hiding the icon for other codes is needed because a recycled row may still show the
            // previous row's icon.
            holder.status.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private static class NotificationHolder {
        ImageView userImage;
        TextView title;
        ImageView status;
    }
}
