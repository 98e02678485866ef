/*
 * One pager page for editing a single step's caption. It looks up its step in the draft singleton
 * by the page index stored in its arguments. It shows the step number and a thumbnail, and writes
 * every edit back through the step's setStepCaption. The thumbnail comes from the step's local
 * image file when there is one; otherwise it comes from a cover-picture URL for the step's id.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.caption;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class CreateCaptionFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    protected int mPageNumber;
    /**
     * Looked up in onCreate; onCreateView reads its caption and image, and the text watcher writes
     * to it.
     */
    private CreateStepsItem			mStepItem;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static CreateCaptionFragment create(int pageNumber) {
    	// The page number goes into the arguments bundle rather than a field, so onCreate can read
    	// it back through getArguments.
    	CreateCaptionFragment fragment = new CreateCaptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be a valid index into the step list; the adapter only creates pages below the list
        // size.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mStepItem = CreateDraftItem.getInstance().getSteps().get(mPageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_caption_item, container, false);
        ImageView stepImage = (ImageView) rootView.findViewById(R.id.image_step_preview);
        TextView stepNumber = (TextView) rootView.findViewById(R.id.textview_number);
        final EditText stepCaption = (EditText) rootView.findViewById(R.id.edit_caption);
        // A null or empty caption leaves the field as laid out, without setting any text.
        if(null != mStepItem.getStepCaption() && !mStepItem.getStepCaption().equals("")){
        	stepCaption.setText(mStepItem.getStepCaption());
        }
        stepCaption.setTypeface(FontManager.mLightTypeface);
        stepCaption.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Runs after every edit and stores the whole text with newlines replaced by spaces.
			// For example "Cut\nglue" is stored as "Cut glue", while the field itself still shows
			// the line break.
			@Override
			public void afterTextChanged(Editable s) {
				/* replace newline with space */
				mStepItem.setStepCaption(stepCaption.getText().toString().replace('\n', ' '));
			}
		});
        stepNumber.setTypeface(FontManager.mRegularTypeface);
        // Shown one-based, so page 0 is labelled as step 1.
        stepNumber.setText(getString(R.string.create_caption_step_number, (mPageNumber + 1)));
        String url = null;
        if((null != mStepItem.getStepImage())){
        	url = ("file://" + mStepItem.getStepImage().getPath());
        } else {
    		// The preview's layout-param width is passed as the requested image size.
    		url = UrlHelper.getCoverPictureUrl(mStepItem.getId(), stepImage.getLayoutParams().width);
    	}
		// Missing URIs show the launcher icon, results are cached on disk, and images are scaled
		// down by a whole-number sample factor. The listener puts a placeholder in the view each
		// time loading starts.
		ThumbsImageLoader.getInstance().displayImage(url, stepImage, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.profile_pic_ph_1_square_bw));
			}
		});
        return rootView;
    }
}
