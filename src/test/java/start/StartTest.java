/*
 * Launches the app from its launcher against the stub server and checks that SplashScreenActivity
 * is the first screen shown and LoginActivity the last one reached.
 */
package start;

import android.app.Activity;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.Login.LoginActivity;
import com.bravotro.app.SplashScreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheLoginScreenAgainstTheStubServer() throws Exception {
        // Resets this static before launching, as AppStart.signIn does, so every run starts from
        // the same value.
        HomeActivity.lastActiveTime = 0;
        List<Activity> screens = AppStart.launch();
        assertEquals(SplashScreenActivity.class, screens.get(0).getClass());
        assertEquals(LoginActivity.class, screens.get(screens.size() - 1).getClass());
    }
}
