/*
 * Binds guides to grid cells. Each cell shows the capitalised title, a cover loaded at half the
 * screen width, the like count and a like icon. Cells are recycled through a GuideHolder kept in
 * the view tag. A cover shows a logo placeholder while it loads, then the bitmap, and fades in
 * only the first time its URL completes. Clicks on the like icon go to SocialLayerHelper unless
 * the signed-in user is the guide's author, and clicks anywhere else open the guide's detail
 * screen. stopImageLoader halts both loaders and is called from the activity's onStop.
 */
package talnenix.crafts.diyprojects.guide.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.loaders.CoversImageLoader;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * This is the activity's own list, used as is. Pages appended there appear here after
     * notifyDataSetChanged.
     */
    private List<GuideItem> mGuides;

    private LayoutInflater mInflater;

    private CoversImageLoader mCoversImageLoader;
    private UsersImageLoader mUsersImageLoader;

    private DisplayImageOptions mOptions;

    /**
     * Records URLs whose cover has finished loading once, so a recycled cell that reloads the same
     * cover skips the fade-in. Entries are never removed while the adapter lives.
     */
    private Map<String, Boolean> mUrls = new HashMap<String, Boolean>();

    /**
     * Half the display width in pixels, passed to the cover URL builder; for example, 1080 gives
     * 540.
     */
    private int mGuideWidth;

    public GuideListAdapter(Context context, List<GuideItem> guides) {
        mContext = context;
        mGuides = guides;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCoversImageLoader = CoversImageLoader.getInstance();
        mUsersImageLoader = UsersImageLoader.getInstance();

        // An empty cover URI shows the launcher icon. Images are cached in memory and on disk and
        // decoded with integer subsampling.
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mGuideWidth = display.getWidth() / 2;
    }

    @Override
    public int getCount() {
        return mGuides != null ? mGuides.size() : 0;
    }

    @Override
    public GuideItem getItem(int position) {
        return mGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GuideItem currentGuide = mGuides.get(position);
        GuideHolder holder;

        // New cells inflate the layout, look up their children and set fonts once. Recycled cells
        // reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_guide_collection_item, parent, false);

            holder = new GuideHolder();

            holder.guideLikes = (TextView) convertView.findViewById(R.id.textview_guide_likes);
            holder.guideLikes.setTypeface(FontManager.mLightTypeface);
            holder.guideName = (TextView) convertView.findViewById(R.id.textview_guide_title);
            holder.guideName.setTypeface(FontManager.mRegularTypeface);
            holder.guidePreview = (ImageView) convertView.findViewById(R.id.image_guide_preview);
            holder.likesImage = (ImageView) convertView.findViewById(R.id.image_guide_likes);

            convertView.setTag(holder);
        } else {
            holder = (GuideHolder) convertView.getTag();
        }

        // A null or empty title shows as empty text.
        try {
            // Only the first character is uppercased, so "lamp shade" shows as "Lamp shade".
            String upperTitle = currentGuide.getTitle().substring(0, 1).toUpperCase() + currentGuide.getTitle().substring(1);

            holder.guideName.setText(upperTitle);
        } catch (NullPointerException | StringIndexOutOfBoundsException e) {
            holder.guideName.setText("");
        }

        // The listener swaps scale types: CENTER_INSIDE for the logo placeholder and FIT_XY for
        // the loaded cover.
        mCoversImageLoader.displayImage(UrlHelper.getListCoverPictureUrl(currentGuide.getCover(), mGuideWidth), holder.guidePreview,
                mOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.talnenix_logo_white));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                        ((ImageView) view).setImageBitmap(loadedImage);

                        // The fade is started only for a URL not yet in mUrls, then the URL is
                        // recorded.
                        if (!mUrls.containsKey(imageUri)) {
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_long);
                            ((ImageView) view).setAnimation(anim);
                            anim.start();
                            mUrls.put(imageUri, true);
                        }
                    }
                }
        );

        holder.guideLikes.setText(currentGuide.getLikes());
        SocialLayerHelper.setGuideLikeStatus(mContext, ParseUser.getCurrentUser(), currentGuide, holder.likesImage);
        // A final copy for the click listener. Each bind replaces the listener, so a click always
        // targets the guide currently shown in this cell.
        final GuideHolder clickHolder = holder;
        holder.likesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evito auto-likes
                if (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getObjectId().equals(currentGuide.getUid())) {
                    // Clicks are ignored when the signed-in user's object id equals the guide's
                    // uid. Signed-out users' clicks still go to the helper.
                    SocialLayerHelper.handleGuideLikeClick(mContext, ParseUser.getCurrentUser(), currentGuide, clickHolder.likesImage,
                            clickHolder.guideLikes);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen by guide id. Like the like listener, this is rebound on
                // every getView call.
                IntentManager.detailGuideIntent(mContext, currentGuide.getId());
            }
        });

        return convertView;
    }

    /**
     * Stops both loaders obtained through getInstance in the constructor.
     */
    public void stopImageLoader() {
        mCoversImageLoader.stop();
        mUsersImageLoader.stop();
    }

    private static class GuideHolder {
        TextView guideName;
        TextView guideLikes;
        ImageView guidePreview;
        ImageView likesImage;
    }

}
