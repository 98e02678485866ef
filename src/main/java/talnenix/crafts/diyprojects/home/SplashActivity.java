package talnenix.crafts.diyprojects.home;

import android.app.Activity;
import android.os.Bundle;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.guide.list.GuideListRequest;
import talnenix.crafts.diyprojects.guide.list.GuideListResult;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;

/**
 * Launcher screen. Loads the home feed, then the first page of the Crafts guides, stores both for
 * the Home tabs and opens Home. A failure shows the error dialog, whose retry starts over.
 */
public class SplashActivity extends Activity implements HomeFeedRequest.HomeFeedCallback,
        GuideListRequest.GuidesCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (ParseUser.getCurrentUser() != null) {
            CurrentUserHelpers.refreshCurrentUserTokenAndInfo();
        }
        new HomeFeedRequest(this).execute();
    }

    @Override
    public void onHomeFeedSuccess(String result) {
        Preferences.getInstance().setHomeFeed(result);
        // Runs after the feed is stored, because the request checks the feed's seasonality.
        // GuidesFragment pages on from skip 10.
        new GuideListRequest(this, "category", 0, 10, "Crafts").execute();
    }

    @Override
    public void onHomeFeedError(String error) {
        showError();
    }

    @Override
    public void onGuidesResult(GuideListResult result) {
        if (result.isError()) {
            showError();
        } else {
            Preferences.getInstance().setCraftsGuides(result.getGuideArray());
            IntentManager.homeIntent(this);
            finish();
        }
    }

    private void showError() {
        new ErrorDialog(this) {
            @Override
            public void onRetryPressed(ErrorDialog dialog) {
                dialog.dismiss();
                new HomeFeedRequest(SplashActivity.this).execute();
            }
        }.show();
    }
}
