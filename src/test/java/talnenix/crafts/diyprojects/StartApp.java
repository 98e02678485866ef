package talnenix.crafts.diyprojects;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.home.SplashActivity;

import static org.junit.Assert.assertEquals;

/**
 * Starts the app as a user would (README: the start command): the stub server, then the launcher activity under
 * Robolectric, followed to the home screen, whose screenshot is saved and its path printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void startFromLauncher() throws Exception {
        Screens.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = Screens.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity activity = Screens.launch(home);
        Screens.settle(3000);
        System.out.println("Home screen: " + Screens.screenshot(activity, "home"));
    }
}
