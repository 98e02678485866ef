/*
 * Checks, for UrlHelper's four picture helpers, that the width in the resized-picture URL never
 * drops as the view width grows by one, from 1 up to 400. size pulls that width out of each URL so
 * results can be compared as numbers.
 */
package talnenix.crafts.diyprojects.util.request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The resized-picture size each helper picks from a view's width. */
@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void pictureSizeNeverShrinksAsTheViewGrows() {
        for (int width = 1; width < 400; width++) {
            assertTrue("user " + width, size(UrlHelper.getUserPictureUrl("u1", width)) <= size(UrlHelper.getUserPictureUrl("u1", width + 1)));
            assertTrue("guide " + width, size(UrlHelper.getGuidePictureUrl("s1", width)) <= size(UrlHelper.getGuidePictureUrl("s1", width + 1)));
            assertTrue("cover " + width, size(UrlHelper.getCoverPictureUrl("s1", width)) <= size(UrlHelper.getCoverPictureUrl("s1", width + 1)));
            assertTrue("list " + width, size(UrlHelper.getListCoverPictureUrl("s1", width)) <= size(UrlHelper.getListCoverPictureUrl("s1", width + 1)));
        }
    }

    /** The W of ".../resize/WxH/...". */
    private static int size(String url) {
        // 8 is the length of "/resize/", so rest starts at the width; a URL containing
        // /resize/320x240/ gives 320.
        String rest = url.substring(url.indexOf("/resize/") + 8);
        return Integer.parseInt(rest.substring(0, rest.indexOf('x')));
    }
}
