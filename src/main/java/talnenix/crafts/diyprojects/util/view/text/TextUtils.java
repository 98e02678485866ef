/*
 * Static string checks for blank-like values and for email or web address formats.
 */
package talnenix.crafts.diyprojects.util.view.text;

import android.util.Patterns;

public class TextUtils {

    public static boolean isEmpty(String s) {

        // The literal strings "null" and "Null" count as empty, but "NULL" and "  " do not.
        return (s == null) || s.equals("") || s.equals("null")
                || s.equals("Null");
    }

    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidWebsite(CharSequence target) {
        return Patterns.WEB_URL.matcher(target).matches();
    }

}
