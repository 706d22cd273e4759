/*
 * Launches the main activity with nobody signed in and checks that it starts the guide and login
 * screens and then finishes itself.
 */
package com.bririrex.xiaokebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririrex.data.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StartTest extends AppTestCase {

    @Test
    public void startWithoutLoginOpensGuideAndLogin() {
        // These checks confirm the application state the launch depends on before the activity is
        // built.
        assertNotNull(MyApplication.instance.fileManager.getVideoFileHelper());
        assertNotNull(MyApplication.instance.gpsService);
        assertEquals("_360", MyApplication.channel);
        assertTrue(!UserAccount.account.isLogin());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.name_tv));
        // Advancing the main looper two seconds runs the delayed work that starts the next
        // screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Two started activities are taken and compared as a set, so their launch order does not
        // matter.
        Set<String> opened = new HashSet<>(Arrays.asList(nextStarted().getComponent().getClassName(),
                nextStarted().getComponent().getClassName()));
        assertEquals(new HashSet<>(Arrays.asList(LoginActivity.class.getName(), GuideActivity.class.getName())), opened);
        assertTrue(main.isFinishing());
    }
}
