/*
 * Feeds the caption pager one CreateCaptionFragment per draft step, created from its position. The
 * page count is read from the step list on each call.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.caption;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;

public class CreateCaptionAdapter extends FragmentStatePagerAdapter {

	public CreateCaptionAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return CreateCaptionFragment.create(position);
	}

	@Override
	public int getCount() {
		return CreateDraftItem.getInstance().getSteps().size();
	}
}
