package talnenix.crafts.diyprojects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test support: the stub server, waiting for the app's background work, and screenshots. */
public class Screens {

    public static final int PORT = 18089;

    /** Starts the stub server with fresh seed data (stopping one left from an earlier test). */
    public static StubServer startServer() {
        // Test classes in another Robolectric sandbox (e.g. another graphics mode) have their own Screens, so the
        // running server's stop is kept where all of them see it.
        Object running = System.getProperties().get("stubs.running");
        if (running instanceof Runnable) {
            ((Runnable) running).run();
        }
        StubServer server = StubServer.start(PORT);
        System.getProperties().put("stubs.running", (Runnable) server::stop);
        return server;
    }

    /** Runs the main looper until the condition holds; AsyncTasks and image loads run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets queued work settle for a while (for loads that show nothing to wait on). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The next activity the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher, as a user does, and returns the Home screen it opens. */
    public static <T extends Activity> T openHome() {
        return launch(nextStarted(Robolectric.buildActivity(talnenix.crafts.diyprojects.home.SplashActivity.class).setup().get()));
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into a PNG under the build directory and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        // Animations (such as the images' fade-in) run on the looper's clock: let them end first.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshots", "target/screenshots"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /**
     * Sends a request to the stub server (path after the host, e.g. "api/users/u1"), with an optional url-encoded
     * form body, and returns the response body; null on an error status. A failed connection fails the test.
     */
    public static String http(String method, String path, String... form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + PORT + "/" + path).openConnection();
            c.setRequestMethod(method);
            if (form.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(String.join("&", form).getBytes("UTF-8"));
            }
            if (c.getResponseCode() >= 300) {
                return null;
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "ISO-8859-1");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a TextView below the parent (or in the activity) with that id. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Asserts which drawable resource an ImageView, or a toolbar action's icon, was made from. */
    public static void assertIcon(int resId, View view) {
        android.graphics.drawable.Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable()
                : ((android.support.v7.view.menu.ActionMenuItemView) view).getItemData().getIcon();
        org.junit.Assert.assertEquals(resId, Shadows.shadowOf(d).getCreatedFromResId());
    }

    /** Signs a seeded user in as the app does after sign-in, and waits for the token and likes/follows. */
    public static com.parse.ParseUser signIn(String sessionToken) throws Exception {
        talnenix.crafts.diyprojects.util.Preferences.getInstance().setAccessToken("");
        com.parse.ParseUser user = com.parse.ParseUser.become(sessionToken);
        talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers.refreshCurrentUserTokenAndInfo();
        waitFor(() -> !talnenix.crafts.diyprojects.util.Preferences.getInstance().getAccessToken().isEmpty());
        settle(300);
        return user;
    }
}
