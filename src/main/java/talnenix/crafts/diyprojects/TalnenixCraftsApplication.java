package talnenix.crafts.diyprojects;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;

import talnenix.crafts.diyprojects.util.AppiraterManager;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.view.image.loaders.CoversImageLoader;
import talnenix.crafts.diyprojects.util.view.image.loaders.ThumbsImageLoader;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

/**
 * The application: a static instance for code without a Context, the tag manager, and the
 * start-up set-up of fonts, image loaders and SDKs.
 */
public class TalnenixCraftsApplication extends Application {

    private static TalnenixCraftsApplication instance;
    private TalnenixTagManager mTagManager;

    public static TalnenixCraftsApplication getInstance() {
        return instance;
    }

    public TalnenixTagManager getTagManager() {
        return mTagManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: Preferences and UrlHelper reach the resources through this instance.
        instance = this;
        mTagManager = TalnenixTagManager.getInstance(this);
        FontManager.initialize(this);

        // The library's loader and the three app loaders are separate singletons, each needing
        // its own init.
        for (ImageLoader loader : new ImageLoader[]{ImageLoader.getInstance(), CoversImageLoader.getInstance(),
                ThumbsImageLoader.getInstance(), UsersImageLoader.getInstance()}) {
            loader.init(ImageLoaderConfiguration.createDefault(this));
        }

        Parse.initialize(this, "YOUR_PARSE_APP_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().saveEventually();
        ParseTwitterUtils.initialize(getString(R.string.twitter_consumerkey), getString(R.string.twitter_consumersecret));
        FacebookSdk.sdkInitialize(this);

        // Home counts its openings, so 0 means this is the first launch.
        if (Preferences.getInstance().getTimesOpened() == 0) {
            AppiraterManager.updateFirstLaunched(this);
        }
    }
}
