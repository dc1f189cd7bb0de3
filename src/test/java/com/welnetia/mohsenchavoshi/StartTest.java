/*
 * Follows a granted start from the launcher: the splash asks for write storage, prepares its
 * folder and starts MainActivity after between 5.9 and 6 seconds of looper time, and the main
 * screen lists and stores the two served audios.
 */
package com.welnetia.mohsenchavoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** The start, the granted storage prompt and the audio list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public AppHost.Service service = new AppHost.Service();

    @Test
    public void grantedStartOpensTheMainScreenWithTheServedAudios() {
        ActivityController<Activity_Splash> splash = AppHost.startSplash(true);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Granting storage must leave ApplicationContexts.mFile as an existing directory.
        assertTrue(ApplicationContexts.mFile.isDirectory());
        // At 5900 ms nothing is started yet and by 6000 ms the splash has finished, which pins its
        // delay to that last tenth of a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.get().isFinishing());
        MainActivity main = AppHost.open(shadowOf(splash.get()).getNextStartedActivity()).get();
        assertEquals(Arrays.asList("Bell", "Chime"), AppHost.titles(main));
        // ChangeFlag holds two, the size of the served list.
        assertEquals(2, main.getSharedPreferences("UpdateCheck", 0).getInt("ChangeFlag", 0));
        assertEquals(2, MainActivity.db.getAllAudios().size());
    }
}
