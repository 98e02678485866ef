/*
 * Keeps one UsersImageLoader, distinct from the library's default instance, so it can be
 * configured on its own. The volatile field and a second null check under the ImageLoader.class
 * lock stop duplicate creation.
 */
package talnenix.crafts.diyprojects.util.view.image.loaders;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UsersImageLoader extends ImageLoader {

    private static volatile UsersImageLoader instance = null;

    public static UsersImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new UsersImageLoader();
                }
            }
        }
        return instance;
    }

}
