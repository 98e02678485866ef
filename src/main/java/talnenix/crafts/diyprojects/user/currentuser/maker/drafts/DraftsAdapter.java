/*
 * Renders each draft as a row with a title, a cover thumbnail and either an in-review label or a
 * remove icon. An empty title falls back to a default string. Covers load through
 * ThumbsImageLoader, and a placeholder shows while loading or when there is no cover. Removing
 * goes through a confirmation dialog that asks DraftsActivity to delete the draft on the server
 * and then drops it from the shared list, so the context has to be a DraftsActivity for that cast.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.drafts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class DraftsAdapter extends ArrayAdapter<DraftsItem> {

    private List<DraftsItem> mDraftsList;

    private Context mContext;

    /**
     * Shared by every cover: the launcher icon for an empty URI, disk and memory caching, and
     * IN_SAMPLE_INT scaling, which downsamples by an integer factor on decode.
     */
    private DisplayImageOptions mOptions;

    private final LayoutInflater mInflater;

    public DraftsAdapter(Context context, List<DraftsItem> drafts) {
        // The same list is handed to ArrayAdapter and kept as mDraftsList, so removing from it
        // changes what the adapter shows.
        super(context, R.layout.layout_draft_item, drafts);
        mContext = context;
        this.mDraftsList = drafts;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DraftsItem draft = mDraftsList.get(position);
        // The holder is built only for fresh views; its tag is then read for both new and recycled
        // rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_draft_item, parent, false);
            DraftHolder holder = new DraftHolder();
            holder.draftName = (TextView) convertView.findViewById(R.id.textview_draft_title);
            holder.draftName.setTypeface(FontManager.mRegularTypeface);
            holder.draftStatus = (TextView) convertView.findViewById(R.id.textview_reviewing);
            holder.draftStatus.setTypeface(FontManager.mRegularTypeface);
            holder.draftRemove = (ImageView) convertView.findViewById(R.id.image_remove);
            holder.draftCover = (ImageView) convertView.findViewById(R.id.image_cover_picture);
            convertView.setTag(holder);
        }
        DraftHolder holder = (DraftHolder) convertView.getTag();
        // DraftsItem stores "" when the title key is missing, so drafts without a title also get
        // the default string.
        if (draft.getTitle().equals("")) {
            holder.draftName.setText(mContext.getString(R.string.draft_title_default));
        } else {
            holder.draftName.setText(draft.getTitle());
        }
        // The cover value and the image view's layout width both go to UrlHelper to build the
        // thumbnail address. A missing cover key also ends up as "" and takes the placeholder
        // branch.
        if (!draft.getCover().equals("")) {
            ThumbsImageLoader.getInstance().displayImage(
                    UrlHelper.getCoverPictureUrl(draft.getCover(), holder.draftCover.getLayoutParams().width),
                    holder.draftCover, mOptions, new SimpleImageLoadingListener() {
                        // Putting the placeholder in at load start stops a recycled row from
                        // briefly showing the previous draft's cover.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            ((ImageView) view).setImageDrawable(
                                    mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_square_bw));
                        }
                    });
        } else {
            holder.draftCover.setImageResource(R.drawable.profile_pic_ph_1_square_bw);
        }
        // Drafts under review hide the remove icon, so only drafts not in review can be deleted
        // from this list.
        if (draft.isInReview()) {
            holder.draftStatus.setVisibility(View.VISIBLE);
            holder.draftRemove.setVisibility(View.GONE);
        } else {
            holder.draftStatus.setVisibility(View.GONE);
            holder.draftRemove.setVisibility(View.VISIBLE);
            holder.draftRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Cancelable, so back or a tap outside closes the dialog without deleting, the
                    // same as the negative button.
                    builder.setCancelable(true);
                    builder.setMessage(R.string.dialog_drafts);
                    builder.setInverseBackgroundForced(true);
                    // The order matters: removeItem reads the id at position before that entry is
                    // removed. For example, with three drafts, confirming on index 1 deletes the
                    // middle draft's id on the server, and then the list shrinks to two rows.
                    builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // delete draft on the server
                            ((DraftsActivity) mContext).removeItem(position);
                            // update list
                            mDraftsList.remove(position);
                            notifyDataSetChanged();
                        }
                    });

                    builder.setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        return convertView;
    }
    
    private static class DraftHolder {
        TextView draftName;
        ImageView draftRemove;
        ImageView draftCover;
        TextView draftStatus;
    }
}
