/*
 * Builds URL strings for the API, the public site and resized images. API and site URLs join a
 * host string resource with a fixed path suffix. Image URLs are resizer host, a square "NxN/"
 * size, the static host with "users/user_" or "steps/step_", the given id and ".png", where N
 * comes from bucketing the requested width. The static fields read resources through the
 * application instance when the class loads, so that instance must exist before first use.
 */
package talnenix.crafts.diyprojects.util.request;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.guide.detail.DetailGuideItem;

public class UrlHelper {

    private static String URL_RESIZER = TalnenixCraftsApplication.getInstance().getString(R.string.image_resizer_host);
    private static String URL_USER_THUMBS = TalnenixCraftsApplication.getInstance().getString(R.string.image_static_host) + "users/user_";
    private static String URL_STEPS_THUMBS = TalnenixCraftsApplication.getInstance().getString(R.string.image_static_host) + "steps/step_";
    private static String URL_SEPARATOR = "/";
    private static String SIZE_SEPARATOR = "x";
    private static String FILE_EXTENSION = ".png";

    public static String ME_ENDPOINT = "me-";
    public static String GUIDES_ENDPOINT = "guides/";
    public static String USERS_ENDPOINT = "users/";
    public static String DRAFTS_ENDPOINT = "drafts/";
    public static String PROFILE_ENDPOINT = "profile/";

    public static final String getAPIURL() {
        return TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.api_host);
    }

    public static final String getGuideEndpoint() {
        return TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.api_host) + GUIDES_ENDPOINT;
    }

    public static final String getUserEndpoint() {
        return TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.api_host) + USERS_ENDPOINT;
    }

    public static final String getDraftsEndpoint() {
        return TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.api_host) + DRAFTS_ENDPOINT;
    }

    /**
     * Width buckets: 300 or more gives 150, 101 to 299 gives 100, anything else (including 0 or
     * negative) gives 50. For example width 250 yields resizer + "100x100/" + static host +
     * "users/user_" + url + ".png".
     */
    public static String getUserPictureUrl(String url, int width) {
        int size;
        if (width >= 300) {
            size = 150;
        } else if (width > 100 && width < 300) {
            size = 100;
        } else {
            size = 50;
        }
        return URL_RESIZER + size + SIZE_SEPARATOR + size + URL_SEPARATOR + URL_USER_THUMBS +
                url + FILE_EXTENSION;
    }

    /**
     * Width buckets: 300 or more gives 300, 201 to 299 gives 150, 200 or less gives 75; the image
     * comes from the steps path.
     */
    public static String getGuidePictureUrl(String url, int width) {
        int size;
        if (width >= 300) {
            size = 300;
        } else if (200 < width && width < 300) {
            size = 150;
        } else {
            size = 75;
        }
        return URL_RESIZER + size + SIZE_SEPARATOR + size + URL_SEPARATOR + URL_STEPS_THUMBS +
                url + FILE_EXTENSION;
    }

    /**
     * Four buckets: 300 or more gives 300, 201 to 299 gives 200, 101 to 200 gives 100, 100 or less
     * gives 50; like the guide picture it uses the steps path.
     */
    public static String getCoverPictureUrl(String url, int width) {
        int size;
        if (width >= 300) {
            size = 300;
        } else if (200 < width && width < 300) {
            size = 200;
        } else if (100 < width && width <= 200) {
            size = 100;
        } else {
            size = 50;
        }
        return URL_RESIZER + size + SIZE_SEPARATOR + size + URL_SEPARATOR + URL_STEPS_THUMBS +
                url + FILE_EXTENSION;
    }

    /**
     * Same buckets as getUserPictureUrl (150, 100, 50) but served from the steps path.
     */
    public static String getListCoverPictureUrl(String url, int width) {
        int size;
        if (width >= 300) {
            size = 150;
        } else if (100 < width && width < 300) {
            size = 100;
        } else {
            size = 50;
        }
        return URL_RESIZER + size + SIZE_SEPARATOR + size + URL_SEPARATOR + URL_STEPS_THUMBS +
                url + FILE_EXTENSION;
    }

    public static String getGuideUrl(DetailGuideItem guide, String id) {
        String url;

        // A guide's own URL path wins; otherwise a path is built from title and id, so the title
        // must be non-null when getUrl is null.
        if (guide.getUrl() != null) {
            url = TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.url_host) +
                    guide.getUrl();
        } else {
            // Only spaces become hyphens; other characters pass through, e.g. title "Paper Lamp"
            // with id "42" gives url_host + "Paper-Lamp/42".
            String fixedTitle = guide.getTitle().replace(" ", "-");
            url = TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.url_host) +
                    fixedTitle +
                    URL_SEPARATOR +
                    id;
        }

        return url;
    }

    public static String getUserUrl(String username, String id) {
        // Gives url_host + "profile/" + username + "/" + id.
        return TalnenixCraftsApplication.getInstance().getApplicationContext().getResources()
                .getString(R.string.url_host) + PROFILE_ENDPOINT + username + URL_SEPARATOR + id;
    }

    /**
     * Ends in "me-" with no slash, so callers append the rest of the endpoint name directly.
     */
    public static String getMeEndpoint() {
        return TalnenixCraftsApplication.getInstance().getApplicationContext().getResources().getString(R.string.api_host) + ME_ENDPOINT;
    }
}
