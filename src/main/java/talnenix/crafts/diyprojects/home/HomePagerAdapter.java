/*
 * Supplies the three home tabs to a ViewPager: guides at 0, topics at 1 and shop at 2. Each
 * fragment is created on first request and kept for the life of the adapter. Any position other
 * than 0 or 2 gets the topics fragment. Tab titles are not text but a one-space string whose only
 * character is drawn as the tab's icon.
 */
package talnenix.crafts.diyprojects.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import talnenix.crafts.diyprojects.R;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    public static final int GUIDES = 0;
    public static final int TOPICS = 1;
    public static final int SHOP = 2;

    /**
     * Cached so repeated getItem calls for one position return the same instance, while a new
     * adapter starts with none.
     */
    private GuidesFragment mGuidesFragment;
    private ShopFragment mShopFragment;
    private TopicsFragment mTopicFragment;

    private Context mContext;

    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == GUIDES) {
            if (mGuidesFragment == null){
                mGuidesFragment = GuidesFragment.newInstance();
            }
            fragment = mGuidesFragment;
        } else if (position == SHOP) {
            if (mShopFragment == null){
                mShopFragment = ShopFragment.newInstance();
            }
            fragment = mShopFragment;
        } else {
            if (mTopicFragment == null){
                mTopicFragment = TopicsFragment.newInstance();
            }
            fragment = mTopicFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at three to match the GUIDES, TOPICS and SHOP constants.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab title is an icon chosen by item position

        SpannableStringBuilder sb = new SpannableStringBuilder(" ");

        Drawable drawable;

        if (position == GUIDES) {
            drawable = mContext.getResources().getDrawable(R.drawable.spotlight_tapbar_white_icon);
        } else if(position == SHOP){
            drawable = mContext.getResources().getDrawable(R.drawable.shop_icon);
        }else{
            drawable = mContext.getResources().getDrawable(R.drawable.topics_dark_tapbar_white_icon);
        }

        // Without bounds the drawable has zero size and the span shows nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span covers character 0 up to 1, which is the placeholder space.
        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;

    }
}
