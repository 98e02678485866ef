/*
 * Loads four Roboto typefaces from the app's assets into public static fields that callers read
 * directly.
 */
package talnenix.crafts.diyprojects.util.view.text;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static Typeface mLightTypeface;
    public static Typeface mRegularTypeface;
    public static Typeface mMediumTypeface;
    public static Typeface mSemiboldTypeface;

    /**
     * Must run before any field is read, since each stays null until then. Calling it again
     * reloads and replaces all four.
     */
    public static void initialize(Context context) {

        mLightTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Light.ttf");

        mRegularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");

        mMediumTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");

        mSemiboldTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Bold.ttf");

    }

}
